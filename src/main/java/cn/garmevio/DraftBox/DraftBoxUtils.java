package cn.garmevio.DraftBox;

import android.content.Context;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.draft.bean.DradftsBean;
import cn.garmevio.jane.draft.bean.TemplateJoinDraftDataBean;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.puzzle.LongTemplateDraftData;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.info.TemplateInfo;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the draft box of the older editors: DraftBox/order.json lists the draft folders,
 * each folder holds templateJoinDraftData.json and one sub-folder per template with its json and
 * picture copies (the layout DraftBoxBeanTranstionAssist converts).
 */
public class DraftBoxUtils {
    public static final String DRAFT_DIR = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox/";
    private static final String LIST_FILE = "templateJoinDraftData.json";
    private static String lastName = "";

    /** Android objects (context, bitmaps, views) are not part of a draft. */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaredClass().getName().startsWith("android.");
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return c.getName().startsWith("android.");
        }
    }).create();

    /** A folder name made of the time, unique within this run. */
    public static synchronized String newFolderName() {
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        if (name.compareTo(lastName) <= 0) name = String.valueOf(Long.parseLong(lastName) + 1);
        lastName = name;
        return name;
    }

    /** Copies the picture into folder as <name>.img, the name the draft's json then points at. */
    public static boolean copyImage(RotationImg img, Context context, String folder) {
        if (img == null || img.pic == null || img.pic.length() == 0) return false;
        int start = img.pic.lastIndexOf('/') + 1, end = img.pic.lastIndexOf('.');
        if (end < start) return false;
        FileUtils.makeDirs(folder);
        return FileUtils.copyFile(img.pic, folder + img.pic.substring(start, end) + ".img");
    }

    public static boolean writeDraftData(LongTemplateDraftData data, String path) {
        FileUtils.makeDirs(new File(path).getParent());
        return FileUtils.writeFile(GSON.toJson(data), path, false);
    }

    /** Writes the list file of the draft folder id, and adds the folder to order.json unless it is a temporary copy. */
    public static boolean writeDraftList(String id, String path) {
        DraftBoxData.SaveDatas datas = find(id);
        if (datas == null) return false;
        TemplateJoinDraftDataBean bean = new TemplateJoinDraftDataBean();
        bean.setColorIndex(datas.colorIndex);
        bean.setWenIndex(datas.textureIndex);
        bean.setRepeatIndex(datas.bgColorIndex);
        bean.setColor(datas.bgColorString);
        bean.setIsModefy(datas.fontColorChanged);
        bean.setIsLongDraft(datas.isLong);
        bean.setSaveSmallPic(datas.imagePath);
        List<TemplateJoinDraftDataBean.DataBean> list = new ArrayList<TemplateJoinDraftDataBean.DataBean>();
        for (LongTemplateDraftData d : datas.longDatas) {
            TemplateJoinDraftDataBean.DataBean b = new TemplateJoinDraftDataBean.DataBean();
            b.setSmallFolderName(d.smallFolderName);
            list.add(b);
            if (bean.getJsonName() == null) bean.setJsonName(d.jsonID);
        }
        bean.setData(list);
        FileUtils.makeDirs(new File(path).getParent());
        List<TemplateJoinDraftDataBean> all = new ArrayList<TemplateJoinDraftDataBean>();
        all.add(bean);
        boolean ok = FileUtils.writeFile(GSON.toJson(all), path, false);
        if (ok && path.startsWith(DRAFT_DIR + id + "/")) {
            List<String> order = readOrder();
            if (!order.contains(id)) order.add(id);
            writeOrder(order);
        }
        return ok;
    }

    /** Reads one draft folder (sub is "" or "tempDraft/"); null when it has no list file. */
    public static DraftBoxData.SaveDatas readSaveDatas(String id, String sub) {
        String dir = DRAFT_DIR + sub + id + "/";
        String json = FileUtils.readFile(dir + LIST_FILE);
        if (json == null || json.length() == 0) return null;
        List<TemplateJoinDraftDataBean> beans;
        try {
            beans = GSON.fromJson(json, new TypeToken<List<TemplateJoinDraftDataBean>>() {}.getType());
        } catch (RuntimeException e) {
            return null;
        }
        if (beans == null || beans.isEmpty() || beans.get(0) == null) return null;
        TemplateJoinDraftDataBean bean = beans.get(0);
        DraftBoxData.SaveDatas datas = new DraftBoxData.SaveDatas();
        datas.id = id;
        datas.isLong = bean.isIsLongDraft();
        datas.imagePath = bean.getSaveSmallPic();
        datas.colorIndex = bean.getColorIndex();
        datas.textureIndex = bean.getWenIndex();
        datas.bgColorIndex = bean.getRepeatIndex();
        datas.bgColorString = bean.getColor();
        datas.fontColorChanged = bean.isIsModefy();
        if (bean.getData() != null) {
            for (TemplateJoinDraftDataBean.DataBean b : bean.getData()) {
                if (b == null || b.getSmallFolderName() == null) continue;
                String one = FileUtils.readFile(dir + b.getSmallFolderName() + "/" + b.getSmallFolderName() + ".json");
                if (one == null || one.length() == 0) continue;
                try {
                    LongTemplateDraftData d = GSON.fromJson(one, LongTemplateDraftData.class);
                    if (d != null) datas.longDatas.add(d);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!datas.longDatas.isEmpty()) datas.draftDatas.add(toDraftData(datas));
        return datas;
    }

    /** Reads every draft folder named in order.json into the lists of DraftBoxData and DraftBoxDatas. */
    public static void loadDraftList() {
        DraftBoxData.saveDatasList.clear();
        DraftBoxDatas.drafts.clear();
        for (String id : readOrder()) {
            DraftBoxData.SaveDatas datas = readSaveDatas(id, "");
            if (datas == null) continue;
            DraftBoxData.saveDatasList.add(datas);
            DraftBoxDatas.drafts.addAll(datas.draftDatas);
        }
        DraftBoxData.needRefresh = false;
    }

    public static boolean deleteDraft(String id) {
        return deleteDraft(id, DRAFT_DIR + id + File.separator);
    }

    /** Deletes the draft's folder and its entries in the lists and in order.json. */
    public static boolean deleteDraft(String id, String path) {
        if (id == null) return false;
        FileUtils.deleteDir(path);
        for (int i = DraftBoxData.saveDatasList.size() - 1; i >= 0; i--) {
            if (id.equals(DraftBoxData.saveDatasList.get(i).id)) DraftBoxData.saveDatasList.remove(i);
        }
        for (int i = DraftBoxDatas.drafts.size() - 1; i >= 0; i--) {
            if (id.equals(DraftBoxDatas.drafts.get(i).draftId)) DraftBoxDatas.drafts.remove(i);
        }
        List<String> order = readOrder();
        if (order.remove(id)) writeOrder(order);
        return !new File(path).exists();
    }

    /** Copies a draft folder under a new name; its files then point at the copy. */
    public static DraftBoxData.SaveDatas copyLongDraft(String id) {
        String name = newFolderName();
        if (!copyDir(new File(DRAFT_DIR + id), new File(DRAFT_DIR + name), "/" + id + "/", "/" + name + "/")) return null;
        List<String> order = readOrder();
        order.add(name);
        writeOrder(order);
        DraftBoxData.SaveDatas datas = readSaveDatas(name, "");
        if (datas != null) {
            DraftBoxData.saveDatasList.add(datas);
            DraftBoxDatas.drafts.addAll(datas.draftDatas);
        }
        return datas;
    }

    public static DraftBoxDatas.draftdata copyDraft(String id) {
        DraftBoxData.SaveDatas datas = copyLongDraft(id);
        return datas == null || datas.draftDatas.isEmpty() ? null : datas.draftDatas.get(0);
    }

    /** The template of a draft as the editor holds it: its style, layout, pictures and their settings. */
    public static PuzzleData toPuzzleData(Context context, LongTemplateDraftData d) {
        PuzzleData data = new PuzzleData();
        TemplatePreview preview = TemplatePreviewUtils.getPreview(false, d.jsonID);
        if (preview != null) data.mStyleBean = ParseJsonUtils.parseStyleJson(context, preview);
        TemplateInfo info = new TemplateInfo();
        info.mTemplate = d.mTemplateInfoDraft.mTemplate;
        info.mPolygonImageInfos = d.mTemplateInfoDraft.mPolygonImageInfos;
        info.mPolygonWaterInfo = d.mTemplateInfoDraft.mPolygonWaterInfo;
        info.mPolygonVarFgInfos = d.mTemplateInfoDraft.mPolygonVarFgInfos;
        data.mTemplateInfo = info;
        data.mPolygonTemplate = info.mTemplate;
        data.mRotationImg = d.mRotationImg;
        if (d.mRotationImg != null) data.mPicNumber = d.mRotationImg.length;
        return data;
    }

    /** The first template of a draft folder as the draft list shows it. */
    private static DraftBoxDatas.draftdata toDraftData(DraftBoxData.SaveDatas datas) {
        LongTemplateDraftData first = datas.longDatas.get(0);
        DraftBoxDatas.draftdata d = new DraftBoxDatas.draftdata();
        d.draftId = datas.id;
        d.jsonId = first.jsonID;
        d.smallPic = datas.imagePath;
        for (int i = 0; first.mRotationImg != null && i < first.mRotationImg.length; i++) {
            DraftBoxDatas.ImgsData img = new DraftBoxDatas.ImgsData();
            img.path = first.mRotationImg[i].pic;
            img.rotation = String.valueOf(first.mRotationImg[i].rotation);
            d.imgs.add(img);
        }
        return d;
    }

    private static DraftBoxData.SaveDatas find(String id) {
        for (DraftBoxData.SaveDatas d : DraftBoxData.saveDatasList) {
            if (d.id != null && d.id.equals(id)) return d;
        }
        return null;
    }

    private static boolean copyDir(File src, File dst, String from, String to) {
        File[] files = src.listFiles();
        if (files == null || !dst.mkdirs()) return false;
        for (File f : files) {
            File t = new File(dst, f.getName());
            if (f.isDirectory()) {
                if (!copyDir(f, t, from, to)) return false;
            } else if (f.getName().endsWith(".json")) {
                String s = FileUtils.readFile(f.getPath());
                if (!FileUtils.writeFile(s == null ? "" : s.replace(from, to), t.getPath(), false)) return false;
            } else if (!FileUtils.copyFile(f.getPath(), t.getPath())) {
                return false;
            }
        }
        return true;
    }

    private static List<String> readOrder() {
        List<String> names = new ArrayList<String>();
        String json = FileUtils.readFile(DRAFT_DIR + "order.json");
        if (json == null || json.length() == 0) return names;
        try {
            List<DradftsBean> beans = GSON.fromJson(json, new TypeToken<List<DradftsBean>>() {}.getType());
            if (beans != null && !beans.isEmpty() && beans.get(0) != null && beans.get(0).getOrderPath() != null) {
                for (DradftsBean.OrderPathBean b : beans.get(0).getOrderPath()) {
                    if (b != null && b.getFolderName() != null && new File(DRAFT_DIR + b.getFolderName()).exists()) names.add(b.getFolderName());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return names;
    }

    private static void writeOrder(List<String> names) {
        List<DradftsBean.OrderPathBean> list = new ArrayList<DradftsBean.OrderPathBean>();
        for (String n : names) {
            DradftsBean.OrderPathBean b = new DradftsBean.OrderPathBean();
            b.setFolderName(n);
            list.add(b);
        }
        DradftsBean bean = new DradftsBean();
        bean.setOrderPath(list);
        List<DradftsBean> all = new ArrayList<DradftsBean>();
        all.add(bean);
        FileUtils.makeDirs(DRAFT_DIR);
        FileUtils.writeFile(GSON.toJson(all), DRAFT_DIR + "order.json", false);
    }
}

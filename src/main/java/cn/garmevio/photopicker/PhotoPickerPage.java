/*
 * Shows a full-screen picker for photos and videos as a page: a top bar with a back button and two
 * tabs, a grid of media or a list of folders under it, a strip of picked items along the bottom,
 * and a swipeable preview over everything. The static methods open, restorePage and sendImagePaths
 * set the page up as page 40 in MainActivity and keep its settings in an 11-slot page-args array,
 * in which slot 9 carries the picked items. The entry model decides which media refreshContent
 * loads, which limits pickerClickListener applies to each tap, and what the next button does in
 * setNextListener. cameraInfos holds the list on screen and is shared by the grid, the preview and
 * the camera-result handler, while selectedInfos collects picks in tap order. The constructor
 * builds only the top bar, so the content first appears when setModel clicks the photo tab or
 * setPageModel is called.
 */
package cn.garmevio.photopicker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.HistoryManager;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.back.PuzzleBackManager;
import cn.garmevio.jane.pagepuzzle.data.LayoutOrderBean;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleDataUtils;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.imagelist.ImageList;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.FolderInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;
import cn.garmevio.photopicker.pickerinterface.FolderClickListener;
import cn.garmevio.photopicker.pickerinterface.ManagerCallBack;
import cn.garmevio.photopicker.pickerinterface.OnDeleteListener;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.photopicker.pickerinterface.PickerClickListener;
import cn.garmevio.photopicker.previewviewpager.OnPreviewPagerBtnClickListener;
import cn.garmevio.photopicker.previewviewpager.PreViewViewPager;
import cn.garmevio.photopicker.previewviewpager.VideoPreviewDialog;
import cn.garmevio.puzzle.PuzzleConstant;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.statistics.TongJi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A RelativeLayout that acts as one page of the host's page stack through IPage. Children are
 * added in code, and later children are stacked over earlier ones, so the preview added last
 * covers the grid.
 */
public class PhotoPickerPage extends RelativeLayout implements IPage {
    /**
     * Holds one of the fixed entry values compared in refreshContent, showPreview,
     * pickerClickListener and the next listener. Any other value loads no media and accepts taps
     * without a limit check.
     */
    private int model = -1;    //页面入口
    /**
     * 16749825 shows the media grid and 16749826 shows the folder list. The tab clicks switch
     * between them through setPageModel.
     */
    private int pageModel = -1;    //页面模式，分为照片、文件夹
    /**
     * Both content pages are built the first time they are needed and reused afterwards. They keep
     * the model they were built with.
     */
    private PhotosPage photosPage;
    private FolderPage folderPage;

    private RelativeLayout topBar;
    private RelativeLayout photoTab;
    private RelativeLayout albumTab;
    private ImageButton backButton;
    private TextView photoLabel;
    private TextView albumLabel;
    private View photoIndicator;
    private View albumIndicator;
    private LinearLayout tabLayout;
    private TextView folderNameText;

    private RelativeLayout hintBar;
    private TextView hintText;
    /**
     * The bottom strip of picked items, built by showImageList. When it is visible its height also
     * becomes the bottom margin of the preview.
     */
    private ImageList imageList;
    /**
     * The list of media on screen. refreshContent and folder clicks replace it with a new list.
     * The preview and the camera-result handler look items up in it by position and by path.
     */
    private List<CameraInfo> cameraInfos;
    private PickerManager pickerManager;
    private PreViewViewPager previewPager;
    /**
     * A mutable copy of the page background, made so that the preview pager gets its own bitmap
     * instead of sharing the one drawn behind the page.
     */
    private Bitmap previewBitmap;

    /**
     * Read only when photosPage or folderPage is first created. Changing it later does not move a
     * page that already exists.
     */
    private int bottomMargin = Utils.scaleSize(286); // 底部导航栏高度margin
    private Context context;
    private LayoutParams layoutParams;
    /**
     * Picks in tap order. Limit checks count the images and videos in it, and the strip's delete
     * callback removes entries by index.
     */
    private List<CameraInfo> selectedInfos;
    private int maxCount = -1;  //页面最大上传数
    private int minCount = -1;  //页面最少上传数
    private Drawable background;
    /**
     * These three flags decide whether an existing preview pager gets its list reloaded.
     * showPreview reloads when pendingRefresh differs from lastRefresh or when forceRefresh is
     * set, and then copies pendingRefresh into lastRefresh and clears forceRefresh.
     */
    private boolean pendingRefresh = false; //文件夹页面返回刷新
    private boolean lastRefresh = false;
    private boolean forceRefresh = false;
    private OnNextBtnClickListener nextBtnListener;
    private boolean business;// 业务参数
    private boolean businessVideo;
    private String busKey;
    private String prePath;
    private StyleBean styleBean;
    /**
     * Set by the camera chooser. Null means the plain video-capture intent was used.
     * onActivityResult_2 reads it to pick a tracking event.
     */
    private String pickedPackage;//包名

    private VideoPreviewDialog videoPreviewDialog;

    /**
     * Opens the picker with a given set of files already picked, and returns false when files is
     * null or empty or when styleBean or preview is null. Each path becomes an ImageInfo with the
     * rotation from Utils.getImageRotation. The limits come from the preview's first resource
     * entry and otherwise stay at 8 and 1; for example, 3 files and an entry with max 9 and min 2
     * store 9 and 2 in slots 2 and 3.
     */
    public static boolean sendImagePaths(StyleBean styleBean,TemplatePreview preview,String[] files) {
        Boolean bool = true;
        if(files != null && files.length > 0){
            List<CameraInfo> infoList = new ArrayList<>();
            int maxPic = 8;
            int minPic = 1;
            if(styleBean != null && preview != null){
                if (preview.getRes_arrList() != null && preview.getRes_arrList().size() > 0) {
                    maxPic = preview.getRes_arrList().get(0).getMaxPicNum();
                    minPic = preview.getRes_arrList().get(0).getMinPicNum();
                }

                for(int i = 0;i < files.length;i++){
                    ImageInfo image = new ImageInfo();
                    image.setPath(files[i]);
                    image.setRotation(Utils.getImageRotation(files[i]));
                    infoList.add(image);
                }
                // The slots match what restorePage reads: 0 model, 1 background, 2 and 3 limits, 4
                // style bean, 5 business flag, 9 picked items. Slot 1 stays null, so
                // setPageBackground falls back to the default bitmap.
                Object[] args = new Object[]{16730371,null,maxPic,minPic,styleBean,false,null,null,false,infoList,null};
                MainActivity.instance.putPageArgs(40,args);
                // If page 6 is on top it is replaced; otherwise page 40 becomes the root, opened with them.
                if (MainActivity.getInstance().getCurrentId() == 6) {
                    MainActivity.getInstance().replaceTopPage(40);
                } else {
                    MainActivity.instance.openAsRoot(40);
                    // In this branch the args are applied to the new root page at once by
                    // restorePage, so the given files show up in the strip right away.
                    restorePage(MainActivity.instance.getMainPage(), args);
                }
            }else{
                bool = false;
            }
        }else{
            bool = false;
        }
        return bool;
    }

    /**
     * Starts with the image-only entry model and the grid tab, and takes the shared PickerManager
     * whose media lists outlive this page. Only the top bar exists after this.
     */
    public PhotoPickerPage(Context context) {
        super(context);
        this.context = context;
        this.model = 16730371;
        pageModel = 16749825;
        pickerManager = PickerManager.getInstance(this.context);
        selectedInfos = new ArrayList<>();
        initViews();
    }

    /**
     * Prepares and opens the picker for a template. The background is taken before openPage, so a
     * screen capture shows the screen the user came from. Model 16729857 with defcolor uses the
     * default bitmap instead. History is not marked for theme 15 or for the business-video flag.
     */
    public static void open(final MainActivity activity, TemplatePreview preview, boolean businessVideol, int model, boolean defcolor) {
        PuzzleBackManager.getInstance().reset();
        if (preview != null && preview.getTheme() != 15 && !businessVideol) {
            HistoryManager.markHistory(preview);
        }
        Bitmap bitmap;
        if (model == 16729857 && defcolor) {
            bitmap = Utils.getDefaultBgBitmap(MainActivity.instance);
        }else {
            bitmap = ScreenCutUtils.captureScreen(MainActivity.instance);
        }
        Drawable background = Utils.toDrawable(bitmap);

        PhotoPickerPage pickerPage = (PhotoPickerPage) activity.openPage(40, true);
        pickerPage.setModel(model);
        pickerPage.setPageBackground(background);
        pickerPage.setBusiness(businessVideol);

        // These defaults stay in place when preview is null or has no resource entries. A null
        // preview also leaves the page with no style bean.
        int maxCount = 8;
        int minCount = 0;
        StyleBean styleBean = null;

        if (preview != null) {
            preview.setIsNewMustTip(false);
            if (preview.getTheme() != 15) {
                TongJi.setCurrentPage(preview.getTracking_codeStr());
                if (preview.getRes_arrList() != null && preview.getRes_arrList().size() > 0) {
                    maxCount = preview.getRes_arrList().get(0).getMaxPicNum();
                    minCount = preview.getRes_arrList().get(0).getMinPicNum();
                }
                styleBean = ParseJsonUtils.parseStyleJson(activity, preview);
            } else {
                maxCount = 9;
                minCount = 1;
                StyleBean styleBean1 = new StyleBean();
                styleBean1.templatePreview = preview;
                styleBean = styleBean1;
            }
            // If parsing fails, the page stays open but gets no limits, no next listener and no
            // stored args.
            if (styleBean == null) {
                //解析null
                return;
            }
            pickerPage.setStyleBean(styleBean);
        }

        pickerPage.setCount(maxCount, minCount);
        pickerPage.setNextListener();
        TongJi.godpolicy.trackScreenView(R.string.页面_选图_选图页_主页面, activity);
        // Stores the settings so restorePage can rebuild the page later. Slot 9 stays null until
        // the next button writes the picked items into it.
        activity.putPageArgs(40,new Object[]{model, background, maxCount, minCount, styleBean, businessVideol, null, null, null, null, null});
    }

    @SuppressWarnings("unchecked")
    public static void restorePage(IPage page, Object[] params) {
        PhotoPickerPage pickerPage = (PhotoPickerPage) page;
        int model = (Integer) params[0];
        Drawable background = (Drawable) params[1];
        int maxCount = (Integer) params[2];
        int minCount = (Integer) params[3];
        StyleBean styleBean = (StyleBean) params[4];
        if (styleBean != null && styleBean.templatePreview != null && styleBean.templatePreview.getRes_arrList() != null
                && styleBean.templatePreview.getRes_arrList().size() > 0) {
            maxCount = styleBean.templatePreview.getRes_arrList().get(0).getMaxPicNum();
            minCount = styleBean.templatePreview.getRes_arrList().get(0).getMinPicNum();
            params[2] = maxCount;
            params[3] = minCount;
        }
        boolean business = (Boolean) params[5];
        List<CameraInfo> infos = (List<CameraInfo>) params[9];
        pickerPage.setModel(model);
        pickerPage.setPageBackground(background);
        pickerPage.setCount(maxCount, minCount);
        pickerPage.setStyleBean(styleBean);
        pickerPage.setBusiness(business);
        pickerPage.setSelectInfos(infos);
        pickerPage.setNextListener();
    }

    /**
     * Installs the next-button handler for the current model. 16729857 hands the picks and style
     * bean to MainActivity. 16730371 builds a puzzle from the picks. Other models do nothing here.
     */
    private void setNextListener() {
        nextBtnListener = new OnNextBtnClickListener() {
            @Override
            public void onNextBtnClick(int model, List<CameraInfo> infos) {
                switch (model) {
                    case 16729857:
                        MainActivity.getInstance().processVideoSelection(infos, styleBean);
                        break;
                    case 16730371:
                        // Keeps the picks in slot 9 of the stored args while this page is on top,
                        // so a later restorePage brings the same selection back.
                        if(infos != null && infos.size() > 0 && MainActivity.getInstance().getCurrentId() == 40){
                            Object[] pageArgs = MainActivity.getInstance().getPageArgs(40);
                            if(pageArgs != null){
                                pageArgs[9]  = infos;
                            }
                            MainActivity.getInstance().putPageArgs(40,pageArgs);
                        }
                        int size = infos.size();
                        // Each pick becomes a RotationImg holding its path and the rotation read
                        // again from the file at this moment.
                        RotationImg[] images = new RotationImg[size];
                        for(int i=0; i < size; i++){
                            images[i] = new RotationImg();
                            images[i].pic = infos.get(i).getPath();
                            images[i].rotation = Utils.getImageRotation(infos.get(i).getPath());
                        }
                        if (size > 0) {
                            if (styleBean != null && styleBean.templatePreview != null) {

                                if (styleBean.templatePreview.getTheme() != 15) {

                                    // A normal template must offer a layout for exactly this many
                                    // pictures. With 4 picks, thumbs needs a non-empty entry under
                                    // the key "4" and point needs an entry under "4", or a toast
                                    // asks for another count and nothing opens.
                                    if (styleBean.thumbs == null || styleBean.thumbs.get("" + size) == null || "".equals(styleBean.thumbs.get("" + size)) || styleBean.point == null || styleBean.point.get("" + size) == null) {
                                        String str = "不支持" + size + "张拼图, 试试其他张数!";
                                        Toast.makeText(MainActivity.getInstance(), str, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else {
                                    //如果为自选版式需要对styleBean进行处理
                                    List<TemplatePreview> templatePreviews = TemplateManager.queryTemplates(0, styleBean.templatePreview.getTheme(), images.length, false);
                                    if (templatePreviews != null && templatePreviews.size() > 0) {
                                        int layoutType = styleBean.templatePreview.getLayoutEntrance().getAspect();
                                        LayoutOrderBean orderBean = new LayoutOrderBean();
                                        List<String> randomIds = orderBean.getOrderedTrackingIds(context,images.length, PuzzleDataUtils.getAspectRatio(layoutType));
                                        for (int i = 0; i < templatePreviews.size(); i++) {
                                            if(templatePreviews.get(i).getFile_tracking_id().equals(randomIds.get(0))){
                                                StyleBean style = ParseJsonUtils.parseStyleJson(MainActivity.getInstance(), templatePreviews.get(i));
                                                HashMap<String, String> sizeRatio = new HashMap<>();
                                                sizeRatio.put(String.valueOf(images.length),String.valueOf(PuzzleDataUtils.getAspectRatio(layoutType)));
                                                style.sizeRatio = sizeRatio;
                                                style.templatePreview = templatePreviews.get(i);
                                                styleBean = style;
                                            }
                                        }
                                    }

                                }
                                // Copies the template's tracking fields into the static
                                // PuzzleConstant fields before the puzzle opens. Fields that are
                                // null keep their previous values.
                                if (styleBean.templatePreview != null) {
                                    if (styleBean.templatePreview.getTracking_code() != null) {
                                        PuzzleConstant.trackingCode = styleBean.templatePreview.getTracking_code()+"";
                                    }
                                    if (styleBean.templatePreview.getFile_tracking_id() != null) {
                                        PuzzleConstant.fileTrackingId = styleBean.templatePreview.getFile_tracking_id();
                                    }
                                    if (styleBean.templatePreview.getCategoryNameForStatistics() != null) {
                                        PuzzleConstant.categoryName = styleBean.templatePreview.getCategoryNameForStatistics();
                                    }
                                }
                                // Opens the puzzle only when every picked file is still there.
                                // Otherwise a toast is shown and the picker page is popped.
                                if(PuzzleDataUtils.allImagesExist(false, images)){
                                    MainActivity.getInstance().openPuzzle(images,styleBean);
                                }else{
                                    Toast.makeText(MainActivity.getInstance(), ChangeLanguageHelper.getString(R.string.toast_image_isnot_exit_back_home), Toast.LENGTH_LONG).show();
                                    MainActivity.instance.popPage();

                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        setOnNextClickListener(nextBtnListener);
    }
    /**
     * 设置页面背景
     */
    public void setPageBackground(Drawable background) {
        if (background == null) {
            Bitmap decor = Utils.getDefaultBgBitmap(context);
            background = new BitmapDrawable(decor);
        }
        this.background = background;
        setBackgroundDrawable(this.background);
    }

    /**
     * 设置页面模式
     *
     * @param model 页面入口
     */
    public void setModel(int model) {
        this.model = model;
        if (photoTab != null) {
            photoTab.callOnClick();
        }
    }

    /**
     * 设置上传照片数量
     *
     * @param count 最大上传数
     * @param minCount 最少上传数
     */
    public void setCount(int count, int minCount) {
        this.maxCount = count;
        this.minCount = minCount;
        if (imageList != null) {
            imageList.setMaxText(maxCount, minCount);
        }
    }

    /**
     * onClose passes null here to detach the handler from the strip.
     */
    public void setOnNextClickListener(OnNextBtnClickListener onNextClickListener) {
        this.nextBtnListener = onNextClickListener;
        if (imageList != null) {
            imageList.setNextBtnClickListener(nextBtnListener);
        }
    }

    public void setStyleBean(StyleBean styleBean) {
        this.styleBean = styleBean;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public void setBusKey(String busKey) {
        this.busKey = busKey;
    }

    public void setPrePath(String prePath) {
        this.prePath = prePath;
    }

    public void setIsBusinessVideo(boolean businessVideo) {
        this.businessVideo = businessVideo;
    }

    /**
     * Non-null entries are appended to selectedInfos without a duplicate check. The strip receives
     * the list as given. A null list, or a null selectedInfos, changes nothing.
     */
    public void setSelectInfos(List<CameraInfo> infos) {
        if (selectedInfos != null && infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                CameraInfo info = infos.get(i);
                if (info != null) {
                    selectedInfos.add(info);
                }
            }
            if (imageList != null) {
                imageList.setCameraInfos(infos);
            }
        }
    }

    /**
     * Every call rebuilds the content, even when the mode is unchanged. The tabs, handleBack and
     * the camera-result handler all rely on this.
     */
    public void setPageModel(int pageModel) {
        this.pageModel = pageModel;
        refreshContent();
    }


    /**
     * Builds only the top bar: a back button, a centred pair of tabs that share the width equally,
     * and a folder-name label that takes the place of the tabs while a folder is open. The back
     * button and both tabs share one debounced listener, which tells them apart by view.
     */
    private void initViews() {
        //top
        topBar = new RelativeLayout(context);
        // Id 1 is the anchor for the BELOW rules in showPhotos, showFolders and addHintBar.
        topBar.setId(1);
        topBar.setBackgroundColor(0x33000000);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(90));

        addView(topBar, layoutParams);


        //返回按钮
        backButton = new ImageButton(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleSize(90));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setImageResource(R.drawable.timeline_back);
        backButton.setOnClickListener(backClickListener);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        topBar.addView(backButton, layoutParams);


        //选择标签栏
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LayoutParams(Utils.scaleSize(400), Utils.scaleSize(90));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topBar.addView(tabLayout, layoutParams);


        //照片标签
        photoTab = new RelativeLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(Utils.scaleSize(128), Utils.scaleSize(90));
        linearLayoutParams.weight = 1;
        photoTab.setOnClickListener(backClickListener);
        tabLayout.addView(photoTab, linearLayoutParams);

        photoLabel = new TextView(context);
        photoLabel.setText(R.string.photopickerpage_photo);
        photoLabel.setTextSize(Utils.scaleSize(10));
        photoLabel.setTextColor(0xfff5808e);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        photoTab.addView(photoLabel, layoutParams);

        photoIndicator = new View(context);
        photoIndicator.setBackgroundColor(0xfff5808e);
        layoutParams = new LayoutParams(Utils.scaleSize(120), Utils.scaleSize(4));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoTab.addView(photoIndicator, layoutParams);


        //相册标签
        albumTab = new RelativeLayout(context);
        linearLayoutParams = new LinearLayout.LayoutParams(Utils.scaleSize(128), Utils.scaleSize(90));
        linearLayoutParams.weight = 1;
        albumTab.setOnClickListener(backClickListener);
        tabLayout.addView(albumTab, linearLayoutParams);

        albumLabel = new TextView(context);
        albumLabel.setText(R.string.photopickerpage_album);
        albumLabel.setTextSize(Utils.scaleSize(10));
        albumLabel.setTextColor(0xfff5808e);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        albumTab.addView(albumLabel, layoutParams);

        albumIndicator = new View(context);
        albumIndicator.setBackgroundColor(0xfff5808e);
        layoutParams = new LayoutParams(Utils.scaleSize(120), Utils.scaleSize(4));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        albumTab.addView(albumIndicator, layoutParams);

        folderNameText = new TextView(context);
        folderNameText.setTextColor(Color.WHITE);
        folderNameText.setVisibility(GONE);
        folderNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(folderNameText, layoutParams);

        // The manager's image objects are shared across visits, so their selected flags are
        // cleared before any grid is built.
        List<ImageInfo> images = pickerManager.getImages();

        if (images != null)
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setSelected(false);
            }
    }


    /**
     * Rebuilds the screen for the current tab. In grid mode the model decides the list: 16729857
     * puts videos before images, 16730374 shows videos only, and the other known models show
     * images. 16730372 has no bottom strip and no margin. In folder mode 16729857 and 16730374
     * list folders with videos, other known models list image folders only, and an unknown model
     * shows no folders.
     */
    private void refreshContent() {
        switch (pageModel) {
            case 16749825:
                photoLabel.setTextColor(0xfff5808e);
                photoIndicator.setVisibility(VISIBLE);
                albumLabel.setTextColor(0xffffffff);
                albumIndicator.setVisibility(GONE);
                switch (model) {
                    case 16729857:
                        if (pickerManager != null) {
                            cameraInfos = new ArrayList<>();
                            if (pickerManager.getVideos() != null) {
                                cameraInfos.addAll(pickerManager.getVideos());
                            }
                            if (pickerManager.getImages() != null) {
                                cameraInfos.addAll(pickerManager.getImages());
                            }
                            showPhotos(cameraInfos);
                        }
                        showImageList();
                        break;
                    case 16730370:
                        // 16730370 adds the hint bar and uses a shorter bottom margin, then
                        // continues into the image-only case. The margin is set before showPhotos,
                        // so a grid created now uses it.
                        bottomMargin = Utils.scaleSize(94);
                        addHintBar();
                        // fall through
                    case 16730371:
                        if (pickerManager != null) {
                            cameraInfos = new ArrayList<>();
                            if (pickerManager.getImages() != null) {
                                cameraInfos.addAll(pickerManager.getImages());
                            }
                            showPhotos(cameraInfos);
                        }
                        showImageList();
                        break;
                    case 16730372:
                        bottomMargin = 0;
                        if(pickerManager != null){
                            cameraInfos = new ArrayList<>();
                            if(pickerManager.getImages() != null){
                                cameraInfos.addAll(pickerManager.getImages());
                            }
                            showPhotos(cameraInfos);
                        }
                        break;
                    case 16730373:
                    case 16730375:
                        if (pickerManager != null) {
                            cameraInfos = new ArrayList<>();
                            if (pickerManager.getImages() != null) {
                                cameraInfos.addAll(pickerManager.getImages());
                            }
                            showPhotos(cameraInfos);
                        }
                        showImageList();
                        break;
                    case 16730374:
                        if (pickerManager != null) {
                            cameraInfos = new ArrayList<>();
                            if (pickerManager.getVideos() != null) {
                                cameraInfos.addAll(pickerManager.getVideos());
                            }
                            showPhotos(cameraInfos);
                        }
                        showImageList();
                        break;
                    default:
                        break;
                }
                // A grid refresh makes the next preview reload its list, because forceRefresh
                // forces it whatever the flags hold.
                pendingRefresh = false;
                forceRefresh = true;
                break;

            case 16749826:
                // The preview is hidden first so it does not stay over the folder list.
                hidePreview();
                photoLabel.setTextColor(0xffffffff);
                photoIndicator.setVisibility(GONE);
                albumLabel.setTextColor(0xfff5808e);
                albumIndicator.setVisibility(VISIBLE);
                switch (model) {
                    case 16729857:
                        if (pickerManager != null) {
                            showFolders(pickerManager.enableImageFolders(true).enableVideoFolders(true).getFolders());
                        }
                        showImageList();
                        // These returns skip the image-folder query below, because the folders
                        // were already shown with video folders on.
                        return;
                    case 16730370:
                        if(hintBar != null){
                            hintBar.setVisibility(GONE);
                        }
                        showImageList();
                        bottomMargin = Utils.scaleSize(94);
                        // fall through
                    case 16730371:
                        showImageList();
                        break;
                    // These models show the image folders below without opening the bottom strip.
                    case 16730372:
                    case 16730373:
                    case 16730375:
                        break;
                    case 16730374:
                        if (pickerManager != null) {
                            showFolders(pickerManager.enableImageFolders(false).enableVideoFolders(true).getFolders());
                        }
                        showImageList();
                        return;
                    default:
                        return;
                }
                //其余模式只显示图片文件夹
                if (pickerManager != null) {
                    showFolders(pickerManager.enableImageFolders(true).enableVideoFolders(false).getFolders());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换显示照片页面
     */
    private void showPhotos(List<CameraInfo> datas) {
        if (photosPage == null) {

            photosPage = new PhotosPage(context, model);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, bottomMargin);
            if (hintBar != null && hintBar.getVisibility() == VISIBLE) {
                layoutParams.addRule(RelativeLayout.BELOW, hintBar.getId());
            } else {
                layoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
            }
            addView(photosPage, layoutParams);
        }
        photosPage.setPickerClickListener(pickerClickListener);
        photosPage.clearData();
        photosPage.setVisibility(VISIBLE);

        photosPage.setData(datas);
        if (folderPage != null) {
            folderPage.setVisibility(GONE);
        }
        if (hintBar != null) {
            hintBar.setVisibility(VISIBLE);
        }
        if (imageList != null) {
            imageList.setVisibility(VISIBLE);
        }
    }

    /**
     * Opens the preview at the tapped item. The pager is created once and gets its list again only
     * when the refresh flags ask for it. For model 16729857 the pager's list leaves out the first
     * entry of cameraInfos, so positions move down by one; a tap on index 3 opens pager item 2.
     */
    private void showPreview(CameraInfo current) {

        if (previewPager == null) {

            List<CameraInfo> infos;
            switch (model) {
                case 16729857:
                    infos = new ArrayList<>();
                    infos.addAll(cameraInfos);
                    infos.remove(0);
                    break;
                default:
                    infos = cameraInfos;
                    break;

            }

            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // When the strip is visible the pager stops above it, using the strip's height at this
            // moment.
            if (imageList != null && imageList.getVisibility() == VISIBLE) {
                layoutParams.setMargins(0, 0, 0, imageList.getHeight());
            }
            previewPager = new PreViewViewPager(context);
            if (background != null) {
                // The background is copied as a mutable ARGB_8888 bitmap, and only when the source
                // bitmap exists and has not been recycled.
                Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    BitmapDrawable bgDrawable = new BitmapDrawable(previewBitmap);
                    previewPager.setBgDrawable(bgDrawable);
                }
            }
            previewPager.setOnPreviewPagerBtnClickListener(previewBtnListener);
            previewPager.setModelAndCameraInfos(model, infos);
            addView(previewPager, layoutParams);
        } else if (pendingRefresh != lastRefresh || forceRefresh) {
            switch (model) {
                case 16729857:
                    List<CameraInfo> infos = new ArrayList<>();
                    infos.addAll(cameraInfos);
                    infos.remove(0);
                    previewPager.setModelAndCameraInfos(model, infos);
                    break;

                default:
                    previewPager.setModelAndCameraInfos(model, cameraInfos);
                    break;
            }
            lastRefresh = pendingRefresh;
            forceRefresh = false;
        }
        // indexOf uses equals. An item missing from the list gives -1, or -2 for model 16729857,
        // and that value is passed to setCurrentItem as it is.
        int position = cameraInfos.indexOf(current);

        int pos;
        switch (model) {
            case 16729857:
                pos = position - 1;
                break;

            default:
                pos = position;
                break;
        }
        previewPager.setCurrentItem(pos);
        previewPager.setVisibility(VISIBLE);
        System.gc();
    }

    private void hidePreview() {
        if (previewPager != null) {
            previewPager.setVisibility(GONE);
        }
    }

    /**
     * 切换显示文件夹页面
     */
    private void showFolders(List<FolderInfo> datas) {

        if (folderPage == null) {

            folderPage = new FolderPage(context, model);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, bottomMargin);
            layoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
            addView(folderPage, layoutParams);
        }

        folderPage.setVisibility(VISIBLE);
        folderPage.setData(datas);
        if (photosPage != null) {
            photosPage.setVisibility(GONE);
        }
        if (hintBar != null) {
            hintBar.setVisibility(GONE);
        }

        folderPage.setFolderClickListener(new FolderClickListener() {
            @Override
            public void onFolderClick(FolderInfo info) {
                // A folder's videos are included only for the two video-capable models and come
                // before its images. Its name replaces the tabs in the top bar, and both refresh
                // flags are set so an open preview takes the new list.
                cameraInfos = new ArrayList<>();
                if ((model == 16729857 || model == 16730374) && info.getVideos() != null) {
                    cameraInfos.addAll(info.getVideos());
                }
                cameraInfos.addAll(info.getImages());
                setFolderName(info);
                showPhotos(cameraInfos);
                pendingRefresh = true;
                forceRefresh = true;
            }
        });
    }

    /**
     * Creates the strip once, at the bottom of the page. Its delete callback removes the same
     * index from selectedInfos, so the strip and selectedInfos must keep the same order. Positions
     * past the end are ignored.
     */
    private void showImageList() {
        if (imageList == null) {
            imageList = new ImageList(context);
            imageList.setModel(model);
            imageList.setDeleteClickListener(new OnDeleteListener() {
                @Override
                public void onDelete(int pos) {
                    if (pos < selectedInfos.size()) {
                        selectedInfos.remove(pos);
                    }
                }
            });
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(imageList, layoutParams);
        }
        imageList.setVisibility(VISIBLE);
    }

    /**
     * Shows the folder name in place of the tabs. restoreTabs reverses this when the user leaves
     * the folder.
     */
    private void setFolderName(FolderInfo info) {
        folderNameText.setVisibility(VISIBLE);
        folderNameText.setText(info.getName());
        tabLayout.setVisibility(GONE);
    }

    private void restoreTabs() {
        folderNameText.setVisibility(GONE);
        tabLayout.setVisibility(VISIBLE);
    }

    /**
     * Created once with id 2 and placed under the top bar. showPhotos uses that id to place the
     * grid below it. The text set here is replaced when setFolderName(String) runs while the bar
     * is visible.
     */
    private void addHintBar() {
        if (hintBar == null) {
            hintBar = new RelativeLayout(context);
            hintBar.setId(2);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(62));
            hintBar.setBackgroundColor(0x4d000000);
            layoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
            addView(hintBar, layoutParams);
            hintText = new TextView(context);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            hintText.setTextColor(Color.WHITE);
            hintText.setText("将照片添加到 + \"闺蜜二人组\"");
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            hintBar.addView(hintText, layoutParams);
        }
    }

    /**
     * Changes nothing while the hint bar is hidden or missing. An empty or null name is shown as
     * "无".
     */
    public void setFolderName(String name) {
        if (hintText != null && hintBar != null && hintBar.getVisibility() == VISIBLE) {
            if (TextUtils.isEmpty(name)) {
                name = "无";
            }
            hintText.setText(ChangeLanguageHelper.getString(R.string.photopickerpage_add_images_to) + "\"" + name + "\"");
        }
    }

    /**
     * Builds a path in a CameraDemo folder under the public Movies directory, named VID_ followed
     * by the yyyyMMdd_HHmmss time and .mp4. It returns null when that folder cannot be created,
     * and it creates no file itself.
     */
    private File createVideoFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CameraDemo");
        File file;
        if (!dir.exists() && !dir.mkdirs()) {
            file = null;
        } else {
            String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            file = new File(dir + File.separator + name + ".mp4");
        }
        return file;
    }

    /**
     * Handles a tap on a grid item. An entry that is neither ImageInfo nor VideoInfo opens the
     * camera chooser. A real item goes through the limit rules of the current model and, if
     * accepted, is appended to selectedInfos and to the strip. Each return inside the switch skips
     * the strip update.
     */
    private PickerClickListener pickerClickListener = new PickerClickListener() {
        @Override
        public void onItemClick(final CameraInfo info) {
            if (info != null) {
                if (!(info instanceof ImageInfo) && !(info instanceof VideoInfo)) {
                    final OpenCameraPage cameraPage = new OpenCameraPage(context);
                    TongJi.trackEvent("录视频入口");
                    TongJi.godpolicy.trackScreenView(R.string.页面_拍照_拍照页_主页面, context);
                    cameraPage.setListener(new OpenCameraListener() {
                        @Override
                        public void onCameraCapture(String pkg,String cls) {
                            pickedPackage = pkg;
                            // With no package chosen, the plain video-capture intent is used with
                            // a 10-second limit and request code 3. A chosen package is started
                            // explicitly with request code 2. onActivityResult_2 accepts both
                            // codes.
                            if(pkg == null){
                                //打开系统相机
                                Intent intent= new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                                MainActivity.instance.startActivityForResult(intent,3);
                            }else{
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.setComponent(new ComponentName(pkg, cls));
                                    MainActivity.instance.startActivityForResult(intent, 2);
                                } catch (Exception e) {
                                    ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.photopickerpage_start_failed));
                                }
                            }
                        }
                    });
                    MainActivity.instance.showOverlay(cameraPage);
                } else {
                    switch (model) {
                        case 16730373:
                        case 16730375:
                            // Only images are counted and limited here; videos are always
                            // accepted. With maxCount 3 and 3 images already picked, a fourth
                            // image is refused.
                            int countI = 0;
                            for (int i = 0; i < selectedInfos.size(); i++) {
                                CameraInfo cameraInfo = selectedInfos.get(i);
                                if (cameraInfo instanceof ImageInfo) {
                                    countI++;
                                }
                            }
                            if (info instanceof ImageInfo) {
                                if (countI + 1 > maxCount) {
                                    String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_photo_limited);
                                    ToastUtils.showToast(context, toastString);
                                    return;
                                }
                            }
                            selectedInfos.add(info);
                            break;

                        case 16729857:
                            // Mixed mode treats every started group of six images as one output
                            // next to each video. Without videos, up to 12 images are allowed, or
                            // 6 when maxCount is 1. With videos and images both picked, images
                            // stop at 6. With videos but no images, an image is refused once the
                            // videos fill maxCount.
                            int countIV = 0;
                            int countVV = 0;
                            for (int i = 0; i < selectedInfos.size(); i++) {
                                CameraInfo cameraInfo = selectedInfos.get(i);
                                if (cameraInfo instanceof ImageInfo) {
                                    countIV++;
                                } else if (cameraInfo instanceof VideoInfo) {
                                    countVV++;
                                }
                            }
                            if (info instanceof ImageInfo) {
                                if (countVV > 0) {
                                    if (countIV > 0) {
                                        if (countIV + 1 > 6) {
                                            String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_photo_limited);
                                            ToastUtils.showToast(context, toastString);
                                            return;
                                        }
                                    } else {
                                        if (countVV == maxCount) {
                                            String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_delete_video_select_image);
                                            ToastUtils.showToast(context, toastString);
                                            return;
                                        }
                                    }
                                } else {
                                    if ((countIV + 1 > 12 && maxCount > 1) || (countIV + 1 > 6 && maxCount == 1)) {
                                        String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_photo_limited);
                                        ToastUtils.showToast(context, toastString);
                                        return;
                                    }
                                }
                            } else {
                                if (info instanceof VideoInfo) {
                                    if (countIV > 0) {
                                        // A new video needs videos + 1 + ceil(images / 6) to stay
                                        // within maxCount. With maxCount 2, 7 images and no video,
                                        // that is 0 + 1 + 2 = 3, which is over the limit;
                                        // deleteNum is 7 - 6 = 1, so the toast asks for one image
                                        // to be deleted.
                                        if (countVV + 1 + Math.ceil((float)countIV / 6) > maxCount) {
                                            if (countIV < 6 && maxCount == 1) {
                                                String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_delete) + maxCount + ChangeLanguageHelper.getString(R.string.photopickerpage_after_can_select_video);
                                                ToastUtils.showToast(context, toastString);
                                                return;
                                            } else {
                                                if (countIV < 12 && maxCount > 1) {
                                                    int deleteNum = (countIV > 6) ? countIV - 6 : countIV;
                                                    if (deleteNum > 0) {
                                                        // deleteNum reaches 6 only when exactly 6 images are
                                                        // picked, and then the plain video-limit toast is
                                                        // shown instead of a count. For example, maxCount 2
                                                        // with 6 images and 1 video gives 1 + 1 + 1 = 3.
                                                        if (deleteNum == 6) {
                                                            String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_video_limited);
                                                            ToastUtils.showToast(context, toastString);
                                                        } else {
                                                            String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_delete) + deleteNum + ChangeLanguageHelper.getString(R.string.photopickerpage_after_can_select_video);
                                                            ToastUtils.showToast(context, toastString);
                                                        }
                                                        return;
                                                    } else {
                                                        String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_video_limited);
                                                        ToastUtils.showToast(context, toastString);
                                                        return;
                                                    }
                                                } else {
                                                    if (countIV == 6 && maxCount == 1) {
                                                        String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_delete) + countIV + ChangeLanguageHelper.getString(R.string.photopickerpage_after_can_select_video);
                                                        ToastUtils.showToast(context, toastString);
                                                        return;
                                                    } else if (countIV == 12 && maxCount == 2) {
                                                        String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_delete) + (countIV - 6) + ChangeLanguageHelper.getString(R.string.photopickerpage_after_can_select_video);
                                                        ToastUtils.showToast(context, toastString);
                                                        return;
                                                    }
                                                    String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_video_limited);
                                                    ToastUtils.showToast(context, toastString);
                                                    return;
                                                }
                                            }

                                        } else {
                                            // Even within the slot count, more than 6 images with
                                            // maxCount above 2 block a video. With maxCount 3 and
                                            // 8 images, 0 + 1 + 2 = 3 passes, but the toast asks
                                            // for 2 images to be deleted.
                                            if (countIV > 6 && maxCount > 2) {
                                                String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_delete) + (countIV - 6) + ChangeLanguageHelper.getString(R.string.photopickerpage_after_can_select_video);
                                                ToastUtils.showToast(context, toastString);
                                                return;
                                            }
                                        }
                                    } else {
                                        if (countVV + 1 > maxCount) {
                                            String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_this_template_support) + maxCount + ChangeLanguageHelper.getString(R.string.photopickerpage_video_for_editing);
                                            ToastUtils.showToast(context, toastString);
                                            return;
                                        }
                                    }
                                }
                            }
                            selectedInfos.add(info);
                            break;
                        case 16730371:
                            // The check is for equality, so the picks stop exactly at maxCount.
                            if (selectedInfos.size() == maxCount) {
                                String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_have_selected) + selectedInfos.size() + ChangeLanguageHelper.getString(R.string.photopickerpage_one_time);
                                ToastUtils.showToast(context, toastString);
                                return;
                            }
                            selectedInfos.add(info);
                            break;
                        case 16730372:
                            // A single image tap goes straight to the next listener with a
                            // one-item list. The image is still appended afterwards.
                            if (info instanceof ImageInfo) {
                                if (nextBtnListener != null) {
                                    List<CameraInfo> infos = new ArrayList<>();
                                    infos.add(info);
                                    nextBtnListener.onNextBtnClick(model, infos);
                                }
                            }
                            selectedInfos.add(info);
                            break;
                        case 16730374:
                            int count = 0;
                            for (int i = 0; i < selectedInfos.size(); i++) {
                                CameraInfo cameraInfo = selectedInfos.get(i);
                                if (cameraInfo instanceof VideoInfo) {
                                    count++;
                                }
                            }
                            if (info instanceof VideoInfo) {
                                if (count + 1 > maxCount) {
                                    String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_change_video_after_deleting);
                                    ToastUtils.showToast(context, toastString);
                                    return;
                                }
                            }
                            selectedInfos.add(info);
                            break;
                        case 16730370:
                            // A tap on a path that is already picked undoes the pick: both objects
                            // lose their selected flag, and the entry leaves selectedInfos and the
                            // strip. The early return skips the strip add below.
                            for (int i = 0; i < selectedInfos.size(); i++) {
                                CameraInfo cameraInfo = selectedInfos.get(i);
                                if (cameraInfo.getPath().equals(info.getPath())) {
                                    if (cameraInfo instanceof ImageInfo) {
                                        ((ImageInfo) cameraInfo).setSelected(false);
                                    }
                                    if (info instanceof ImageInfo) {
                                        ((ImageInfo) info).setSelected(false);
                                    }
                                    selectedInfos.remove(cameraInfo);
                                    if (imageList != null) {
                                        imageList.removeCameraInfo(cameraInfo);
                                    }
                                    if (photosPage != null) {
                                        photosPage.refresh();
                                    }
                                    return;
                                }
                            }
                            if (selectedInfos.size() == maxCount) {
                                String toastString = ChangeLanguageHelper.getString(R.string.photopickerpage_upload_max) + selectedInfos.size() + ChangeLanguageHelper.getString(R.string.photopickerpage_photo_plural);
                                ToastUtils.showToast(context, toastString);
                                return;
                            }
                            if (info instanceof ImageInfo) {
                                ((ImageInfo) info).setSelected(true);
                            }
                            selectedInfos.add(info);
                            break;
                        default:
                            break;
                    }
                    // Reached only when the model's rules accepted the item, or for a model with
                    // no rules.
                    if (imageList != null) {
                        imageList.addCameraInfo(info);
                    }
                }
            }
            // Runs for camera taps and null items too, so the grid always redraws its selection
            // state.
            if (photosPage != null) {
                photosPage.refresh();
            }
        }

        @Override
        public void onItemLongClick(CameraInfo info) {
            TongJi.godpolicy.trackClickById(R.string.选图_选图页_主页面_放大图, context);
            showPreview(info);
        }
    };

    /**
     * A select in the preview is checked by PickerHelper.isPickable and then goes through the same
     * onItemClick, so the grid's limits and toggling apply there too.
     */
    private OnPreviewPagerBtnClickListener previewBtnListener = new OnPreviewPagerBtnClickListener() {
        @Override
        public void onSelectClick(CameraInfo currentPos) {
            if (PickerHelper.isPickable(context, currentPos)) {
                pickerClickListener.onItemClick(currentPos);
            }
        }

        @Override
        public void onBackClick() {
            hidePreview();
        }
    };

    /**
     * Debounced by NoDoubleClickListener. Clicks are told apart by view identity, so a view other
     * than these three does nothing.
     */
    public View.OnClickListener backClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == backButton) {
                MainActivity.instance.onBackPressed();
            } else if (v == photoTab) {

                setPageModel(16749825);

            } else if (v == albumTab) {

                setPageModel(16749826);

            }
        }
    };

    @Override
    public void onRestore() {

    }

    /**
     * Detaches the manager callback that onActivityResult_2 may have set, and the next handler
     * from the strip.
     */
    @Override
    public void onClose() {
        if (pickerManager != null) {
            pickerManager.setCallBack(null);
        }
        setOnNextClickListener(null);
    }

    /**
     * Back first closes an open preview, then leaves an open folder: refreshContent runs with the
     * unchanged pageModel, so the folder list returns. Only when neither applies is the back event
     * tracked and false returned, so the host handles it.
     */
    @Override
    public boolean handleBack() {
        if (previewPager != null && previewPager.getVisibility() == VISIBLE) {
            hidePreview();
            return true;
        } else if (folderNameText != null && folderNameText.getVisibility() == VISIBLE) {
            restoreTabs();
            refreshContent();
            return true;
        } else {
            TongJi.godpolicy.trackClickById(R.string.选图_选图页_主页面_返回, context);
        }
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    /**
     * Resumes playback of the previewed item when the activity comes back.
     */
    @Override
    public boolean onActivityResumed() {
        //预览恢复播放
        if (previewPager != null) {
            previewPager.resumeCurrentItem();
        }
        return false;
    }

    /**
     * Pauses the previewed item while the activity is paused.
     */
    @Override
    public boolean onActivityPaused() {
        //预览暂停播放
        if (previewPager != null) {
            previewPager.pauseCurrentItem();
        }
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    /**
     * Handles the result of the camera intents. Codes 2 and 3 first try Utils.getPathFromUri; any
     * other code, or a null result, falls back to the URI's own path. Nothing happens unless the
     * result is OK, carries a URI and points to an existing file.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        PLog.debugf("data1 " + data + "  requestCode " + requestCode, new Object[0]);
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = null;
            switch (requestCode)
            {
                case 2:
                case 3:
                {
                    path = Utils.getPathFromUri(context, data.getData());
                    break;
                }
            }
            if(path == null)
            {
                path = data.getData().getPath();
            }
            if (path != null && new File(path).exists())
            {

                Utils.scanFile(context, path);
                if (pickedPackage != null && !"".equals(pickedPackage)) {
                    int result = -1;
                    // Only the two listed package names map to tracking events. Any other package
                    // leaves result at -1 and tracks nothing.
                    switch (pickedPackage) {
                        case "cn.garmevio.interphoto2":
                            result = 1;
                            break;
                        case "my.beautyCamera":
                            result = 0;
                            break;
                    }
                    switch (result) {
                        case 0:
                            TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_美人相机拍照_点击拍照_美人相机拍照_完成录制, context);
                            break;
                        case 1:
                            TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_印象拍照_点击拍照_印象拍照_完成录制, context);
                            break;
                    }
                }

                //重新加载媒体后自动选中录制的文件
                final ProgressDialog progressDialog=new ProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                final String imagePath = path;
                // After a 300 ms delay the manager reloads all media. Only the callback value
                // 16717398 ends the wait: it dismisses the dialog and rebuilds the current tab so
                // that cameraInfos holds the new file.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pickerManager != null) {
                            pickerManager.loadAll();
                            pickerManager.setCallBack(new ManagerCallBack() {
                                @Override
                                public void onCallBack(int i) {
                                    if (i == 16717398) {
                                        progressDialog.dismiss();
                                        setPageModel(pageModel);
                                        if (cameraInfos != null) {
                                            // Picks the recorded file by matching its path. If no
                                            // entry matches and the list has more than one entry,
                                            // the entry at index 1 is picked instead.
                                            for(int s = 0; s < cameraInfos.size();s++){
                                                String path = cameraInfos.get(s).getPath();
                                                if (path != null && path.equals(imagePath)) {
                                                    pickerClickListener.onItemClick(cameraInfos.get(s));
                                                    return;
                                                }
                                            }
                                            if (cameraInfos.size() > 1) {
                                                pickerClickListener.onItemClick(cameraInfos.get(1));
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, 300);
            }

        }
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}

/*
 * Runs a post-composing page: an action bar with back and publish buttons above a rich text
 * editor. It restores the latest unpublished draft for the current circle, lets the user add
 * pictures from a picker or the camera, and saves, discards or publishes the draft on exit.
 * Database reads and writes run on background threads, and their UI follow-up is posted back
 * through uiHandler. Shared state decides what happens: tagDraftsId and tagId pick the stored row
 * to update or delete, and pendingDraft hands the saved draft to the publish call. The flags
 * saveOnStop, draftSaved, inPhotoFlow and exitPending decide whether onStop autosaves and whether
 * back shows the save prompt.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.TextPicView.FullTextListener;
import com.velrivex.common.TextPicView.FullTextView;
import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.circle.CircleInfo.DraftsInfo;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RichTextPage extends BasePage{
    private FrameLayout actionBarLayout;
    private TextView titleView, backButton, publishButton;
    private FullTextView fullTextView;
    private String imagePath;
    public String tagId; // 用于数据库中区分不同的草浅
    public int tagDraftsId;//草浅在数据库中的id，用于草浅的覆盖
    /**
     * Last draft built by saveDraft; it is assigned before the background write starts, so the
     * publish call reads it right after saveDraft returns.
     */
    private DraftsInfo pendingDraft;
    private Handler uiHandler = new Handler();
    /**
     * Mirrors the editor's publishable callback; publish clicks do nothing while it is false.
     */
    private boolean publishEnabled = false;
    private final static int NO_VALUE = -1;
    private final int maxPictureCount = 9;
    private final static int ONE = 1;
    /**
     * Stays -1 until setCircleId is called; it is stored and queried as a string, so drafts saved
     * without a circle use "-1".
     */
    private int circleId = NO_VALUE;
    /**
     * Toggled rather than set on every exit path; onBack skips the save prompt while it is true.
     */
    private boolean exitPending = false;

    /**
     * 是否需要在onStop的时候保存草浅
     */
    private boolean saveOnStop= true;
    /**
     * 是否已经处理过草浅
     */
    private boolean draftSaved= false;
    /**
     * 判断是不是处在相册或者拍照流程
     * 因为打开相册或者相机之后也会走onStop
     */
    private boolean inPhotoFlow = false;

    /**
     * tagDraftsId must be -1 before the restore starts; left at the int default of 0,
     * setPerserveInfo would update instead of insert.
     */
    public RichTextPage(Context context) {
        super(context);
        tagDraftsId = NO_VALUE;
        loadPids(context);
    }

    public RichTextPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagDraftsId = NO_VALUE;
        loadPids(context);
    }


    public RichTextPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tagDraftsId = NO_VALUE;
        loadPids(context);
    }

    /**
     * 设置圈子id
     * @param circleId id
     */
    public void setCircleId(int circleId){
        this.circleId = circleId;
    }

    /**
     * Order matters: initView creates fullTextView, which setupListeners and the restore both
     * dereference.
     */
    private void loadPids(Context context) {
        TongJi.trackEventById(R.integer.圈子首页_圈子主页_发帖子页);
        initView(context);
        setupListeners(context);
        // cue it to read in the text
        restoreDrafts();
    }

    /**
     * Builds a vertical column: the inflated action bar, a 1px divider, then the editor filling
     * the rest.
     */
    public void initView(Context c) {
        setBackgroundColor(0xffffffff);
        LinearLayout body = new LinearLayout(c);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        body.setOrientation(LinearLayout.VERTICAL);
        addView(body, lp);

        LayoutInflater inflater = LayoutInflater.from(c);
        View actionBarView = inflater.inflate(R.layout.action_bar_for_release_thread, null);
        actionBarLayout = (FrameLayout) actionBarView;
        body.addView(actionBarLayout);
        titleView = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        titleView.setText(R.string.circle_establish_topic);
        publishButton = (TextView) actionBarView.findViewById(R.id.action_bar_btn);
        // Same translucent colour as the not-publishable state in setupListeners, so the button
        // looks disabled until the editor reports content.
        publishButton.setTextColor(0x3396A8D0);
        publishButton.setVisibility(VISIBLE);
        publishButton.setPadding(0,0, Utils.dpToPx(20),0);
        publishButton.setText(R.string.circle_release_mytopic);
        publishButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        publishButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        publishButton.setOnClickListener(actionClickListener);
        backButton = (TextView) actionBarLayout.findViewById(R.id.action_bar_back);
        backButton.setOnClickListener(actionClickListener);

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        View divider = new View(c);
        divider.setBackgroundColor(0xffdbdbdb);
        body.addView(divider, lp);

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fullTextView = new FullTextView(c);
        body.addView(fullTextView, lp);
    }

    /**
     * Queries state "0" drafts for the circle off the UI thread, then on the UI thread either
     * discards the newest one or loads it into the editor and asks whether to keep editing.
     */
    private void restoreDrafts(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // circleId is only read after this pause, so a setCircleId call made right
                    // after construction, within the pause, is used by the query; otherwise it
                    // queries "-1".
                    Thread.sleep(200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final ArrayList<DraftsInfo> listDraft = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR, circleId + "", "0");
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listDraft != null && listDraft.size() > 0) {
                            // The last list element is taken as the draft to restore; with three
                            // results that is index 2.
                            final DraftsInfo info = listDraft.get(listDraft.size() - 1);
                            tagDraftsId = info.id;
                            tagId = info.tag;
                            // A draft whose JSON lacks a title or content key is deleted, and the
                            // id and tag are reset so a later save inserts a new row.
                            if (isContentMissing(info.content)) {// 所需要的内容有丢失时，删除这个草浅
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //删除草浅
                                        DraftsDatabaseHelper.deleteDraftsByTag(tagId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                                        tagDraftsId = NO_VALUE;
                                        tagId = "";
                                    }
                                }).start();
                            } else {
                                fullTextView.setContentFromJson(info.content);
                                // The prompt only appears for a draft with a real row id; the
                                // content is already in the editor either way.
                                if (info.id > NO_VALUE) {
                                    showRestoreDialog(info);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 显示恢复草浅的alert
     */
    private void showRestoreDialog(final DraftsInfo info){
        final CustomAlertDialog alertDialog = new CustomAlertDialog(getContext(), null);
        alertDialog.setBoldMessage(false);
        alertDialog.setConfirmMode(true);
        alertDialog.setMessage("","是否编辑上次未发布的内容");
        alertDialog.setCancelButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除内容，并且删除草浅
                fullTextView.clearContent();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DraftsDatabaseHelper.deleteDraftsByTag(info.tag, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        tagDraftsId = NO_VALUE;
                    }
                }).start();
            }
        });
        alertDialog.setEnsureButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Only the camera button checks the nine-picture limit here; the gallery picker is given the
     * limit itself in openPhotoPicker.
     */
    private void setupListeners(final Context c){
        fullTextView.setOnBottomItemClickListener(new FullTextListener.OnBottomItemClickListener() {
            @Override
            public void onInputClick() {

            }

            @Override
            public void onPhotoClick() {
                openPhotoPicker();
            }

            @Override
            public void onCameraClick() {
                // A null picture list counts as zero pictures.
                if(fullTextView.getPictureList() == null || fullTextView.getPictureList().size() < maxPictureCount){
                    takePhoto();
                }else{
                    DialogUtils.showTips(getContext(),"当前已选择了9张图片", 0, 0);
                }
            }
        });

        fullTextView.setOnPublishIsAbleListener(new FullTextListener.OnPublishIsAbleListener() {
            @Override
            public void onPublishAbleChanged(boolean isAble) {
                // Besides storing the flag, switches the button between full and translucent
                // colour.
                publishEnabled = isAble;
                if(publishEnabled){
                    publishButton.setTextColor(0xff96a8d0);
                    publishEnabled = true;
                }else{
                    publishButton.setTextColor(0x3396A8D0);
                    publishEnabled = false;
                }
            }
        });
    }

    /**
     * Back goes to handleBackClick. Publish, when enabled, turns each editor picture path into an
     * upload entry, saves the draft with state "1", clears unpublished drafts, closes the page and
     * publishes.
     */
    private OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == backButton){
                handleBackClick();
            }else if(v == publishButton){
                if(publishEnabled){
                    Utils.hideKeyboard((Activity) getContext()); //隐藏键盘
                    AliyunUploadManager.MultiUploadData data = new AliyunUploadManager.MultiUploadData();
                    data.photos = new ArrayList<>();
                    if (fullTextView.getPictureList() != null && fullTextView.getPictureList().size() > 0) {
                        for (int i = 0; i < fullTextView.getPictureList().size(); i++) {
                            // Both filePath and localPath get the same local path.
                            PageDataInfo.AliyunUploadPhotoResultInfo info = new PageDataInfo.AliyunUploadPhotoResultInfo();
                            info.filePath = fullTextView.getPictureList().get(i);
                            info.localPath = fullTextView.getPictureList().get(i);
                            data.photos.add(info);
                        }
                    }
                    // Set so that onStop, triggered when the page is hidden below, does not write
                    // another draft.
                    inPhotoFlow = true;
                    // saveDraft assigns pendingDraft synchronously, which publishDraft on the last
                    // line relies on; its UI step then dispatches the list refresh without
                    // navigating back.
                    saveDraft("1"); // 先保存草稿
                    // With a restored id this deletes by tagId; otherwise it deletes every state
                    // "0" draft of the circle.
                    deleteDrafts();
                    CommunityLayout.instance.hidePopup(RichTextPage.this);
                    CirclePageModel.publishDraft(getContext(), pendingDraft, data);
                }
            }
        }
    };

    /**
     * 打开选择图片页面
     */
    private void openPhotoPicker(){
        // Marks the picture flow so the onStop caused by the picker does not autosave; onStart
        // clears it.
        inPhotoFlow = true;
        final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
        picker.setChooseMaxNumber(maxPictureCount);
        picker.setQuitWithoutDialog(true);
        picker.setImageLimit(true);
        picker.setMode(ONE, false);
        // Hands the editor's current picture list to the picker.
        picker.setDoBackListener(fullTextView.getPictureList(), false, null);
        picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
            }
        });
        final Context context = getContext();
        picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] paths) {
                // The picker popup is closed before the result is checked, so it closes even on an
                // empty result.
                CommunityLayout.instance.hidePopup(picker);
                if(paths == null || paths.length == 0) {
                    DialogUtils.showTips(context,"", 0, 0);
                    return;
                }
                // Only the first path is checked for existence and non-zero size; if it passes,
                // all paths are added.
                File f = new File(paths[0]);
                if(f.exists() && f.length() != 0) addPictures(paths);
                else DialogUtils.showTips(context,"无法加载此图！", 0, 0);
            }
        });

        CommunityLayout.instance.showPopupWithAnimId(picker, 3);
    }

    /**
     * Compares the chosen paths index by index with the editor's list and inserts only those that
     * differ or lie past its end. With old [a,b] and chosen [a,b,c] it inserts [c]; with chosen
     * [b,c] it inserts [b,c].
     */
    private void addPictures(String[] paths) {
        ArrayList<String> picList = new ArrayList<>();

        ArrayList<String> oldList = fullTextView.getPictureList();
        if (oldList != null && oldList.size() > 0) {
            for (int i = 0; i < paths.length; i++) {
                if (oldList.size() > i) {
                    if (!oldList.get(i).equals(paths[i])) {
                        picList.add(paths[i]);
                    }
                } else {
                    picList.add(paths[i]);
                }
            }
        } else {
            for (int i = 0; i < paths.length; i++) {
                picList.add(paths[i]);
            }
        }
        fullTextView.insertPictures(picList);
    }

    private String normalizePath(String path) {
        new String();
        return path;
    }

    /**
     * Creates the camera folder if needed, builds the .jpg path in imagePath and asks the camera
     * app to write there via EXTRA_OUTPUT. Request code 1 is matched in onActivityResult_2, which
     * reads the field because the result intent is not used.
     */
    private void takePhoto() {
        inPhotoFlow = true;
        File savePath = new File(Utils.getSdcardPath() + Constant.PATH_CAMERA);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }

        String date = new SimpleDateFormat("", Locale.CHINA).format(new Date());
        // 创建图片
        imagePath = savePath + File.separator + date + ".jpg";
        File file = new File(imagePath);
        // Removes any file already at that path, so the existence check after capture only passes
        // for a newly written photo.
        if (file.exists()) {
            file.delete();
        }
        Uri u = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    /**
     * Request 1 inserts the photo when the result is OK and the file exists. Otherwise case 1 has
     * no break and falls into default, so a failed capture and every other request code go to the
     * superclass.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        boolean handle = true;
        switch (requestCode) {
            case 1:
                File file = new File(imagePath);
                Utils.scanMediaFile(getContext(), imagePath);//手机拍照的时候拍完的图片并没有广播相册有新增图片，需要发广播
                if (resultCode == Activity.RESULT_OK && file.exists()) {
                    normalizePath(imagePath);
                    ArrayList<String> picList = new ArrayList<String>();
                    picList.add(imagePath);
                    fullTextView.insertPictures(picList);
                    return handle;
                }
                // 拍照未成功时交给父类处理
            default:
                // Reached both for other request codes and by fall-through from a failed capture.
                handle = super.onActivityResult_2(requestCode, resultCode, data);
                break;
        }
        return handle;
    }

    /**
     * With a title or content, asks whether to save: confirm saves with state "0" and then
     * navigates back, while cancel deletes and exits inside showConfirmDialog. With nothing to
     * keep, it deletes drafts, disables the onStop save and exits.
     */
    private void handleBackClick(){
        if(isCanPreserve(fullTextView.getContentByJson())){
            showConfirmDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保存草浅
                    saveDraft("0");
                }
            });
        }else{
            deleteDrafts();
            draftSaved = true;
            saveOnStop = false;
            exitPending = !exitPending;
            CommunityLayout.instance.onBack();
        }
    }

    /**
     * 判断是否能保存草浅
     * 标题和内容都为空的时候不保存草浅
     * @param contentJson json数据
     */
    public boolean isCanPreserve(String contentJson) {
        if(contentJson.length()<=0 ){	return false;	}
        try {
            JSONObject object = new JSONObject(contentJson);
            if(object.has("title") && !TextUtils.isEmpty(object.getString("title"))){
                return true;
            }
            // If content is not a JSON array, getJSONArray throws and the method returns false.
            if(object.has("content") && object.getJSONArray("content").length() > 0){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only checks that both keys exist, not their values: {"title":"","content":[]} counts as
     * complete, while empty or unparsable input counts as missing.
     */
    private boolean isContentMissing(String contentJson) {
        if(contentJson.length()<=0 ){	return true;	}
        boolean result = true;
        try {
            JSONObject object = new JSONObject(contentJson);
            if(object.has("title") && object.has("content")){
                result = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true without closing when the save prompt is shown, so the back press is consumed.
     * Otherwise it deletes drafts unless an exit path already handled them, disables the onStop
     * save and lets the superclass go back.
     */
    @Override
    public boolean onBack() {
        Log.i("", "onBack()");
        // 关闭输入法
        Utils.hideKeyboard((Activity) getContext());
        boolean result = true;
        //判断是否保存草浅
        if(!exitPending && isCanPreserve(fullTextView.getContentByJson())) {
            showConfirmDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保存草浅
                    saveDraft("0");
                }
            });
        }else{
            // 代表不是保存返回
            if (!draftSaved) {
                draftSaved = false;
                // Reached when no save or discard path marked the draft as handled.
                deleteDrafts();
            }
            saveOnStop = false;
            result = super.onBack();
        }
        return result;
    }

    /**
     * Builds the draft on the calling thread and writes it in the background. The UI step then
     * marks the draft handled, disables the onStop save and toggles exitPending so the following
     * onBack skips the prompt.
     */
    private void saveDraft(final  String state){
        final DraftsInfo info = getPerserveInfo();
        info.state = state;
        pendingDraft = info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                setPerserveInfo(info);// 保存草稿
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // state为1表示发布，要刷新帖子列表
                        if ("1".equals(state)) {
                            // Only a publish ("1") triggers the thread-list refresh; a plain save
                            // ("0") navigates back instead.
                            Event.dispatch(EventId.RELEASE_ADD_THREAD_LIST);
                        }
                        draftSaved= true;
                        saveOnStop = false;
                        exitPending = !exitPending;
                        // publishing has closed the page already
                        if (!"1".equals(state)) {
                            CommunityLayout.instance.onBack();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Inserts when no row is known, otherwise updates; updateDraft gets info.id, which
     * getPerserveInfo copies from tagDraftsId.
     */
    private void setPerserveInfo(DraftsInfo info) {
        if (tagDraftsId == NO_VALUE) {
            DraftsDatabaseHelper.insertDraft(DraftsDatabaseHelper.DEFAULT_DB_DIR, info);
        } else {
            DraftsDatabaseHelper.updateDraft(info, DraftsDatabaseHelper.DEFAULT_DB_DIR);
        }
    }

    /**
     * Joins picture paths with ';' and drops the trailing one, so [a.jpg, b.jpg] becomes
     * "a.jpg;b.jpg". Content is the editor JSON, and the description is its first text.
     */
    private DraftsInfo getPerserveInfo() {
        // 对输入框的内容进行缓存
        // 保存草稿
        // 用';'隔开图片
        String files = "";
        if (fullTextView.getPictureList().size() > 0) {
            for (int i = 0; i < fullTextView.getPictureList().size(); i++) {
                files += fullTextView.getPictureList().get(i) + ";";
            }
            if (files.endsWith(";")) {
                files = files.substring(0, files.length() - 1);
            }
        }
        String content = "";
        String descripiton = "";
        if (!TextUtils.isEmpty(fullTextView.getContentByJson())) {
            content = fullTextView.getContentByJson();
            descripiton = CirclePageModel.getFirstText(fullTextView.getContentByJson());
        }

        //创建草浅对象
        String timestamp = "" + System.currentTimeMillis();
        // Milliseconds concatenated with a random double, e.g. "12345" + 0.5 gives "123450.5", so
        // every call yields a new tag.
        String tag = timestamp + Math.random();
        DraftsInfo info = new DraftsInfo();
        info.files = files;//文件键名
        info.circleId = "" + circleId;//圈子id
        info.userId = Configure.getUid();//用户ID
        info.content = content;//json格式内容
        info.description = descripiton;//描述
        // Carries the restored row id, or -1, which decides between insert and update in
        // setPerserveInfo.
        info.id = tagDraftsId;
        info.tag = tag;//唯一标示
        info.remark = "";
        info.memo = "";
        info.type = 0;
        info.extra = "";
        info.note = "";
        info.reserved = "";
        return info;
    }

    /**
     * Runs off the UI thread and only touches drafts with state "0". A known row is deleted by
     * tagId; otherwise every state "0" draft of the circle is deleted by its own tag.
     */
    private void deleteDrafts(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (tagDraftsId != NO_VALUE) {
                    //删除草浅
                    DraftsDatabaseHelper.deleteDraftsByTag(tagId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                } else {
                    ArrayList<DraftsInfo> listDraft = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR, circleId+"", "0");
                    if (listDraft != null && listDraft.size() > 0) {
                        for (DraftsInfo info : listDraft) {
                            DraftsDatabaseHelper.deleteDraftsByTag(info.tag, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 显示保存返回的dialog
     * @param context 上下文
     * @param message 内容
     * @param listener 确定保存按钮
     */
    private void showConfirmDialog(Context context, String title, String message, OnClickListener listener) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context, null);
        dialog.setBoldMessage(false);
        dialog.setConfirmMode(true);
        dialog.setMessage(title, message);
        dialog.setEnsureButton("", listener);
        dialog.setCancelButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 什么都不做，直接退出
                deleteDrafts();
                draftSaved = true;
                saveOnStop = false;
                exitPending = !exitPending;
                CommunityLayout.instance.onBack();
            }
        });
        dialog.show();
    }

    @Override
    public void onStop() {
        Log.i("", "onStop");
        // Autosaves only when no exit path has run and the stop was not caused by the camera or
        // the picker. The draft is built on the UI thread and written in the background.
        if (saveOnStop && !inPhotoFlow) {
            inPhotoFlow= false;
            // 对输入框的内容进行缓存
            final DraftsInfo info = getPerserveInfo();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setPerserveInfo(info);// 保存草稿
                }
            }).start();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.i("", "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        // Clears the picture-flow mark on return from the camera or picker, so later stops
        // autosave again.
        inPhotoFlow= false;
        Log.i("", "onStart");
        super.onStart();
    }

    @Override
    public void onClose() {
        fullTextView.dismissTopicGuide();
        // Drops queued UI steps from the background threads, such as loading a restored draft or
        // navigating back after a save, so they do not run after the page closes.
        uiHandler.removeCallbacksAndMessages(null);
        super.onClose();
    }
}

/*
 * Composes a circle post from text and pictures, restores the newest unpublished draft when the
 * page is built, keeps drafts in a local database and hands finished content to CirclePageModel
 * for publishing. Construction runs initView, setListeners and restoreDrafts in that order, and
 * database work runs on plain threads whose results come back through handler. tagDraftsId and
 * tagId name the draft row being edited. exited, exitHandled, autoSaveEnabled and
 * launchingExternal decide whether leaving prompts to save and whether onStop saves silently.
 * Publishing saves with state "1", removes state "0" drafts, closes the page and uploads; going
 * back offers to save with state "0" or to discard.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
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

import com.velrivex.common.TextPicView.FullTextBaseView;
import com.velrivex.common.TextPicView.FullTextListener;
import com.velrivex.common.TextPicView.FullTextView;
import com.velrivex.common.TextPicView.FullTextViewV7;
import com.velrivex.common.TextPicView.MixItem;
import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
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
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichTextPageV7 extends BasePage {
    /**
     * Request code that onActivityResult_2 matches to recognise the camera's result.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;//拍照
    /**
     * Sentinel for circleId and tagDraftsId; a tagDraftsId equal to it makes setPerserveInfo
     * insert a new row instead of updating one.
     */
    private static final int INVALID_VALUE = -1;
    /**
     * Limit handed to the picker and checked before opening the camera.
     */
    private final int maxPictureCount = 9; //最大图片选择数
    private FrameLayout actionBarLayout;
    private TextView titleView;
    private TextView publishButton;
    private TextView backButton;
    private FullTextBaseView contentView;//内容控件
    /**
     * Set by openCamera and read again in onActivityResult_2, so it must keep its value while the
     * camera activity runs.
     */
    private String photoPath;
    /**
     * The draft query in restoreDrafts reads this only after its 200 ms pause, so a value set
     * within that pause is the one queried.
     */
    private int circleId = INVALID_VALUE;
    /**
     * Flipped, not set, by each exit path; onBack shows the save prompt only while it is false.
     */
    private boolean exitHandled = false;
    /**
     * Created during construction, so posted runnables run on the constructing thread's looper;
     * restore and save results reach the views through it.
     */
    private Handler handler = new Handler();

    /**
     * Mirrors the content view's publish-ability; a publish click does nothing while it is false.
     */
    private boolean publishable = false;

    /**
     * Row id of the draft being edited, or INVALID_VALUE when none, which makes the next save
     * insert instead of update.
     */
    public int tagDraftsId = INVALID_VALUE;
    /**
     * tagKey of the draft being edited; deleteDrafts deletes by it whenever tagDraftsId is set.
     */
    public String tagId;
    /**
     * onStop saves silently only while this is true; every exit path clears it.
     */
    private boolean autoSaveEnabled = true;

    /**
     * Last record built by saveDraft; the publish click reads its topicList right after
     * saveDraft("1") sets it.
     */
    private CircleInfo.DraftsInfo draftsInfo;

    /**
     * Set once the page has chosen how to leave; onBack then skips its own deleteDrafts call.
     */
    private boolean exited = false;
    /**
     * True while the picker, camera or publish flow takes over, so onStop does not autosave;
     * onStart clears it.
     */
    private boolean launchingExternal = false;

    public RichTextPageV7(Context context) {
        super(context);
        loadPids(context);
    }

    public RichTextPageV7(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public RichTextPageV7(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    /**
     * Views must exist before listeners attach to contentView and before a restored draft is
     * loaded into it.
     */
    private void loadPids(Context context) {
        TongJi.addEvent(R.integer.圈子首页_圈子主页_发帖子页);
        initView(context);
        setListeners(context);
        restoreDrafts();
    }

    public void initView(Context context) {
        setBackgroundColor(0xffffffff);
        LinearLayout.LayoutParams fl2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        //主布局，根布局
        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        addView(main, fl2);

        //Action Bar
        actionBarLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar_for_release_thread, null);
        main.addView(actionBarLayout);

        titleView = (TextView) actionBarLayout.findViewById(R.id.action_bar_title);
        titleView.setText(R.string.circle_establish_topic);

        //publish button
        publishButton = (TextView) actionBarLayout.findViewById(R.id.action_bar_btn);
        // The 0x33 alpha gives a dimmed colour until content is publishable; the publish-able
        // listener switches to the opaque 0xff form.
        publishButton.setTextColor(0x3396a8d0);
        publishButton.setVisibility(VISIBLE);
        publishButton.setPadding(0, 0, Utils.dpToPx(20), 0);
        publishButton.setText(R.string.circle_release_mytopic);
        publishButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        publishButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        publishButton.setOnClickListener(clickListener);
        backButton = (TextView) actionBarLayout.findViewById(R.id.action_bar_back);
        backButton.setOnClickListener(clickListener);

        // Width -1 is MATCH_PARENT; the height of 1 pixel makes this a thin divider under the
        // action bar.
        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(-1, 1);
        View view = new View(context);
        view.setBackgroundColor(0xffdbdbdb);
        main.addView(view, line);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Brand is trimmed and upper-cased, so " vivo " becomes "VIVO" and matches; API 24, an
        // empty brand or a listed brand gets FullTextViewV7, anything else FullTextView, and both
        // are handled only through FullTextBaseView.
        String brand = android.os.Build.BRAND.trim().toUpperCase();
        if (android.os.Build.VERSION.SDK_INT == 24 || "".equals(brand) || "OPPO".equals(brand)
                || "SMARTISAN".equals(brand)
                || "LEECO".equals(brand)
                || "VIVO".equals(brand)) {
            contentView = new FullTextViewV7(context);
        } else {
            contentView = new FullTextView(context);
        }
        main.addView(contentView, lp);
    }

    /**
     * 恢复草稿
     */
    private void restoreDrafts() {
        // Reads drafts off the UI thread, then posts back to apply them; only drafts in state "0"
        // for this circle are considered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 200 ms before querying.
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // circleId goes in as a string, so an unset id queries circle "-1".
                final ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR,
                        "" + circleId, "0");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drafts != null && drafts.size() > 0) {
                            // The list's last entry is taken as the draft to restore.
                            final CircleInfo.DraftsInfo tDrafts = drafts.get(drafts.size() - 1);
                            // Both ids are recorded before any check, so later saves update this
                            // row and deleteDrafts removes it by tag.
                            tagDraftsId = tDrafts.id;
                            tagId = tDrafts.tagKey;
                            // A draft lacking either the title or content key is deleted and the
                            // ids reset, leaving the editor empty.
                            if (isIncompleteDraft(tDrafts.contentJson)) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DraftsDatabaseHelper.deleteDraftsByTag(tagId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                                        tagDraftsId = INVALID_VALUE;
                                        tagId = "";
                                    }
                                }).start();

                            } else if (isContentValid(tDrafts.contentJson)) {
                                // Content is loaded before the dialog appears, so keeping it only
                                // needs a dismiss, while discarding must clear the view.
                                contentView.setContentFromJson(tDrafts.contentJson);
                                if (tDrafts.id > INVALID_VALUE) {
                                    showRestoreDraftDialog(tDrafts);
                                }
                            } else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DraftsDatabaseHelper.deleteDraftsByTag(tagId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                                        tagDraftsId = INVALID_VALUE;
                                        tagId = "";
                                    }
                                }).start();
                                // Reached when the JSON fails to parse or a picture file in the
                                // draft no longer exists; the draft is deleted and a tip shown.
                                DialogUtils.showTipsDuration(getContext(), "",
                                        1);
                            }
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * 恢复草单提示框
     *
     * @param draft draft
     */
    private void showRestoreDraftDialog(final CircleInfo.DraftsInfo draft) {
        // Offers to keep or drop the draft already loaded into the editor.
        final CustomAlertDialog dialog = new CustomAlertDialog(getContext(), null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("", "是否编辑上次未发布的内容");
        dialog.setCancelButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the editor and deletes the draft by its tagKey, resetting tagDraftsId so
                // a later save inserts a fresh row; tagId is left as it was.
                contentView.clearContent();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DraftsDatabaseHelper.deleteDraftsByTag(draft.tagKey, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        tagDraftsId = INVALID_VALUE;
                    }
                }).start();
            }
        });
        dialog.setEnsureButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 判断内容是否有效（存在于文件系统）
     *
     * @param checkcontent contentJson
     * @return bool
     */
    private boolean isContentValid(String checkcontent) {
        // Returns true only for a non-empty JSON string whose every type 1 item names an existing
        // file; an item missing src, text or type throws and gives false. For example, a content
        // array holding {"src":"/a.jpg","text":"","type":1} with no /a.jpg on disk gives false.
        boolean result = false;
        if (checkcontent.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(checkcontent);
                if (jsonObject.has("content")) {
                    JSONArray array = jsonObject.getJSONArray("content");
                    MixItem item = null;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        item = new MixItem();
                        item.src = obj.getString("src");
                        item.text = obj.getString("text");
                        item.type = obj.getInt("type");
                        if (item.type == 1) {
                            File file = new File(item.src);
                            if (file == null || !file.exists()) {
                                return false;
                            }
                        }
                    }
                }
                // Also reached when the "content" key is absent, so such JSON counts as valid.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void setListeners(Context context) {
        // Bottom toolbar: photo opens the picker, camera goes through the permission request, and
        // the input button does nothing here.
        contentView.setOnBottomItemClickListener(new FullTextListener.OnBottomItemClickListener() {
            @Override
            public void onInputClick() {
            }

            @Override
            public void onPhotoClick() {
                CircleShenCeStat.trackEventRes(R.string.帖子发布_帖子发布页面_点击添加图片);
                pickPhotos();
            }

            @Override
            public void onCameraClick() {
                takePhotoWithPermission();
            }
        });

        // Recolours the publish button and records the flag the click handler checks.
        contentView.setOnPublishIsAbleListener(new FullTextListener.OnPublishIsAbleListener() {
            @Override
            public void onPublishAbleChanged(boolean isAble) {
                publishable = isAble;
                if (publishable) {
                    publishButton.setTextColor(0xff96a8d0);
                    publishable = true;
                } else {
                    publishButton.setTextColor(0x3396a8d0);
                    publishable = false;
                }
            }
        });
    }

    /**
     * With the camera granted, opens the camera only while fewer than maxPictureCount pictures are
     * present, otherwise shows a tip; a denial does nothing.
     */
    private void takePhotoWithPermission() {
        PermissionUtil.requestPermission(getContext(), Permission.CAMERA, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                if (contentView.getPictureList() == null || contentView.getPictureList().size() < maxPictureCount) {
                    CircleShenCeStat.trackEventRes(R.string.帖子发布_帖子发布页面_点击拍照);
                    openCamera();
                } else {
                    DialogUtils.showTips(getContext(),
                            "当前已选择了" + maxPictureCount + "张图片", 0, 0);
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            }
        });
    }

    /**
     * launchingExternal is set first, so the onStop caused by the picker covering the page does
     * not autosave.
     */
    private void pickPhotos() {
        launchingExternal = true;
        final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.loadPage(1280021111, getContext());
        picker.setChooseMaxNumber(maxPictureCount);
        picker.setQuitWithoutDialog(true);//退出不提示
        picker.setImageLimit(true);//是否限制图片数量
        picker.setMode(1, false);//选择图片
        picker.setDoBackListener(contentView.getPictureList(), false,null);
        picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {

            }
        });
        picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] paths) {
                // The picker is closed before any check, so every outcome returns to this page.
                CommunityLayout.main.closePopupPage(picker);
                if (paths == null || paths.length == 0) {
                    DialogUtils.showTips(getContext(), "", 0, 0);
                    return;
                }
                // Only the first chosen path is checked for existence and non-zero size; the rest
                // go to addPictures unchecked.
                File file = new File(paths[0]);

                if (!file.exists() || file.length() == 0) {
                    DialogUtils.showTips(getContext(), "无法加载此图！", 0, 0);

                    return;
                } else {
                    addPictures(paths);
                }
            }
        });
        CommunityLayout.main.popupPage(picker, 3);
    }

    /**
     * 使用默认选择器专用方法
     *
     * @param paths 选择的图片
     */
    private void addPictures(String[] paths) {
        // Compares chosen paths with existing pictures index by index and keeps a path only where
        // it differs from the picture at that index or lies past the end. Example: existing [a,b]
        // and chosen [a,b,c] insert [c]; chosen [b,c] insert both.
        ArrayList<String> list_select = new ArrayList<String>();
        ArrayList<String> textImageAttachList = contentView.getPictureList();
        if (textImageAttachList != null && textImageAttachList.size() > 0) {
            for (int i = 0; i < paths.length; i++) {
                if (textImageAttachList.size() > i) {
                    if (!textImageAttachList.get(i).equals(paths[i])) {
                        list_select.add(paths[i]);
                    }
                } else {
                    list_select.add(paths[i]);
                }
            }
        } else {
            for (int j = 0; j < paths.length; j++) {
                list_select.add(paths[j]);
            }
        }
        contentView.insertPictures(list_select);
    }

    private String passThrough(String filePath) {
        String retStr = new String();
        return filePath;
    }

    /**
     * Makes the photo directory if needed, builds photoPath from a formatted timestamp and asks
     * the camera to write there; getContext() must be an Activity or the cast fails.
     */
    private void openCamera() {
        launchingExternal = true;
        File appDir = new File(Utils.getSdcardPath() + Constant.PHOTO_DIR);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = new SimpleDateFormat("", Locale.CHINA).format(new Date());
        photoPath = appDir + File.separator + fileName + ".jpg";
        File file = new File(photoPath);
        // Deleting any old file here means the existence check in onActivityResult_2 only passes
        // if the camera wrote a new one.
        if (file.exists()) {
            file.delete();
        }
        Uri imageUri = null;
        imageUri = Uri.fromFile(file);
        Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        intentCamera.putExtra("orientation", 0);
        intentCamera.putExtra("output", imageUri);
        ((Activity) getContext()).startActivityForResult(intentCamera, REQUEST_TAKE_PHOTO);
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        boolean result = true;
        if (requestCode == REQUEST_TAKE_PHOTO) {
            File file = new File(photoPath);
            Utils.scanFile(getContext(), photoPath);
            if (resultCode == Activity.RESULT_OK && file.exists()) {
                passThrough(photoPath);
                ArrayList<String> list = new ArrayList<String>();
                list.add(photoPath);
                contentView.insertPictures(list);
                return result;
            }
        }
        result = super.onActivityResult_2(requestCode, resultCode, data);
        return result;
    }

    /**
     * Back and publish share this listener and are told apart by view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                onBackClick();
            } else if (v == publishButton) {
                if (publishable) {
                    Utils.hideInput((Activity) getContext());
                    TongJi.addEvent(R.integer.帖子发布_点击发布);
                    CircleShenCeStat.trackEventRes(R.string.帖子发布_帖子发布页面_点击发布);
                    // Each local picture path fills both photoUrl and response of an upload entry.
                    AliyunUploadManager.MultiUploadData data = new AliyunUploadManager.MultiUploadData();
                    data.photos = new ArrayList<>();
                    if (contentView.getPictureList() != null && contentView.getPictureList().size() > 0) {
                        for (int i = 0; i < contentView.getPictureList().size(); i++) {
                            PageDataInfo.AliyunUploadPhotoResultInfo info = new PageDataInfo.AliyunUploadPhotoResultInfo();
                            info.photoUrl = contentView.getPictureList().get(i);
                            info.response = contentView.getPictureList().get(i);
                            data.photos.add(info);//添加待上传的本地图片
                        }
                    }
                    // Set before the page closes, so the following onStop does not autosave over
                    // the published draft.
                    launchingExternal = true;
                    // saveDraft builds and stores draftsInfo synchronously before starting its
                    // thread, so draftsInfo is non-null on the next lines; with state "1" its
                    // posted callback dispatches RELEASE_ADD_THREAD_LIST and skips navigating
                    // back.
                    saveDraft("1");
                    // Runs on its own thread, with no fixed order against saveDraft's thread.
                    deleteDrafts();
                    // The saved topics are replaced with the editor's current topic list before
                    // handing over.
                    draftsInfo.topicList.clear();
                    draftsInfo.topicList.addAll(contentView.getTopicList());
                    CommunityLayout.main.closePopupPage(RichTextPageV7.this);
                    CirclePageModel.publishDraft(getContext(), draftsInfo, data);
                }

            }
        }
    };

    /**
     * Content worth keeping prompts to save: confirm saves with state "0" and leaves from
     * saveDraft's callback, cancel discards through showConfirmDialog. Otherwise drafts are
     * deleted and the page leaves at once.
     */
    private void onBackClick() {
        boolean canPreserve = isCanPreserve(contentView.getContentByJson());
        if (canPreserve) {
            showConfirmDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDraft("0");
                }
            });
        } else {
            deleteDrafts();
            exited = true;
            autoSaveEnabled = false;
            // From its initial false, this flip makes a later onBack on this page skip the save
            // prompt.
            exitHandled = !exitHandled;
            CommunityLayout.main.onBack();
        }
    }

    /**
     * 检查内容是否可以保存（以是否有标题或内容做依据）
     *
     * @param contentJson json
     * @return isSaved
     */
    public boolean isCanPreserve(String contentJson) {
        boolean result = false;
        if (contentJson.length() > 0) {

            try {
                JSONObject jsonObject = new JSONObject(contentJson);
                boolean hasTitle = false;
                if (jsonObject.has("title") && !TextUtils.isEmpty(jsonObject.getString("title"))) {
                    hasTitle = true;
                }
                boolean hasContent = false;
                if (jsonObject.has("content") && jsonObject.getJSONArray("content").length() > 0) {
                    hasContent = true;
                }
                if (hasTitle || hasContent) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }

        }
        return result;
    }

    /**
     * 依据内容空判断是否未完成草单
     *
     * @param contentJson json
     * @return isIncomplete
     */
    private boolean isIncompleteDraft(String contentJson) {
        boolean result = true;
        if (contentJson.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(contentJson);
                if (jsonObject.has("title") && jsonObject.has("content")) {
                    result = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean onBack() {
        Log.i("", "onBack()");
        Utils.hideInput((Activity) getContext());
        boolean result = true;
        boolean canPreserve = isCanPreserve(contentView.getContentByJson());
        if (!exitHandled && canPreserve) {
            showConfirmDialog(getContext(), "", "是否保存草稿", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDraft("0");
                }
            });
        } else {
            if (!exited) {
                exited = false;
                deleteDrafts();
            }
            autoSaveEnabled = false;
            result = super.onBack();
        }
        return result;
    }

    /**
     * Builds the record on the calling thread, writes it on a background thread, then on the
     * handler's thread marks the page exited and, for state "0" only, navigates back.
     */
    private void saveDraft(final String publishStatus) {
        final CircleInfo.DraftsInfo info = getPerserveInfo();
        info.publishState = publishStatus;
        draftsInfo = info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                setPerserveInfo(info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("1".equals(publishStatus)) {
                            Event.dispatch(EventId.RELEASE_ADD_THREAD_LIST);
                        }

                        exited = true;
                        autoSaveEnabled = false;
                        exitHandled = !exitHandled;
                        // publishing has closed the page already
                        if (!"1".equals(publishStatus)) {
                            CommunityLayout.main.onBack();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * A set tagDraftsId updates that row, otherwise a new row is inserted.
     */
    private void setPerserveInfo(CircleInfo.DraftsInfo info) {
        if (tagDraftsId != INVALID_VALUE) {
            DraftsDatabaseHelper.updateDraft(info, DraftsDatabaseHelper.DEFAULT_DB_DIR);
        } else {
            DraftsDatabaseHelper.insertDraft(DraftsDatabaseHelper.DEFAULT_DB_DIR, info);
        }
    }

    /**
     * Picture paths are joined with ";" and the trailing separator dropped, so [a.jpg, b.jpg]
     * becomes "a.jpg;b.jpg"; contentText is the first text taken from the content JSON.
     */
    private CircleInfo.DraftsInfo getPerserveInfo() {
        String imageListStr = "";
        if (contentView.getPictureList().size() > 0) {
            for (int i = 0; i < contentView.getPictureList().size(); i++) {
                imageListStr += contentView.getPictureList().get(i) + ";";
            }
            if (imageListStr.endsWith(";")) {
                imageListStr = imageListStr.substring(0, imageListStr.length() - 1);
            }
        }
        String contentJson = "";
        String contentText = "";
        if (!TextUtils.isEmpty(contentView.getContentByJson())) {
            contentJson = contentView.getContentByJson();
            contentText = CirclePageModel.getFirstText(contentView.getContentByJson());
        }

        // Current milliseconds followed by a random double, so each call yields a new key.
        String tagKey = System.currentTimeMillis() + "";
        tagKey += Math.random() + "";

        CircleInfo.DraftsInfo info = new CircleInfo.DraftsInfo();
        info.imagePaths = imageListStr;
        info.circleId = this.circleId + "";
        info.userId = Configure.getUid();
        info.contentJson = contentJson;
        info.contentText = contentText;
        // Carries tagDraftsId so an update targets the row being edited.
        info.id = tagDraftsId;
        info.tagKey = tagKey;
        info.extendsData = "";
        info.errorCode = "";
        info.uploadState = 0;
        info.htmls = "";
        info.portfolioUrl = "";
        info.errorMsg = "";
        return info;
    }

    /**
     * With a known draft, deletes only that one by tagId; otherwise deletes every state "0" draft
     * of this circle.
     */
    private void deleteDrafts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (tagDraftsId != INVALID_VALUE) {
                    DraftsDatabaseHelper.deleteDraftsByTag(tagId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                } else {
                    ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByCircleAndState(DraftsDatabaseHelper.DEFAULT_DB_DIR,
                            "" + circleId, "0");
                    if (drafts != null && drafts.size() > 0) {
                        for (CircleInfo.DraftsInfo info : drafts) {
                            DraftsDatabaseHelper.deleteDraftsByTag(info.tagKey, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Confirm runs the caller's listener; cancel discards drafts and leaves, flipping exitHandled
     * so the resulting onBack does not prompt again.
     */
    private void showConfirmDialog(Context context, String title, String input,
                                   View.OnClickListener confirmListener) {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context, null);
        customAlertDialog.setCanceledOnTouchOutside(false);
        customAlertDialog.setCanceledOnTouchOutside(true);
        customAlertDialog.setMessage(title, input);
        customAlertDialog.setEnsureButton("", confirmListener);

        customAlertDialog.setCancelButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertDialog.dismiss();
                deleteDrafts();
                exited = true;
                autoSaveEnabled = false;
                exitHandled = !exitHandled;
                CommunityLayout.main.onBack();
            }
        });
        customAlertDialog.show();
    }

    @Override
    public void onStop() {
        Log.i("", "onStop");
        if (autoSaveEnabled && !launchingExternal) {
            launchingExternal = false;
            final CircleInfo.DraftsInfo info = getPerserveInfo();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setPerserveInfo(info);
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
        launchingExternal = false;
        Log.i("", "onStart");
        super.onStart();
    }

    @Override
    public void onClose() {
        contentView.dismissTopicGuide();
        handler.removeCallbacksAndMessages(null);
        super.onClose();
    }
}

/*
 * Builds the first screen of circle creation and collects what the next page needs: name, avatar,
 * optional header background and description. The layout is built in code, then listeners are
 * attached to the views it created. Each name edit clears the availability state and starts a
 * server check on a worker thread. Only a reply that the name is free, for the text still in the
 * field, enables "next". Avatar and background images go through the same chain: a source menu or
 * album picker, the clip page, then an upload whose returned URL is stored. The next page receives
 * these URLs and closes this page when creation finishes.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CircleEstablishV120 extends BasePage {
    /**
     * These mirror the framework values of ViewGroup.LayoutParams.MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2), so they can be passed straight to any LayoutParams constructor here.
     */
    private static final int MATCH_PARENT = -1;
    private static final int WRAP_CONTENT = -2;
    /**
     * These codes double as the image "source" carried through the menu, picker, clip page and
     * upload. Value 1 is used by the avatar controls and ends in coverUrl. Value 2 is used by the
     * background row and ends in backgroundUrl.
     */
    private static final int REQUEST_CODE_COVER_CAMERA = 1;
    private static final int REQUEST_CODE_COVER_ALBUM = 2;

    private LinearLayout nameRow;
    private ImageView uploadIcon;
    private CircleEstabListEditText descriptionEdit;
    private LinearLayout backgroundRow;
    private ImageView nameStatusIcon;
    private RoundedImageView coverPreview;
    private LinearLayout coverLayout;
    private EditText nameEdit;
    private TextView coverHint;
    private LinearLayout tipRow;
    private TextView tipText;
    private ImageView tipIcon;
    private Button nextButton;
    private String coverUrl;
    private String backgroundUrl;
    /**
     * Starts true and is reset to true on every edit. It becomes false only when the server
     * reports the current name as free, and the next-button handler refuses to continue while it
     * is true.
     */
    private boolean nameExists = true;
    /**
     * Reset to true on each edit and cleared for an empty or over-long name. A "free" reply
     * enables the button only while this is still true.
     */
    private boolean nameLengthValid = true;
    /**
     * Holds the most recent image path from the source menu or from launchCamera.
     * onActivityResult_2 reads it back, because the camera writes to that file rather than
     * returning a path.
     */
    private String imagePath;
    private ProgressDialog progressDialog;
    /**
     * Created in the constructor, so it posts to the thread that builds the view. The upload and
     * name-check worker threads use it to apply their results on that thread.
     */
    private Handler mainHandler = new Handler();
    private RelativeLayout headerLayout;
    private ImageView backgroundImage;
    private ImageView coverImage;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    /**
     * Lets onBack tell a first back press, which asks for confirmation, from the one that follows
     * a confirmed exit.
     */
    private boolean exitConfirmed = false;
    private boolean isPublic = false;
    /**
     * Blurred snapshot of this page used as the source menu's backdrop, cached so repeated menu
     * openings do not blur the view again.
     */
    private Bitmap publishBackground = null;

    public CircleEstablishV120(Context context) {
        super(context);
        init(context);
    }

    public CircleEstablishV120(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleEstablishV120(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * initView must run first: initListener attaches to nameEdit, descriptionEdit, nextButton and
     * other fields that only exist after the layout is built.
     */
    private void init(Context context) {
        initView(context);
        initListener(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xFFFFFFFF);
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        // One dialog serves both the image upload and the name check. Each worker result dismisses
        // it before touching any other view.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍后.....");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        root.setLayoutParams(rootParams);
        addView(root);

        FrameLayout title = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.create_circle_actionbar, null);
        TextView cancel = (TextView) title.findViewById(R.id.create_circle_cancle);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        root.addView(title);

        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                MATCH_PARENT, 0);
        // Zero height with weight 1 makes the scroll view take whatever height the title bar
        // leaves, so the form scrolls instead of pushing the bar off screen.
        scrollParams.weight = 1;
        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(scrollParams);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(contentParams);
        scrollView.addView(contentLayout);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                MATCH_PARENT, Utils.scaleWidthPx(475));
        headerLayout = new RelativeLayout(context);
        contentLayout.addView(headerLayout, headerLayoutParams);
        RelativeLayout.LayoutParams bgImageParams = new RelativeLayout.LayoutParams(
                MATCH_PARENT, Utils.scaleWidthPx(384));
        backgroundImage = new ImageView(context);
        backgroundImage.setImageResource(R.drawable.circle_icon);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerLayout.addView(backgroundImage, bgImageParams);
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
                MATCH_PARENT, Utils.scaleWidthPx(384));
        ImageView mask = new ImageView(context);
        // Semi-transparent black overlay (alpha 0x80) over the background image so the white-state
        // "圈子封面" row stays readable on any picture.
        mask.setBackgroundColor(0x80000000);
        headerLayout.addView(mask, maskParams);
        backgroundRow = new LinearLayout(context);
        backgroundRow.setOrientation(LinearLayout.HORIZONTAL);
        backgroundRow.setPadding(Utils.scaleDp(20), Utils.scaleDp(20), Utils.scaleDp(20), Utils.scaleDp(20));
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rowParams.topMargin = Utils.scaleDp(140);
        rowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerLayout.addView(backgroundRow, rowParams);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ivParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView bgIcon = new ImageView(context);
        bgIcon.setImageResource(R.drawable.create_circle_icon_selector);
        backgroundRow.addView(bgIcon, ivParams);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        tvParams.leftMargin = Utils.scaleDp(16);
        TextView bgText = new TextView(context);
        bgText.setText("圈子封面");
        bgText.setTextColor(getResources().getColorStateList(R.color.circle_infomation_modify));
        bgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        backgroundRow.addView(bgText, tvParams);
        // The avatar container stacks three children: the placeholder column (coverLayout), the
        // uploaded image (coverImage) on top of it at the same 136 size, and the upload badge in
        // the bottom-right corner.
        RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(Utils.scaleDp(188), Utils.scaleDp(156));
        coverLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        coverLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        coverLayoutParams.bottomMargin = Utils.scaleDp(14);
        FrameLayout coverContainer = new FrameLayout(context);
        headerLayout.addView(coverContainer, coverLayoutParams);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(Utils.scaleDp(136), Utils.scaleDp(136));
        logoParams.gravity = Gravity.CENTER_HORIZONTAL;
        coverLayout = new LinearLayout(context);
        coverLayout.setBackgroundResource(R.drawable.circle_cover_bg);
        coverLayout.setOrientation(LinearLayout.VERTICAL);
        coverContainer.addView(coverLayout, logoParams);
        LinearLayout.LayoutParams ivCoverParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ivCoverParams.gravity = Gravity.CENTER_HORIZONTAL;
        ivCoverParams.topMargin = Utils.scaleDp(14);
        coverPreview = new RoundedImageView(context);
        coverPreview.setImageResource(R.drawable.circle_create_cover_pre);
        coverPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverLayout.addView(coverPreview, ivCoverParams);
        LinearLayout.LayoutParams coverHintParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        coverHintParams.gravity = Gravity.CENTER_HORIZONTAL;
        coverHintParams.topMargin = Utils.scaleDp(10);
        coverHint = new TextView(context);
        coverHint.setTextColor(0xFF999999);
        coverHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        coverHint.setText("圈子头像");
        coverLayout.addView(coverHint, coverHintParams);
        FrameLayout.LayoutParams coverImageParams = new FrameLayout.LayoutParams(Utils.scaleDp(136), Utils.scaleDp(136));
        coverImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        // coverImage has no image until an avatar upload succeeds, so the placeholder beneath
        // shows through until then.
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setPadding(Utils.scaleDp(4), Utils.scaleDp(4), Utils.scaleDp(4), Utils.scaleDp(4));
        coverContainer.addView(coverImage, coverImageParams);
        FrameLayout.LayoutParams uploadParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        uploadParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        uploadIcon = new ImageView(context);
        uploadIcon.setImageResource(R.drawable.circle_upload_icon_selector);
        // Hidden until an avatar has been uploaded. uploadCoverImage then shows it as a second way
        // to replace the avatar.
        uploadIcon.setVisibility(INVISIBLE);
        coverContainer.addView(uploadIcon, uploadParams);
        LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        formLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout formLayout = new LinearLayout(context);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setLayoutParams(formLayoutParams);
        contentLayout.addView(formLayout);
        nameRow = new LinearLayout(context);
        LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nameRowParams.setMargins(Utils.scaleDp(50), Utils.scaleDp(44), Utils.scaleDp(30), Utils.scaleDp(6));
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        nameRow.setGravity(Gravity.CENTER_VERTICAL);
        formLayout.addView(nameRow, nameRowParams);
        LinearLayout.LayoutParams nameEditParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        nameEditParams.weight = 1;
        nameEdit = new EditText(context);
        nameEdit.setBackgroundColor(0xFFFFFFFF);
        nameEdit.setSingleLine();
        nameEdit.setHint("输入圈子名称");
        nameEdit.setHintTextColor(0xFFC1C1C1);
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameEdit.setPadding(0, Utils.scaleDp(5), 0, Utils.scaleDp(5));
        // Caps the raw text at 15 characters. The length checks in the text watcher and the
        // 15-character toast work against this same bound.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nameRow.addView(nameEdit, nameEditParams);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        statusParams.rightMargin = Utils.scaleDp(30);
        // No image is set here. checkCircleName sets the "usable" image and shows the icon when
        // the name is free.
        nameStatusIcon = new ImageView(context);
        nameRow.addView(nameStatusIcon, statusParams);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
        lineParams.setMargins(Utils.scaleDp(30), 0, Utils.scaleDp(30), 0);
        View divider = new View(context);
        divider.setBackgroundColor(0xFFD6D6D6);
        formLayout.addView(divider, lineParams);
        tipRow = new LinearLayout(context);
        LinearLayout.LayoutParams tipRowParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        tipRowParams.setMargins(Utils.scaleDp(50), Utils.scaleDp(10), Utils.scaleDp(30), 0);
        tipRow.setOrientation(LinearLayout.HORIZONTAL);
        tipRow.setLayoutParams(tipRowParams);
        formLayout.addView(tipRow);
        tipIcon = new ImageView(context);
        LinearLayout.LayoutParams tipIconParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        tipIconParams.gravity = Gravity.CENTER_VERTICAL;
        tipIconParams.rightMargin = Utils.scaleDp(4);
        tipIcon.setImageResource(R.drawable.circle_create_input_tis);
        tipRow.addView(tipIcon, tipIconParams);
        tipText = new TextView(context);
        LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        tipText.setTextColor(0xFF999999);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tipText.setText("每天只能创建一个圈子，最多可创建5个圈子");
        tipRow.addView(tipText, tipTextParams);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleWidthPx(200));
        descParams.gravity = Gravity.CENTER_HORIZONTAL;
        descParams.setMargins(Utils.scaleDp(30), Utils.scaleDp(55), Utils.scaleDp(30), 0);
        // The description field is inflated from a layout so its type is CircleEstabListEditText.
        // The cast fails at runtime if that layout's root is any other view type.
        descriptionEdit = (CircleEstabListEditText) LayoutInflater.from(context).inflate(R.layout.circle_descri_edittext_layout, null);
        formLayout.addView(descriptionEdit, descParams);
        nextButton = new Button(context);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(96));
        nextParams.gravity = Gravity.CENTER_HORIZONTAL;
        nextParams.setMargins(Utils.scaleDp(30), Utils.scaleDp(50), Utils.scaleDp(30), Utils.scaleDp(62));
        nextButton.setTextColor(0xFFE0E0E0);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nextButton.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
        nextButton.setText("下一步");
        // The button starts disabled and looks disabled. Only a "free" reply in checkCircleName
        // enables it, and every later edit disables it again until a new reply arrives.
        nextButton.setClickable(false);
        formLayout.addView(nextButton, nextParams);
        // The scroll view is added to root after the title, so it sits below the bar in the
        // vertical layout.
        root.addView(scrollView);
        nameEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key listener runs before the EditText applies the key, so this sees the text
                // as it was before the delete. It disables the button when the field is already
                // empty or only spaces.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    String input = nameEdit.getText().toString().trim();
                    if (input.length() <= 0) {
                        nameStatusIcon.setVisibility(View.GONE);
                        nextButton.setClickable(false);
                        nextButton.setTextColor(0xFFE0E0E0);
                        nextButton.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                    }
                }
                // Returning false leaves the delete key unconsumed, so the EditText still removes
                // the character.
                return false;
            }
        });
    }

    private void initListener(Context context) {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipIcon.setImageResource(R.drawable.circle_create_input_tis);
                tipText.setTextColor(0xFFB1B1B1);
                tipText.setText("每天只能创建一个圈子，最多可创建5个圈子");
                // The trimmed length decides the branch, but the untrimmed text is what gets
                // checked. For example, " abc" has length 3 and is sent to the server as " abc".
                int len = s.toString().trim().length();
                nameLengthValid = true;
                // Both flags are reset so that a reply to an earlier name cannot leave the button
                // enabled. The availability of the new text is unknown until checkCircleName
                // answers.
                nameExists = true;
                if (len == 0) {
                    nameLengthValid = false;
                    nameStatusIcon.setVisibility(View.GONE);
                    nextButton.setClickable(false);
                    nextButton.setTextColor(0xFFE0E0E0);
                    nextButton.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                }
                // Every edit that leaves 1 to 15 non-space characters starts a new server check. A
                // check whose reply arrives after further typing is discarded in checkCircleName.
                if (len <= 15 && len > 0) {
                    checkCircleName(s.toString());
                } else if (len > 15) {
                    nameLengthValid = false;
                    nameStatusIcon.setVisibility(View.GONE);
                    nextButton.setClickable(false);
                    nextButton.setTextColor(0xFFE0E0E0);
                    nextButton.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This is the text before the change. If it was empty or only spaces, the button
                // is disabled before the new input is judged.
                if (s.toString().trim().length() == 0) {
                    nameStatusIcon.setVisibility(View.GONE);
                    nextButton.setClickable(false);
                    nextButton.setTextColor(0xFFE0E0E0);
                    nextButton.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw length is used, so the toast appears once the field reaches the
                // 15-character cap. It appears again on any later edit that leaves the text at 15.
                if (nameEdit.getText().toString().length() >= 15) {
                    DialogUtils.showTipsDuration(context, "字数不能超过15个字", Toast.LENGTH_SHORT);
                }
            }
        });
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns once the description reaches 60 characters. Nothing in this page
                // trims the text, so any actual limit must come from the inflated field itself.
                if (descriptionEdit.getText().toString().length() >= 60) {
                    DialogUtils.showTipsDuration(context, "字数不能超过60个字", Toast.LENGTH_SHORT);
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three conditions must all hold to continue: a non-blank name, an uploaded avatar
                // URL, and a server reply that the name is free. A missing avatar is the only case
                // that shows a message.
                String name = nameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    if (TextUtils.isEmpty(coverUrl)) {
                        DialogUtils.showTips(getContext(), "请上传圈子头像!", 0, 0);
                    } else {
                        String desc = descriptionEdit.getText().toString();
                        Utils.hideKeyboardContext(context);
                        if (!nameExists) {
                            TongJi.addCount(R.integer.圈子首页_创建圈子_下一步_填写完圈子封面和圈子名称);
                            CircleShenCeStat.trackEventRes(R.string.创建圈子_填写圈子资料页面_点击下一步);
                            IPage choosePage = PageLoader.loadPage(1280087, getContext());
                            CommunityLayout.instance.openPage(choosePage, true);
                            // The page must be open before these reflective calls. backgroundUrl
                            // is null when no background was uploaded, and isPublic is passed as
                            // held in its field.
                            choosePage.callMethod("setData", name, coverUrl, isPublic, backgroundUrl, desc);
                            // When the next page reports that creation finished, this page closes
                            // itself, so the user returns past the form rather than to it.
                            choosePage.callMethod("setOnCreateCircleCompleteListener", new CircleEstablishChooseTagPage.OnCreateCircleCompleteListener() {
                                @Override
                                public void onCircleCreateComplete() {
                                    CommunityLayout.instance.closePage(CircleEstablishV120.this);
                                }
                            });
                        }
                    }
                }
            }
        });
        coverLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 drives the whole chain for the avatar: plain clip, then upload into
                // coverImage and coverUrl.
                openImageSourceMenu(REQUEST_CODE_COVER_CAMERA);
            }
        });
        uploadIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageSourceMenu(REQUEST_CODE_COVER_CAMERA);
            }
        });
        backgroundRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 drives the chain for the header background: clip at the screen's short
                // side by 384 scaled units, then upload into backgroundImage and backgroundUrl.
                openImageSourceMenu(REQUEST_CODE_COVER_ALBUM);
            }
        });
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard((Activity) getContext());
            }
        });
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The branch is empty and the listener returns false, so the touch is never
                // consumed and the scroll view scrolls as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard before taking the blurred snapshot. The menu then routes either to
     * pickFromAlbum or straight to the clip page, and `source` is carried through so the final
     * upload knows which image it sets.
     */
    private void openImageSourceMenu(final int source) {
        Utils.hideKeyboardContext(getContext());
        final PublishEntryPageV2 selectPage = (PublishEntryPageV2) PageLoader.loadPage(1280010004, getContext());
        selectPage.setPublishType(2);
        // The snapshot is taken only when there is none or it was recycled. Later menus reuse the
        // same bitmap even if the page has since changed.
        if (publishBackground == null || publishBackground.isRecycled()) {
            publishBackground = Utils.getViewBlurBitmap(this, 0xdbffffff);
        }
        selectPage.setGaoSiBgk(publishBackground);
        selectPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
            @Override
            public void onPhotosClick() {
                // The picker is opened before the menu is closed, so the album page replaces the
                // menu on screen.
                pickFromAlbum(source);
                CommunityLayout.instance.closePage(selectPage);
            }
        });
        selectPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
            @Override
            public void onResult(String path) {
                // An empty or null path is ignored and the menu stays open. A non-empty path is
                // kept in imagePath and sent to the clip page directly.
                if (!TextUtils.isEmpty(path)) {
                    imagePath = path;
                    openClipPage(imagePath, source);
                    CommunityLayout.instance.closePage(selectPage);
                }
            }
        });
        CommunityLayout.instance.openPage(selectPage, 5);
    }

    /**
     * Prepares a fresh file under the external temp image folder and asks a camera app to write
     * into it. The result comes back through onActivityResult_2 with the same code as `source`.
     */
    private void launchCamera(final int source) {
        File folder = new File(Utils.getExternalStoragePath() + Constant.TEMP_IMAGE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String time = formatter.format(new Date());
        // The name is a 14-digit local timestamp plus ".img". Two captures within the same second
        // produce the same path, and the existing-file deletion below clears the older one.
        imagePath = folder + File.separator + time + ".img";
        File outputFile = new File(imagePath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        final Uri uri = Uri.fromFile(outputFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The request code equals the source, which is how onActivityResult_2 knows whether the
        // picture was for the avatar or the background. Any other source starts no activity.
        if (source == REQUEST_CODE_COVER_CAMERA) {
            ((Activity) getContext()).startActivityForResult(cameraIntent, REQUEST_CODE_COVER_CAMERA);
        } else if (source == REQUEST_CODE_COVER_ALBUM) {
            ((Activity) getContext()).startActivityForResult(cameraIntent, REQUEST_CODE_COVER_ALBUM);
        }
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Both codes take the same path: on RESULT_OK the file named in imagePath goes to the clip
        // page. The intent data is ignored because the camera wrote to that file.
        if (requestCode == REQUEST_CODE_COVER_CAMERA) {
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(imagePath)) {
                openClipPage(imagePath, REQUEST_CODE_COVER_CAMERA);
            }
        } else if (requestCode == REQUEST_CODE_COVER_ALBUM) {
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(imagePath)) {
                openClipPage(imagePath, REQUEST_CODE_COVER_ALBUM);
            }
        }

        // True is returned for every request code, including ones this page never started and
        // cancelled results.
        return true;
    }

    private void pickFromAlbum(final int source) {
        // The picker is opened in mode 0. Only the first chosen image is used.
        final MPhotoPickerPage selectPage = (MPhotoPickerPage) PageLoader.loadPage(1280021111, getContext());
        selectPage.setMode(0);
        selectPage.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
            }
        });
        selectPage.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] images) {
                // The picker closes before the result is checked, so it also closes when the
                // selection was empty.
                CommunityLayout.instance.closePage(selectPage);
                if (images == null || images.length == 0) {
                    DialogUtils.showTips(getContext(), "选图异常!", 0, 0);
                    return;
                }
                File file = new File(images[0]);
                // Rejects a path that is missing or zero bytes long before it reaches the clip
                // page, and shows a message instead.
                if (file.exists() && file.length() != 0) {
                    openClipPage(images[0], source);
                } else {
                    DialogUtils.showTips(getContext(), "无法加载此图!", 0, 0);
                }
            }
        });
        CommunityLayout.instance.openPage(selectPage, 3);
    }

    private void openClipPage(String path, int source) {
        try {
            IPage clipPage = PageLoader.loadPage(1280186, getContext());
            clipPage.callMethod("hideModeIcon");
            // Source 1 passes only the path. Source 2 also passes a target size: the screen's
            // short side by 384 scaled units, the same height as backgroundImage.
            if (source == 1) {
                clipPage.callMethod("setData", path);
            } else if (source == 2) {
                clipPage.callMethod("setData", path, Utils.getShortSide(), Utils.scaleDp(384));
            }
            clipPage.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
                @Override
                public void onClipComplete(String out, int show_w, int show_h) {
                    // The clipped output file, not the original image, is what gets uploaded and
                    // later decoded for display.
                    uploadCoverImage(out, source);
                }
            });
            CommunityLayout.instance.openPage(clipPage, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the upload on a new thread and returns at once. The result is applied through
     * mainHandler, so the view changes below happen on the main thread.
     */
    private void uploadCoverImage(final String path, final int type) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PageDataInfo.AliyunUploadPhotoResultInfo info = AliyunUploadManager.uploadPhoto(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A null reply or a non-zero code only dismisses the dialog. The previous
                        // image and URL stay, and the user sees no message.
                        if (info != null && info.code == 0) {
                            if (type == 1) {
                                if (path != null) {
                                    // Decodes the local clipped file for display rather than
                                    // downloading from the returned URL, so the preview appears
                                    // without another network request.
                                    Bitmap bitmap = MyBitmapFactoryV2.decodeBitmap(getContext(), path, 0, -1.0F, -1, -1);
                                    coverImage.setImageBitmap(bitmap);
                                    // Clearing the placeholder image and hint leaves only the
                                    // uploaded avatar visible in the container.
                                    coverPreview.setImageBitmap(null);
                                    coverHint.setText("");
                                    uploadIcon.setVisibility(VISIBLE);
                                }
                                // coverUrl is set only after a successful upload. The next-button
                                // handler checks this field before continuing.
                                coverUrl = info.url;
                            } else if (type == 2) {
                                if (path != null) {
                                    Bitmap bitmap = MyBitmapFactoryV2.decodeBitmap(getContext(), path, 0, -1.0F, -1, -1);
                                    backgroundImage.setImageBitmap(bitmap);
                                }
                                backgroundUrl = info.url;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    // Asks the server whether the circle name is still free and updates the form state
    private void checkCircleName(final String name) {
        // Blank input never reaches the server. It only disables the button, matching the text
        // watcher's empty case.
        if (name.trim().length() <= 0) {
            nameStatusIcon.setVisibility(View.GONE);
            nextButton.setClickable(false);
            nextButton.setTextColor(0xFFE0E0E0);
            nextButton.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();
                    try {
                        // A failed put is only logged, and the request is still sent with whatever
                        // parameters were set.
                        params.put("quan_name", name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final CircleInfo.YONSuccessInfo info = ServiceUtils.existQuanName(params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Compares the untrimmed text that was checked with the field's
                            // current text. A reply for " abc" is dropped if the field now reads
                            // "abcd", so only the latest check can change the form.
                            if (info != null && name.equals(nameEdit.getText().toString())) {
                                // Only code 0 with result "notExit" counts as free. Any other
                                // non-null reply marks the name taken. A null reply, or one for a
                                // name since edited, leaves the previous state as it was.
                                if (info.code == 0 && "notExit".equals(info.result)) {
                                    // nameLengthValid is read when the reply arrives, not when the
                                    // request was sent. An edit to an invalid length after sending
                                    // keeps the button disabled.
                                    if (nameLengthValid) {
                                        nameExists = false;
                                        nameStatusIcon.setVisibility(View.VISIBLE);
                                        nextButton.setClickable(true);
                                        nextButton.setTextColor(0xFFFFFFFF);
                                        nextButton.setBackgroundResource(R.drawable.circle_create_next_selecter);
                                        nameStatusIcon.setImageResource(R.drawable.circle_create_title_useable);
                                    }
                                } else {
                                    // Marks the name as taken and replaces the daily-limit tip
                                    // with a red warning. The next edit's onTextChanged restores
                                    // the normal tip.
                                    nameExists = true;
                                    nameStatusIcon.setVisibility(View.INVISIBLE);
                                    tipText.setTextColor(0xFFFF6666);
                                    tipText.setText("圈子名字已存在，请换一个试试");
                                    tipIcon.setImageResource(R.drawable.circle_create_title_worm);
                                    nextButton.setClickable(false);
                                    nextButton.setTextColor(0xFFE0E0E0);
                                    nextButton.setBackgroundResource(R.drawable.circle_create_next_cannot_click);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void showExitDialog() {
        // The confirm callback is the only path that changes exitConfirmed. Dismissing the dialog
        // leaves it unchanged, so the next back press asks again.
        DialogUtils.showEnsureDialog(getContext(), "", "是否要退出创建", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each confirmation flips the flag rather than setting it. After one confirmation
                // the flag is true, so the onBack that follows goes on to the base class.
                exitConfirmed = !exitConfirmed;
                CommunityLayout.instance.onBack();
            }
        });
    }

    @Override
    public boolean onBack() {
        boolean b = false;
        if (!exitConfirmed) {
            showExitDialog();
            b = true;
        } else {
            b = super.onBack();
        }
        return b;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClose() {
        if(publishBackground != null) {
            publishBackground = null;
        }
        super.onClose();
        Utils.hideKeyboard((Activity) getContext());
        mainHandler.removeCallbacksAndMessages(null);
    }
}

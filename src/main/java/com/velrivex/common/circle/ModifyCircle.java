/*
 * A profile-editing page for a circle (name, type, summary, avatar and cover), built entirely in
 * code when it is constructed. getParams supplies a CircleInfo.CirclePageInfo and fills the views;
 * it must be called before any row is tapped, because the click handler reads circleInfo without a
 * null check. Text fields are edited in overlay pages added on top of this one, which report back
 * through Event; the listener updates circleInfo and the labels, notifies OnCompleModifyListener,
 * then removes the overlay. Images follow one chain, each step carrying REQUEST_AVATAR or
 * REQUEST_COVER: the source menu, then the gallery picker or camera, then the clip page, a
 * background upload, a background editQuan request, and finally a UI update posted through
 * handler. onClose unregisters the event listener, recycles the cached blur bitmap and drops
 * pending handler posts.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 圈子管理 编辑页面
 */
public class ModifyCircle extends BasePage {

    /**
     * Equals the value of Activity.RESULT_OK. onActivityResult_2 compares resultCode against it.
     */
    private static final int RESULT_OK = -1;
    /**
     * -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so it works for both RelativeLayout
     * and LinearLayout params. The bare -1 literals used for widths in buildLayout are
     * MATCH_PARENT in the same way.
     */
    private static final int WRAP_CONTENT = -2;
    /**
     * These two codes serve both as activity request codes for the camera and as the type tag
     * passed through menu, picker, clip, upload and update, so each step knows which image is
     * changing.
     */
    private static final int REQUEST_AVATAR = 1;
    private static final int REQUEST_COVER = 2;

    /**
     * Scratch params reassigned before each addView. This includes the click handler, which
     * reassigns rlParams. Each added view keeps the object it was given, so reassigning the field
     * never moves views that were already added.
     */
    private RelativeLayout.LayoutParams rlParams;
    private LinearLayout.LayoutParams llParams;
    private LinearLayout rootLayout;
    private ImageView backButton;
    private LinearLayout coverRow;
    private LinearLayout headerInfo;
    private ImageView uploadIcon;
    private ImageView coverView;
    private ImageView avatarView;
    private TextView headerNameText;
    private TextView ownerText;
    private RelativeLayout nameRow;
    private RelativeLayout typeRow;
    private RelativeLayout descriptionRow;
    private TextView nameValue;
    private TextView typeValue;
    private ImageView nameArrow;
    private ImageView typeArrow;
    private ImageView descriptionArrow;
    /**
     * Each holds the most recently opened overlay. A tap on its row replaces the field with a new
     * instance, and onBack and the event listener close whatever it currently points to.
     */
    private ModifyCircleName nameEditor;
    private SelectCircleTag tagSelector;
    private EditDescriPage descriptionEditor;
    private DnImg imageLoader;
    /**
     * Local image file for the image change in progress. capturePhoto and the menu result set it
     * before clipping, and uploadPhoto overwrites it with the clipped file. onActivityResult_2 and
     * handleUpdateResult read it.
     */
    private String pickedImagePath;
    /**
     * Null until getParams is called. The eventListener checks for null, but clickListener and
     * loadCircleImage do not.
     */
    private CircleInfo.CirclePageInfo circleInfo;
    private ProgressDialog progressDialog;
    /**
     * Remote URLs returned by a successful upload. updateCircleImage sends them to the server
     * instead of its own url argument, and uploadPhoto sets them just before that call.
     */
    private String avatarUrl;
    private String coverUrl;
    /**
     * Bound to the Looper of the thread that constructs the page. Worker threads in uploadPhoto
     * and updateCircleImage post their results through it so that views are touched on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * A blurred snapshot of this page, used as the menu background. It is created lazily, reused
     * while it is not recycled, and recycled in onClose.
     */
    private Bitmap backgroundBitmap = null;

    /**
     * All three constructors end in loadPids, so every instance builds its views and registers
     * eventListener.
     */
    public ModifyCircle(Context context) {
        super(context);
        loadPids(context);
    }

    public ModifyCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public ModifyCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Shared setup. The dialog is created first, then the view tree, then the image loader, and
     * last the event registration, which onClose undoes.
     */
    private void loadPids(Context context) {
        setBackgroundColor(0xfff0f0f0);

        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍后.....");
        buildLayout(context);
        imageLoader = new DnImg();
        // Registered once per instance. If the page is dropped without onClose, the listener stays
        // registered and keeps handling name, type and summary events.
        Event.addListener(eventListener);
    }

    /**
     * Builds a vertical rootLayout with three blocks: a cover band 384 scaled px high, a white
     * header with the name and owner, and a white block of three tappable rows. The avatar and its
     * upload badge are added last, straight to this page, so they are drawn over those blocks.
     */
    private void buildLayout(Context context) {
        setBackgroundColor(0xfff0f0f0);

        rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        addView(rootLayout, rlParams);

        // 封面背景
        llParams = new LinearLayout.LayoutParams(-1, Utils.scaleWidthPx(384));
        RelativeLayout rootBgLayout = new RelativeLayout(context);
        rootLayout.addView(rootBgLayout, llParams);

        rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coverView = new ImageView(context);
        coverView.setBackgroundColor(0xff707070);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootBgLayout.addView(coverView, rlParams);

        rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageView rootBgView = new ImageView(context);
        // A black overlay at alpha 0x80 (128 of 255, about half opacity) stacked on the cover
        // image. It darkens the picture under the white title and back button.
        rootBgView.setBackgroundColor(0x80000000);
        rootBgLayout.addView(rootBgView, rlParams);

        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.back_btn_img_selector);
        backButton.setOnClickListener(clickListener);
        rootBgLayout.addView(backButton, rlParams);

        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.topMargin = Utils.scaleWidthPx(20);
        TextView titleText = new TextView(context);
        titleText.setText("修改资料");
        titleText.setTextColor(0xffffffff);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rootBgLayout.addView(titleText, rlParams);

        // Tapping the centred icon-and-label row starts the cover image flow through
        // clickListener.
        coverRow = new LinearLayout(context);
        coverRow.setOrientation(LinearLayout.HORIZONTAL);
        coverRow.setGravity(Gravity.CENTER_VERTICAL);
        coverRow.setOnClickListener(clickListener);
        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootBgLayout.addView(coverRow, rlParams);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ImageView coverIcon = new ImageView(context);
        coverIcon.setImageResource(R.drawable.create_circle_icon_selector);
        coverRow.addView(coverIcon, lParams);

        lParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lParams.leftMargin = Utils.scaleWidthPx(16);
        TextView coverText = new TextView(context);
        coverText.setText("圈子封面");
        coverText.setTextColor(getResources().getColorStateList(R.color.textview_white_selector5));
        coverText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        coverRow.addView(coverText, lParams);

        // 包含圈子名字、圈主的 LinearLayout
        headerInfo = new LinearLayout(context);
        headerInfo.setOrientation(LinearLayout.VERTICAL);
        // The header is 180 dp high, and the name inside it is pushed down by 80 dp. This leaves
        // the top of the header free for the avatar, which overlaps it from the page-level
        // container.
        llParams = new LinearLayout.LayoutParams(-1, Utils.scaleDp(180));
        headerInfo.setBackgroundColor(0xffffffff);
        headerInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(headerInfo, llParams);

        // 圈子名字
        headerNameText = new TextView(context);
        llParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        llParams.topMargin = Utils.scaleDp(80);
        headerNameText.setTextColor(0xff000000);
        headerNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        headerNameText.getPaint().setFakeBoldText(true);
        headerInfo.addView(headerNameText, llParams);

        // 圈主
        ownerText = new TextView(context);
        llParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        llParams.topMargin = Utils.scaleDp(12);
        ownerText.setTextColor(0xff6d6d6d);
        ownerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        headerInfo.addView(ownerText, llParams);


        // 圈子名称、类型、简介 容器 LinearLayout
        llParams = new LinearLayout.LayoutParams(-1, WRAP_CONTENT);
        llParams.topMargin = Utils.scaleWidthPx(20);
        LinearLayout attributesLayout = new LinearLayout(context);
        attributesLayout.setOrientation(LinearLayout.VERTICAL);
        attributesLayout.setBackgroundColor(0xffffffff);
        rootLayout.addView(attributesLayout, llParams);

        // 修改圈子名称
        llParams = new LinearLayout.LayoutParams(-1, Utils.scaleWidthPx(88));
        nameRow = new RelativeLayout(context);
        nameRow.setOnClickListener(clickListener);
        nameRow.setGravity(Gravity.CENTER_VERTICAL);
        nameRow.setBackgroundResource(R.drawable.circle_hot_item_selector);
        attributesLayout.addView(nameRow, llParams);

        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.leftMargin = Utils.scaleDp(30);
        TextView nameLabel = new TextView(context);
        nameLabel.setText("圈子名称");
        nameLabel.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameRow.addView(nameLabel, rlParams);


        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.rightMargin = Utils.scaleWidthPx(20);
        LinearLayout nameLayout = new LinearLayout(context);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);
        nameRow.addView(nameLayout, rlParams);

        llParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        nameValue = new TextView(context);
        // Placeholder text. bindCircleInfo replaces it only when circleName is non-null.
        nameValue.setText("一起来摄影");
        nameValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameValue.setTextColor(0xff999999);
        nameLayout.addView(nameValue, llParams);

        llParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        llParams.leftMargin = Utils.scaleWidthPx(20);
        nameArrow = new ImageView(context);
        nameArrow.setImageResource(R.drawable.mypage_right_icon);
        nameLayout.addView(nameArrow, llParams);


        // A one-pixel divider inset 30 scaled px from the left, placed between the attribute rows.
        llParams = new LinearLayout.LayoutParams(-1, 1);
        llParams.leftMargin = Utils.scaleWidthPx(30);
        View view = new View(context);
        view.setBackgroundColor(0xffededed);
        attributesLayout.addView(view, llParams);
        // 修改圈子类型
        llParams = new LinearLayout.LayoutParams(-1, Utils.scaleWidthPx(88));
        typeRow = new RelativeLayout(context);
        typeRow.setOnClickListener(clickListener);
        typeRow.setGravity(Gravity.CENTER_VERTICAL);
        typeRow.setBackgroundResource(R.drawable.circle_hot_item_selector);
        attributesLayout.addView(typeRow, llParams);

        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.leftMargin = Utils.scaleWidthPx(30);
        TextView typeLabel = new TextView(context);
        typeLabel.setText("圈子类型");
        typeLabel.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
        typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        typeRow.addView(typeLabel, rlParams);


        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.rightMargin = Utils.scaleWidthPx(20);
        LinearLayout typeLayout = new LinearLayout(context);
        typeLayout.setOrientation(LinearLayout.HORIZONTAL);
        typeLayout.setGravity(Gravity.CENTER_VERTICAL);
        typeRow.addView(typeLayout, rlParams);

        llParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        typeValue = new TextView(context);
        typeValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        typeValue.setTextColor(0xff999999);
        typeLayout.addView(typeValue, llParams);

        llParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        llParams.leftMargin = Utils.scaleWidthPx(20);
        typeArrow = new ImageView(context);
        typeArrow.setImageResource(R.drawable.mypage_right_icon);
        typeLayout.addView(typeArrow, llParams);


        llParams = new LinearLayout.LayoutParams(-1, 1);
        llParams.leftMargin = Utils.scaleWidthPx(30);
        View view2 = new View(context);
        view2.setBackgroundColor(0xffededed);
        attributesLayout.addView(view2, llParams);
        // 修改圈子简介
        llParams = new LinearLayout.LayoutParams(-1, Utils.scaleWidthPx(88));
        descriptionRow = new RelativeLayout(context);
        descriptionRow.setOnClickListener(clickListener);
        descriptionRow.setGravity(Gravity.CENTER_VERTICAL);
        descriptionRow.setBackgroundResource(R.drawable.circle_hot_item_selector);
        attributesLayout.addView(descriptionRow, llParams);

        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.leftMargin = Utils.scaleWidthPx(30);
        TextView descriptionLabel = new TextView(context);
        descriptionLabel.setText("圈子简介");
        descriptionLabel.setTextColor(getResources().getColorStateList(R.color.textview_333333_selector5));
        descriptionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        descriptionRow.addView(descriptionLabel, rlParams);

        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.rightMargin = Utils.scaleWidthPx(20);
        LinearLayout descriptionLayout = new LinearLayout(context);
        descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        descriptionLayout.setGravity(Gravity.CENTER_VERTICAL);
        descriptionRow.addView(descriptionLayout, rlParams);

        llParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView descriptionValue = new TextView(context);
        descriptionValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descriptionValue.setTextColor(0xff999999);
        descriptionLayout.addView(descriptionValue, llParams);

        llParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        llParams.leftMargin = Utils.scaleWidthPx(20);
        descriptionArrow = new ImageView(context);
        descriptionArrow.setImageResource(R.drawable.mypage_right_icon);
        descriptionLayout.addView(descriptionArrow, llParams);


        // The container is added to the page itself, not to rootLayout. A top margin of 300 dp
        // puts it across the boundary between the cover band and the header.
        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.topMargin = Utils.scaleDp(300);
        RelativeLayout uploadAvaContainer = new RelativeLayout(context);
        // Given an id so that the upload badge below can use ALIGN_BOTTOM and ALIGN_RIGHT against
        // it.
        uploadAvaContainer.setId(R.id.circle_page_modify_circle_flayout_id);
        addView(uploadAvaContainer, rlParams);

        // A 136x136 scaled px avatar. The 4 px padding on every side leaves circle_cover_bg
        // visible around the image as a frame.
        rlParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(136), Utils.scaleWidthPx(136));
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setBackgroundResource(R.drawable.circle_cover_bg);
        avatarView.setOnClickListener(clickListener);
        avatarView.setPadding(
                Utils.scaleWidthPx(4),
                Utils.scaleWidthPx(4),
                Utils.scaleWidthPx(4),
                Utils.scaleWidthPx(4)
        );
        uploadAvaContainer.addView(avatarView, rlParams);

        rlParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Negative margins of 25 scaled px push the badge past the container's bottom-right
        // corner, so it sits partly outside the avatar.
        rlParams.addRule(RelativeLayout.ALIGN_BOTTOM, uploadAvaContainer.getId());
        rlParams.addRule(RelativeLayout.ALIGN_RIGHT, uploadAvaContainer.getId());
        rlParams.rightMargin = -Utils.scaleWidthPx(25);
        rlParams.bottomMargin = -Utils.scaleWidthPx(25);
        uploadIcon = new ImageView(context);
        uploadIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        uploadIcon.setImageResource(R.drawable.circle_upload_icon_selector);
        uploadIcon.setOnClickListener(clickListener);
        addView(uploadIcon, rlParams);
    }

    /**
     * Handles the three events sent by the overlay editors. Each branch writes the new value into
     * circleInfo and the labels, tells the listener, then closes and removes the matching overlay.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId id, Object[] params) {

            // 更改圈子名字
            if (id == EventId.MODIFY_CIRCLE_NAME) {
                // The value is trimmed, so a name made only of spaces has length 0. It is then
                // ignored, but the editor below is still closed.
                String name = ((String) params[0]).trim();
                if (name != null && name.length() > 0 && circleInfo != null) {
                    // Setting nameEditable to 0 means the next tap on nameRow shows the
                    // already-changed tip instead of opening the editor again, so this page allows
                    // one rename.
                    circleInfo.nameEditable = 0;
                    circleInfo.circleName = name;
                    nameValue.setText(name);
                    headerNameText.setText(name);
                    if (listener != null) {
                        listener.onNameChanged(name);
                    }
                }
                // Runs whether or not the name was accepted. The visibility check keeps an editor
                // that is already hidden from being animated and removed again.
                if (nameEditor != null) {
                    nameEditor.onClose();
                    if (nameEditor.getVisibility() == VISIBLE) {
                        TranslateAnimation hide = Utils.getHideAnimation();
                        nameEditor.startAnimation(hide);
                        nameEditor.setVisibility(GONE);
                        removeView(nameEditor);
                    }
                }
            }

            // 更改圈子类型
            if (id == EventId.MODIFY_CIRCLE_TPYE) {
                String type = ((String) params[0]).trim();
                if (type != null && type.length() > 0 && circleInfo != null) {
                    circleInfo.typeEditable = 0;
                    circleInfo.typeName = type;
                    typeValue.setText(type);
                    if (listener != null) {
                        listener.onTypeChanged(type);
                    }
                }
                if (tagSelector != null) {
                    tagSelector.onClose();
                    if (tagSelector.getVisibility() == VISIBLE) {
                        TranslateAnimation hide = Utils.getHideAnimation();
                        tagSelector.startAnimation(hide);
                        tagSelector.setVisibility(GONE);
                        removeView(tagSelector);
                    }
                }
            }

            // Unlike name and type, only null is rejected here. A blank or empty trimmed summary
            // is stored and passed to the listener, which clears the summary.
            if (id == EventId.REFRESH_CIRCLE_SUMMARY) {
                String description = ((String) params[0]).trim();
                if (description != null && circleInfo != null) {
                    circleInfo.summary = description;
                    if (listener != null) {
                        listener.onSummaryChanged(description);
                    }
                }
                if (descriptionEditor != null) {
                    descriptionEditor.onClose();
                    if (descriptionEditor.getVisibility() == VISIBLE) {
                        TranslateAnimation hide = Utils.getHideAnimation();
                        descriptionEditor.startAnimation(hide);
                        descriptionEditor.setVisibility(GONE);
                        removeView(descriptionEditor);
                    }
                }
            }
        }
    };

    /**
     * Chooses the action by comparing the clicked view against the stored view fields.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v == backButton) {
                CommunityLayout.instance.onBack();
            } else if (v == nameRow) {
                //圈子名称
                CircleShenCeStat.trackEventRes(cn.garmevio.communitylib.R.string.圈子管理_圈子管理_修改圈子资料_点击修改圈子名称);
                // nameEditable 1 opens a new editor. 0 shows a tip that the name was already
                // changed once and hides the arrow. Any other value does nothing beyond the
                // tracking call above.
                if (circleInfo.nameEditable == 1) {
                    rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    nameEditor = new ModifyCircleName(getContext());
                    nameEditor.setCircleId(circleInfo.circleId, circleInfo.circleName);
                    TranslateAnimation show = Utils.getShowAnimation();
                    nameEditor.startAnimation(show);
                    addView(nameEditor, rlParams);
                } else if (circleInfo.nameEditable == 0) {
                    DialogUtils.showTips(getContext(), "您已修改过一次名称，不能再次修改了", 0, 0);
                    nameArrow.setVisibility(INVISIBLE);
                }

            } else if (v == typeRow) {
                // 圈子分类
                CircleShenCeStat.trackEventRes(cn.garmevio.communitylib.R.string.圈子管理_圈子管理_修改圈子资料_点击修改圈子类型);
                // Same rule as the name row, using typeEditable. A new SelectCircleTag is created
                // on every allowed tap and replaces tagSelector.
                if (circleInfo.typeEditable == 1) {
                    rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    tagSelector = new SelectCircleTag(getContext());
                    tagSelector.setCircleId(circleInfo.circleId, circleInfo.typeId);
                    addView(tagSelector, rlParams);
                    TranslateAnimation show = Utils.getShowAnimation();
                    tagSelector.startAnimation(show);
                } else if (circleInfo.typeEditable == 0) {
                    DialogUtils.showTips(getContext(), "您已修改过一次类型，不能再次修改了", 0, 0);
                    typeArrow.setVisibility(INVISIBLE);
                }
            } else if (v == descriptionRow) {
                // 圈子简介
                rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                descriptionEditor = new EditDescriPage(getContext());
                descriptionEditor.setParams(circleInfo.circleId, circleInfo.summary);
                TranslateAnimation show = Utils.getShowAnimation();
                descriptionEditor.startAnimation(show);
                addView(descriptionEditor, rlParams);
                TongJi.trackEventById(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子简介修改);
                CircleShenCeStat.trackEventRes(cn.garmevio.communitylib.R.string.圈子管理_圈子管理_修改圈子资料_点击修改圈子简介);
            } else if (v == avatarView || v == uploadIcon) {
                showImageSourceMenu(REQUEST_AVATAR);
                CircleShenCeStat.trackEventRes(cn.garmevio.communitylib.R.string.圈子管理_圈子管理_修改圈子资料_点击修改圈子头像);
            } else if (v == coverRow) {
                showImageSourceMenu(REQUEST_COVER);
                CircleShenCeStat.trackEventRes(cn.garmevio.communitylib.R.string.圈子管理_圈子管理_修改圈子资料_点击修改圈子封面);
            }
        }
    };

    // 绑定圈子信息
    private void bindCircleInfo() {
        // Null text fields leave the existing label text in place. The owner line is set only when
        // both owner and owner.nickname are present.
        if (circleInfo != null) {
            if (circleInfo.circleName != null) {
                nameValue.setText(circleInfo.circleName);
                headerNameText.setText(circleInfo.circleName);
            }
            if (circleInfo.typeName != null) {
                typeValue.setText(circleInfo.typeName);
            }
            if (circleInfo.owner != null && circleInfo.owner.nickname != null) {
                ownerText.setText("圈主：" + circleInfo.owner.nickname);
            }

            // The avatar is requested at 200 scaled px and the cover at 500. Each call to
            // loadCircleImage below also requests the cover again.
            loadCircleImage(avatarView, circleInfo.iconUrl, 200);
            loadCircleImage(coverView, circleInfo.coverUrl, 500);
        }
    }

    // 加载圈子图片，并再次加载封面图
    private void loadCircleImage(final ImageView imageView, final String url, int size) {
        // Null or empty URLs skip the first request, but the cover request below still runs.
        if (!TextUtils.isEmpty(url)) {
            imageLoader.load(url, Utils.scaleWidthPx(size), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String s, int i, int i1) {
                    // 下载进度，不处理
                }

                @Override
                public void onLoaded(String s, String local, Bitmap bitmap) {
                    // The callback is ignored when the loaded URL differs from the one requested,
                    // or when no bitmap came back.
                    if (bitmap != null && s.equals(url)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // This runs on every call, whatever view was passed. So the two calls from bindCircleInfo,
        // plus the 500 px request, load the cover three times, and the last callback to arrive
        // sets coverView. circleInfo must be non-null here.
        if (this.circleInfo.coverUrl != null) {
            imageLoader.load(this.circleInfo.coverUrl, Utils.scaleWidthPx(200), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String s, int i, int i1) {
                    // 下载进度，不处理
                }

                @Override
                public void onLoaded(String s, String local, Bitmap bitmap) {
                    // Compares against circleInfo.coverUrl as it is when the callback runs, not
                    // when the request was made.
                    if (bitmap != null && s.equals(circleInfo.coverUrl)) {
                        coverView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }


    /**
     * Opens the publish entry page as a source menu over a blurred copy of this page. Its photos
     * button leads to the gallery picker, and a path returned through OnResultListener goes
     * straight to clipping. The context is cast to Activity for hiding the keyboard, so it must be
     * an Activity.
     */
    private void showImageSourceMenu(final int sourceType) {
        // 隐藏键盘
        Utils.hideKeyboard((Activity) getContext());

        final PublishEntryPageV2 publishPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());
        // The blur snapshot is taken once and reused on later openings. It is rebuilt only if it
        // is null or has been recycled.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            // 0xdbffffff is white at alpha 0xdb (219 of 255), laid over the blur.
            backgroundBitmap = Utils.getViewBlurBitmap(this, 0xdbffffff);
        }
        publishPage.setGaoSiBgk(backgroundBitmap);
        publishPage.setPublishType(2);
        publishPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
            @Override
            public void onPhotosClick() {
                showPhotoPicker(sourceType);
                // The picker is opened before the menu popup is closed.
                CommunityLayout.instance.closePopupPage(publishPage);
            }
        });
        publishPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
            @Override
            public void onResult(String path) {
                // An empty or null path is ignored, and the menu stays open.
                if (!TextUtils.isEmpty(path)) {
                    pickedImagePath = path;
                    showClipPage(pickedImagePath, sourceType);
                    CommunityLayout.instance.closePopupPage(publishPage);
                }
            }
        });
        CommunityLayout.instance.openPage(publishPage, 5);
    }

    /**
     * Opens the gallery picker in mode 0 and passes the first chosen file to the clip page, tagged
     * with the same type. Cancelling does nothing.
     */
    private void showPhotoPicker(final int type) {
        final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
        picker.setMode(0);
        picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
                // 用户没有选择图片
            }
        });
        picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] pathArr) {
                // The picker is closed before the result is checked, so it also closes when the
                // result is rejected.
                CommunityLayout.instance.closePopupPage(picker);
                if (pathArr == null || pathArr.length == 0) {
                    // 没有获取到图片
                    DialogUtils.showTips(getContext(), "选图异常!", 0, 0);
                    return;
                }
                // Only the first path is used when several come back.
                File file = new File(pathArr[0]);
                // A missing file or a zero-length file shows a cannot-load tip and is never
                // clipped.
                if (file.exists() && file.length() != 0) {
                    showClipPage(pathArr[0], type);
                } else {
                    // 图片打开失败
                    DialogUtils.showTips(getContext(), "无法加载此图!", 0, 0);
                }
            }
        });
        CommunityLayout.instance.openPage(picker, 3);
    }

    // 启动相机拍照
    private void capturePhoto(int type) {
        File path = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!path.exists())
            path.mkdirs();
        // The pattern has one-second resolution. Two captures in the same second map to the same
        // file, and the earlier one is deleted below.
        String pattern = "yyyyMMddHHmmss";
        SimpleDateFormat simpleDate = new SimpleDateFormat(pattern, Locale.CHINA);
        String date = simpleDate.format(new Date());
        pickedImagePath = path + File.separator + date + ".img";
        File file = new File(pickedImagePath);
        if (file.exists()) {
            file.delete();
        }
        Uri pictureUri = Uri.fromFile(file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        // A type other than the two request codes builds the file and intent but launches nothing.
        if (type == REQUEST_AVATAR) {
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_AVATAR);
        } else if (type == REQUEST_COVER) {
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_COVER);
        }
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // For either code, RESULT_OK together with a non-empty pickedImagePath opens the clip
        // page. A cancelled capture does nothing. The method returns true for every request code,
        // including ones it does not act on.
        if (requestCode == REQUEST_AVATAR) {
            if (resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(pickedImagePath)) {
                    showClipPage(pickedImagePath, REQUEST_AVATAR);
                }
            }
        } else if (requestCode == REQUEST_COVER) {
            // -1 is the same value as RESULT_OK.
            if (resultCode == -1) {
                if (!TextUtils.isEmpty(pickedImagePath)) {
                    showClipPage(pickedImagePath, REQUEST_COVER);
                }
            }
        }
        return true;
    }

    /**
     * The clip page is created through PageLoader and driven by method names through callMethod.
     * The avatar gets only the path. The cover also gets a target size of the screen's short side
     * by 384 scaled dp, matching the wide cover band. The clipped file goes to uploadPhoto with
     * the same type. Any exception is printed, and then no clip page opens and nothing is
     * uploaded.
     */
    private void showClipPage(final String url, final int type) {
        try {
            IPage clipPage = PageLoader.createPage(1280186, getContext());
            clipPage.callMethod("hideModeIcon");
            if (type == REQUEST_AVATAR) {
                clipPage.callMethod("setData", url);
            } else if (type == REQUEST_COVER) {
                clipPage.callMethod("setData", url, Utils.getShortSide(), Utils.scaleDp(384));
            }
            clipPage.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
                @Override
                public void onClipComplete(String path, int width, int height) {
                    uploadPhoto(path, type);
                }
            });
            CommunityLayout.instance.openPage(clipPage, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the dialog on the calling thread and runs the blocking upload on a new thread, then
     * handles the result through handler. Code 0 continues to updateCircleImage. A non-zero code
     * shows info.msg, and a null result shows a network error. The dialog is dismissed on all
     * three paths.
     */
    private void uploadPhoto(final String path, final int type) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PageDataInfo.AliyunUploadPhotoResultInfo info = AliyunUploadManager.uploadPhoto(path);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (info != null) {
                            if (info.code == 0) {
                                if (type == REQUEST_AVATAR) {
                                    TongJi.trackEventById(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子头像修改);
                                    // The clipped file replaces the earlier path, so
                                    // handleUpdateResult later shows the clipped image, not the
                                    // original one.
                                    pickedImagePath = path;
                                    avatarUrl = info.url;
                                    updateCircleImage(avatarUrl, REQUEST_AVATAR);
                                } else if (type == REQUEST_COVER) {
                                    TongJi.trackEventById(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子封面修改);
                                    pickedImagePath = path;
                                    coverUrl = info.url;
                                    updateCircleImage(coverUrl, REQUEST_COVER);
                                }
                            } else {
                                DialogUtils.showTips(getContext(), info.msg, 0, 0);
                            }
                        } else {
                            // 网络异常
                            DialogUtils.showTips(getContext(), "网络错误", 0, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends user_id, quan_id and exactly one image field on a new thread. quan_icon goes with the
     * avatar and cover_img_url with the cover, both read from the fields set by uploadPhoto. The
     * reply is handled through handler.
     */
    private void updateCircleImage(final String url, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("user_id", Configure.getUid());
                    json.put("quan_id", circleInfo.circleId);
                    if (type == REQUEST_AVATAR) {
                        json.put("quan_icon", avatarUrl);
                    } else if (type == REQUEST_COVER) {
                        json.put("cover_img_url", coverUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A blocking network call, which is why it runs on this worker thread and not the
                // UI thread.
                final CircleInfo.YONSuccessInfo info = ServiceUtils.editQuan(json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleUpdateResult(info, type);
                    }
                });
            }
        }).start();
    }

    /**
     * On code 0 the image is shown by decoding the local pickedImagePath rather than downloading
     * the new URL again. The matching MODIFY_CIRCLE_ICON or MODIFY_CIRCLE_COVER event carries that
     * same path to other listeners. A non-zero code shows info.message, and null shows a network
     * error.
     */
    private void handleUpdateResult(CircleInfo.YONSuccessInfo info, int type) {
        if (info != null) {
            if (info.code == 0) {
                if (type == REQUEST_AVATAR) {
                    if (pickedImagePath != null) {
                        Bitmap bitmap = MyBitmapFactoryV2.decodeFile(getContext(), pickedImagePath, 0, -1f, -1, -1);
                        avatarView.setImageBitmap(bitmap);
                    }
                    // Dispatched even when pickedImagePath is null, in which case only the decode
                    // step was skipped.
                    Event.dispatch(EventId.MODIFY_CIRCLE_ICON, pickedImagePath);
                    DialogUtils.showTips(getContext(), "更改圈子头像成功", 0, 1);
                } else if (type == REQUEST_COVER) {
                    if (pickedImagePath != null) {
                        Bitmap bitmap = MyBitmapFactoryV2.decodeFile(getContext(), pickedImagePath, 0, -1f, -1, -1);
                        coverView.setImageBitmap(bitmap);
                    }
                    Event.dispatch(EventId.MODIFY_CIRCLE_COVER, pickedImagePath);
                    DialogUtils.showTips(getContext(), "更改圈子封面成功", 0, 1);
                }
            } else {
                DialogUtils.showTips(getContext(), info.message, 0, 0);
            }
        } else {
            // 网络异常
            DialogUtils.showTips(getContext(), "网络错误", 0, 0);
        }
    }

    /**
     * The entry point that gives this page its data. It stores the object as-is, so edits made
     * here write straight into the caller's CirclePageInfo.
     */
    public void getParams(CircleInfo.CirclePageInfo p) {
        this.circleInfo = p;
        bindCircleInfo();
    }

    @Override
    public boolean onBack() {
        // Uses CommunityLayout.appContext, cast to Activity, instead of this view's own context.
        Utils.hideKeyboard((Activity) CommunityLayout.appContext);
        if (nameEditor != null) {
            nameEditor.onClose();
            if (nameEditor.getVisibility() == VISIBLE) {
                TranslateAnimation hide = Utils.getHideAnimation();
                nameEditor.startAnimation(hide);
                nameEditor.setVisibility(GONE);
                removeView(nameEditor);
                return true;
            }
        }
        if (tagSelector != null) {
            tagSelector.onClose();
            if (tagSelector.getVisibility() == VISIBLE) {
                TranslateAnimation hide = Utils.getHideAnimation();
                tagSelector.startAnimation(hide);
                tagSelector.setVisibility(GONE);
                removeView(tagSelector);
                return true;
            }
        }
        if (descriptionEditor != null) {
            descriptionEditor.onClose();
            if (descriptionEditor.getVisibility() == VISIBLE) {
                TranslateAnimation hide = Utils.getHideAnimation();
                descriptionEditor.startAnimation(hide);
                descriptionEditor.setVisibility(GONE);
                removeView(descriptionEditor);
                return true;
            }
        }
        return super.onBack();
    }

    /**
     * A null listener is allowed, since eventListener checks it before every call.
     */
    public void setOnCompleModifyListener(OnCompleModifyListener listener) {
        this.listener = listener;
    }

    private OnCompleModifyListener listener;

    /**
     * Called only for text changes, after circleInfo and the labels are updated. Avatar and cover
     * changes are announced through Event.dispatch instead.
     */
    public interface OnCompleModifyListener {
        void onNameChanged(String name);

        void onTypeChanged(String type);

        void onSummaryChanged(String summary);
    }

    @Override
    public void onClose() {
        // 移除监听器
        if (eventListener != null)
            Event.removeListener(eventListener);

        // 回收背景图片
        if (backgroundBitmap != null) {
            // Nulling the field after recycling lets the null check in showImageSourceMenu build a
            // fresh snapshot if the menu is opened again.
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        // 使handler中的所有消息失效
        handler.removeCallbacksAndMessages(null);

        // Before the base close runs, another page is created through the loader and its onStart
        // is called.
        IPage page = PageLoader.createPage(1280266, getContext());
        page.onStart();
        super.onClose();
    }

}

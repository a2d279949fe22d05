/*
 * Builds one row of an app list in code: a fixed-size icon slot on the left, and to its right the
 * app name, a two-line description, a download button and a bottom divider. initLayout runs once
 * from the constructor and creates the views held in the public fields. bindData then fills them
 * from one ListBean, so it relies on the constructor having run, and it can be called again to
 * rebind the same row.
 */
package cn.garmevio.appSets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.FrescoConfig;
import cn.garmevio.jane.R;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jsonBean.AppItemInfo;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Desc: 单项app应用
 */
public class AppItemLayout extends RelativeLayout
{
    public SimpleDraweeView icon;
    public TextView nameView;
    public TextView describeView;
    public ImageButton downloadButton;
    /**
     * Holds the last bound item. bindData reads the name from it and the other values from its
     * argument, which is the same object.
     */
    private AppItemInfo.RetDataBean.ListBean itemInfo = null;

    public AppItemLayout(Context context) {
        super(context);
        initLayout(context);

    }

    public void bindData(final AppItemInfo.RetDataBean.ListBean itemBean){

        this.itemInfo = itemBean;

        // The hierarchy is rebuilt on every bind before the failure and placeholder images are
        // set, so the default icon shows while the HTTP image loads or if it fails.
        icon.setHierarchy(FrescoConfig.createHierarchy(getResources()));
        icon.getHierarchy().setFailureImage(getResources().getDrawable(R.drawable.recom_default_icon));
        icon.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.recom_default_icon));

        FrescoConfig.loadImage(icon, FrescoLoader.Scheme.HTTP, itemBean.getIcon());


        nameView.setText(itemInfo.getAppName());
        describeView.setText(itemBean.getDescription());

    }

    private void initLayout(Context context) {
        RelativeLayout.LayoutParams main_rel_params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        main_rel_params.addRule(ALIGN_PARENT_LEFT);
        main_rel_params.addRule(ALIGN_PARENT_TOP);
        RelativeLayout main_item_layout = new RelativeLayout(context);
        main_item_layout.setId(R.id.favorite_app_main_layout);
        // FOCUS_BLOCK_DESCENDANTS keeps every child of the row, including the download button,
        // from taking focus.
        main_item_layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        addView(main_item_layout, main_rel_params);

        /*
         * 左侧的布局：放置item icon
         */
        RelativeLayout.LayoutParams item_icon_params = new RelativeLayout.LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
        // The icon slot is getRealPixel(96) square, with getRealPixel(36) margins on the left, top
        // and bottom. It shows the default icon as its background behind the image.
        item_icon_params.addRule(ALIGN_PARENT_LEFT);
        item_icon_params.addRule(ALIGN_PARENT_TOP);
        item_icon_params.setMargins(Utils.getRealPixel(36), Utils.getRealPixel(36), 0, Utils.getRealPixel(36));
        FrameLayout left_layout = new FrameLayout(context);
        left_layout.setBackgroundResource(R.drawable.recom_default_icon);
        // This id is the anchor for the RIGHT_OF rules of the right-hand layout and the
        // description layout.
        left_layout.setId(R.id.favorite_app_left_layout);
        main_item_layout.addView(left_layout, item_icon_params);

        FrameLayout.LayoutParams app_icon_params = new FrameLayout.LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
        app_icon_params.gravity = Gravity.CENTER;
        icon = new SimpleDraweeView(context);
        // FIT_XY stretches the loaded image to fill the whole square, ignoring its aspect ratio.
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setId(R.id.favorite_app_item_icon);
        left_layout.addView(icon, app_icon_params);
        /*
         * 右侧布局,用于放置描述文本、下载按钮以及分隔条
         */
        RelativeLayout.LayoutParams right_layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Spans from the right edge of the icon slot to the parent's right edge, with a
        // getRealPixel(36) gap after the icon.
        right_layout_params.addRule(RIGHT_OF, R.id.favorite_app_left_layout);
        right_layout_params.addRule(ALIGN_PARENT_TOP);
        right_layout_params.addRule(ALIGN_PARENT_RIGHT);
        right_layout_params.setMargins(Utils.getRealPixel(36), 0, 0, 0);
        RelativeLayout right_layout = new RelativeLayout(context);
        right_layout.setId(R.id.favorite_app_right_layout);
        main_item_layout.addView(right_layout, right_layout_params);
        /*
         * 放置下载按钮
         */
        RelativeLayout.LayoutParams btn_layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn_layout_params.addRule(ALIGN_PARENT_RIGHT);
        btn_layout_params.addRule(CENTER_VERTICAL);
        RelativeLayout btn_layout = new RelativeLayout(context);
        // The id is set on the button container, not on the button. The description layout's
        // LEFT_OF rule uses it so the text stops before the button.
        btn_layout.setId(R.id.favorite_app_download_icon);
        right_layout.addView(btn_layout, btn_layout_params);
        RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
        btn_params.addRule(CENTER_VERTICAL);
        // The getRealPixel(20) right margin keeps the getRealPixel(100) button away from the row's
        // right edge.
        btn_params.setMargins(0, 0, Utils.getRealPixel(20), 0);
        downloadButton = new ImageButton(context);
        downloadButton.setButtonImage(R.drawable.recom_download_normal, R.drawable.recom_download_hover);
        btn_layout.addView(downloadButton, btn_params);
        /*
         * 放置描述文本
         */
        RelativeLayout.LayoutParams desc_layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        desc_layout_params.addRule(RIGHT_OF, R.id.favorite_app_left_layout);
        desc_layout_params.addRule(LEFT_OF, R.id.favorite_app_download_icon);
        desc_layout_params.addRule(ALIGN_PARENT_TOP);
        // This getRealPixel(15) bottom margin and the getRealPixel(45) bottom padding together add
        // space below the description text.
        desc_layout_params.setMargins(0, 0, 0, Utils.getRealPixel(15));
        RelativeLayout desc_layout = new RelativeLayout(context);
        desc_layout.setPadding(0, 0, 0, Utils.getRealPixel(45));
        right_layout.addView(desc_layout, desc_layout_params);
        RelativeLayout.LayoutParams title_layout_params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title_layout_params.addRule(ALIGN_PARENT_LEFT);
        // The name sits getRealPixel(40) below the top, and its id anchors the description's BELOW
        // and ALIGN_LEFT rules.
        title_layout_params.setMargins(0, Utils.getRealPixel(40), 0, 0);
        nameView = new TextView(context);
        nameView.setTextColor(0xff1c1512);
        nameView.setTextSize(17);
        nameView.setId(R.id.favorite_app_text_name);
        desc_layout.addView(nameView,title_layout_params);

        RelativeLayout.LayoutParams desc_layout_params_layout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        desc_layout_params_layout.addRule(BELOW,R.id.favorite_app_text_name);
        desc_layout_params_layout.addRule(ALIGN_LEFT,R.id.favorite_app_text_name);
        desc_layout_params_layout.setMargins(0,Utils.getRealPixel(5),0,0);
        describeView = new TextView(context);
        describeView.setId(R.id.favorite_app_text_describe);
        describeView.setTextSize(13);
        describeView.setTextColor(0xff6f6f6f);
        // Long descriptions are cut to two lines ending in an ellipsis.
        describeView.setMaxLines(2);
        describeView.setEllipsize(TextUtils.TruncateAt.END);
        desc_layout.addView(describeView,desc_layout_params_layout);


        /*
         * 底部分隔条
         */
        RelativeLayout.LayoutParams split_layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The divider is one raw pixel high, not passed through getRealPixel. It lives in the
        // right-hand layout, so it starts after the icon column rather than at the row's left
        // edge.
        split_layout_params.addRule(ALIGN_PARENT_BOTTOM);
        ImageView split_line = new ImageView(context);
        split_line.setImageResource(R.drawable.appmarket_item_split_line);
        split_line.setScaleType(ImageView.ScaleType.FIT_XY);
        right_layout.addView(split_line, split_layout_params);
    }
}

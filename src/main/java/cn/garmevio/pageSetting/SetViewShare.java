/*
 * Builds a settings screen that lists three share accounts under a back button, all inside a
 * SettingGroupView. Each account is a row with an icon, a title and a bind button. Every click
 * goes through one debounced listener, which tells the clicked view apart by identity and drives
 * navigation through a CustomViewSwitcher. The switcher and the previous and next views are set
 * after construction through setViewSwitch and the ViewRecordInterface setters. Until they are
 * set, back handling does nothing.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;

public class SetViewShare extends RelativeLayout implements ViewRecordInterface {
    /**
     * Kept from the constructor so the click listener can build a new instance of this view with
     * the same context.
     */
    private Context context;

    public EffectiveImageButton backButton;
    private ItemView sinaItem;
    private ItemView qzoneItem;
    private ItemView pocoItem;

    private CustomViewSwitcher viewSwitcher;
    /**
     * Links used to walk back through the switcher; preView is where the back button returns.
     */
    private View nextView;
    private View preView;

    public SetViewShare(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public View getNextView() {
        return nextView;
    }

    @Override
    public View getPreView() {
        return preView;
    }

    public void setViewSwitch(CustomViewSwitcher viewSwitcher) {
        this.viewSwitcher = viewSwitcher;
    }

    @Override
    public void setNextView(View nextView) {
        this.nextView = nextView;
    }

    @Override
    public void setPreView(View preView) {
        this.preView = preView;
    }

    /**
     * Runs from the constructor. The group view sits 174 scaled pixels from the top, so the back
     * button at 50 stays above it. The clickListener field initializer has already run before the
     * constructor body calls this method, so each row gets a non-null handler.
     */
    public void initViews() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Utils.getRealPixel(50);
        backButton = new EffectiveImageButton(getContext());
        backButton.setButtonImage(R.drawable.setting_back, R.drawable.setting_back_hover);
        backButton.setOnClickListener(clickListener);
        addView(backButton, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = Utils.getRealPixel(174);
        SettingGroupView groupView = new SettingGroupView(getContext());
        groupView.setGroupName("分享账号");
        addView(groupView, params);

        sinaItem = new ItemView(getContext());
        sinaItem.icon.setImageResource(R.drawable.share_icon_sina);
        sinaItem.title.setText("新浪微博");
        sinaItem.bindButton.setText("绑定");
        sinaItem.bindButton.setOnClickListener(clickListener);
        groupView.addItemView(sinaItem);

        qzoneItem = new ItemView(getContext());
        qzoneItem.icon.setImageResource(R.drawable.share_icon_qzone);
        qzoneItem.title.setText("QQ空间");
        qzoneItem.bindButton.setText("绑定");
        qzoneItem.bindButton.setOnClickListener(clickListener);
        groupView.addItemView(qzoneItem);

        // The last row skips its own bottom line because addDivider below draws a full-width one
        // that closes the group.
        pocoItem = new ItemView(getContext(), false);
        pocoItem.icon.setImageResource(R.drawable.share_icon_poco_bind);
        pocoItem.title.setText("POCO世界");
        pocoItem.bindButton.setText("绑定");
        pocoItem.bindButton.setOnClickListener(clickListener);
        groupView.addItemView(pocoItem);

        groupView.addDivider();
    }


    /**
     * Branches compare the clicked view by reference: the back button and sinaItem's button are
     * tested first, and the final branch covers both remaining bind buttons.
     */
    public NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            if (view == backButton) {
                // With no switcher or no previous view, the click is ignored.
                if (viewSwitcher != null && preView != null) {
                    viewSwitcher.switchBackTo(preView);
                }
            } else if (view == sinaItem.bindButton) { // 绑定事件发生
                // The new view shares this view's switcher and records this view as its previous
                // one, so its back button would return here.
                SetViewShare view1 = new SetViewShare(context);
                view1.setViewSwitch(viewSwitcher);
                view1.setPreView(SetViewShare.this);
            } else {
                if (viewSwitcher != null && preView != null) {
                    if (preView instanceof ViewRecordInterface) {
                        if (((ViewRecordInterface) preView).getPreView() != null) viewSwitcher.switchBackTo(preView);
                    }
                }
            }
        }
    };


    /**
     * One account row; its children get fixed ids 1 to 3 so the RelativeLayout rules can anchor to
     * one another.
     */
    class ItemView extends RelativeLayout {
        public ImageView icon;
        public TextView title;
        public Button bindButton;

        public ItemView(Context context, boolean needDivider) {
            super(context);
            initView(context, needDivider);
        }

        public ItemView(Context context) {
            super(context);
            initView(context, true);
        }

        private void initView(Context context, boolean needDivider) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);
            icon = new ImageView(context);
            icon.setId(1);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(icon, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Anchors to the icon through its id 1, with a 12 scaled pixel gap.
            params.addRule(RelativeLayout.RIGHT_OF, 1);
            params.addRule(CENTER_VERTICAL);
            params.leftMargin = Utils.getRealPixel(12);
            title = new TextView(context);
            title.setId(2);
            title.setTextSize(15);
            title.setTextColor(Color.WHITE);
            addView(title, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(CENTER_VERTICAL);
            bindButton = new Button(context);
            bindButton.setId(3);
            bindButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_btn_selector));
            bindButton.setGravity(Gravity.CENTER);
            bindButton.setTextSize(15);
            bindButton.setTextColor(Color.WHITE);
            addView(bindButton, params);

            // The bottom line spans from the title's left edge (id 2) to the bind button's right
            // edge (id 3), so it starts after the icon rather than at the row's edge.
            if (needDivider) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_LEFT, 2);
                params.addRule(ALIGN_RIGHT, 3);
                params.addRule(ALIGN_PARENT_BOTTOM);

                ImageView line = new ImageView(getContext());
                line.setScaleType(ImageView.ScaleType.FIT_XY);
                line.setImageResource(R.drawable.setting_line);
                addView(line, params);
            }
        }
    }


}

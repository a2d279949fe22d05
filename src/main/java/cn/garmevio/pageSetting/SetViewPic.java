/*
 * A settings subpage built in code by initLayout from the constructor: a back button, a fixed
 * title text and a stretched divider line under it. The back button shows a toast and switches the
 * CustomViewSwitcher back to the SetViewOne stored by setNextView. It does so only when both have
 * been set.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;

public class SetViewPic extends RelativeLayout {
    public EffectiveImageButton backButton;
    public TextView qualityText;
    public ImageView divider;

    private SetViewOne previousView;
    private CustomViewSwitcher viewSwitcher;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.toast_back_lastpage), 250).show();
                if (viewSwitcher != null && previousView != null) {
                    viewSwitcher.switchTo(previousView);
                }
            }
        }
    };

    public SetViewPic(Context context) {
        super(context);
        initLayout();
    }

    public void setViewSwitch(CustomViewSwitcher viewSwitcher) {
        this.viewSwitcher = viewSwitcher;
    }

    /**
     * The cast requires a SetViewOne; any other view type throws ClassCastException, while null is
     * accepted and leaves the back button without a target.
     */
    public void setNextView(View nextView) {
        this.previousView = (SetViewOne) nextView;
    }

    public void initLayout() {
        RelativeLayout.LayoutParams params;

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no alignment rules, the button sits at the top-left, pushed down 50 scaled units.
        params.topMargin = Utils.scaleSize(50);
        backButton = new EffectiveImageButton(getContext());
        backButton.setButtonImage(R.drawable.setting_back, R.drawable.setting_back_hover);
        backButton.setOnClickListener(clickListener);
        addView(backButton, params);


        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = Utils.scaleSize(174);
        params.leftMargin = Utils.scaleSize(30);
        qualityText = new TextView(getContext());
        qualityText.setText("照片质量");
        // The id 11 is the anchor that places the divider below the text.
        qualityText.setId(11);
        qualityText.setTextSize(13);
        qualityText.setTextColor(Color.WHITE);
        addView(qualityText, params);

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, 11);
        params.leftMargin = Utils.scaleSize(30);
        params.topMargin = Utils.scaleSize(20);
        params.rightMargin = Utils.scaleSize(30);
        divider = new ImageView(getContext());
        divider.setImageResource(R.drawable.setting_line);
        divider.setId(12);
        // FIT_XY stretches the line image across the full width between the 30-unit side margins.
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(divider, params);
    }
}

/*
 * Shows a full-screen settings page where the user picks which of two sections, meet or circle,
 * opens as the home page. The constructor inflates the layout, and the value from
 * Configure.getMainPage() decides which button is drawn as selected. A tap on either button
 * records a statistics event and passes the choice to ServiceUtils.ct on a worker thread. The
 * result is posted through a Handler back to the thread that built the page. Success updates both
 * buttons and Configure, any other result shows a tip, and the back button hands control to
 * CommunityLayout.main.onBack().
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import org.json.JSONException;
import org.json.JSONObject;

public class SetIndexPage extends BasePage {

    private TextView meetButton;
    private TextView circleButton;
    private ImageView backButton;
    private TextView meetTitle;
    private TextView circleTitle;

    /**
     * A Handler built with no Looper binds to the Looper of the thread running the constructor, so
     * results posted from the worker thread in setIndexForNet arrive there, and the views are
     * touched only on that thread.
     */
    private Handler handler = new Handler();

    public SetIndexPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The other two constructors delegate here, so every construction path inflates and wires
        // the layout exactly once.
        this.loadPids(context);
    }

    public SetIndexPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetIndexPage(Context context) {
        this(context, null);
    }

    private void loadPids(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams = null;

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Inflated with a null parent, so the layout root's own params are dropped and the
        // MATCH_PARENT params built above are applied by addView instead.
        View view = LayoutInflater.from(context).inflate(R.layout.set_indext_layout, null);
        this.addView(view, layoutParams);
        meetButton = (TextView) view.findViewById(R.id.set_meet);
        circleButton = (TextView) view.findViewById(R.id.set_circle);
        backButton = (ImageView) view.findViewById(R.id.set_index_back);

        meetButton.setOnClickListener(clickListener);
        circleButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        circleTitle = (TextView) view.findViewById(R.id.title_circle);
        meetTitle = (TextView) view.findViewById(R.id.title_meet);
        // "1" marks meet and "2" marks circle, the same codes handleSetIndexResult stores. Any
        // other value leaves both buttons looking as the layout file defines them.
        if (Configure.getMainPage().equals("1")) {
            showMeetAsHome();
        } else if (Configure.getMainPage().equals("2")) {
            showCircleAsHome();
        }
    }

    /**
     * Text, colour and background are swapped together, and showCircleAsHome is the exact mirror,
     * so the two methods must be changed in step.
     */
    private void showMeetAsHome() {
        meetButton.setText("已设为首页");
        circleButton.setText("设为首页");
        meetButton.setTextColor(Color.WHITE);
        circleButton.setTextColor(0xff96a8d0);
        meetButton.setBackgroundResource(R.drawable.set_circle_index_btn_selector);
        circleButton.setBackgroundResource(R.drawable.set_index_uncheck_selector);

    }

    private void showCircleAsHome() {
        circleButton.setText("已设为首页");
        meetButton.setText("设为首页");
        circleButton.setTextColor(Color.WHITE);
        meetButton.setTextColor(0xff96a8d0);
        circleButton.setBackgroundResource(R.drawable.set_circle_index_btn_selector);
        meetButton.setBackgroundResource(R.drawable.set_index_uncheck_selector);

    }

    /**
     * Views are matched by identity against the fields, so any other view given this listener is
     * ignored. The statistics event is recorded before the request, whatever the request's
     * outcome.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == meetButton) {
                CircleShenCeStat.trackEventRes(R.string.首页设置_我的_设置_首页设置页面_设置遇见首页);
                setIndexForNet(1);
            } else if (v == circleButton) {
                CircleShenCeStat.trackEventRes(R.string.首页设置_我的_设置_首页设置页面_设置圈子首页);
                setIndexForNet(2);
            } else if (v == backButton) {
                CommunityLayout.main.onBack();
            }
        }
    };

    /**
     * page is 1 for meet or 2 for circle and goes out under the "page" key. Each tap starts its
     * own thread, so two quick taps give two results, and the one handled last decides the final
     * state.
     */
    private void setIndexForNet(final int page) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject map = new JSONObject();
                try {
                    map.put("page", page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final PageDataInfo.ResultMessageV2 result = ServiceUtils.ct(map);
                // The result is handed back through handler so the button and Configure updates
                // run on the handler's thread, not the worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleSetIndexResult(result, page);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * A null result and a non-OK code both show a tip; a non-OK code uses result.message unless it
     * is null or empty, then the fixed fallback text. Configure is written only on CODE_OK.
     * Example: page 2 with CODE_OK runs showCircleAsHome and stores "2", so the next page built
     * selects circle in inflateLayout.
     */
    private void handleSetIndexResult(PageDataInfo.ResultMessageV2 result, int page) {
        if (result != null) {
            if (result.code == PageDataInfo.ResultMessageV2.CODE_OK) {
                if (page == 1) {
                    showMeetAsHome();
                    Configure.setMainPage("1");

                } else if (page == 2) {
                    showCircleAsHome();
                    Configure.setMainPage("2");
                }
                DialogUtils.showTips(getContext(), "设置成功", 0, 1);
            } else {
                if (!TextUtils.isEmpty(result.message)) {
                    DialogUtils.showTips(getContext(), result.message, 0, 0);
                } else {
                    DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);

                }
            }
        } else {
            DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
        }
    }
}

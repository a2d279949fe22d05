/*
 * A banner that is visible only while NetworkMonitor reports state -1. Tapping it opens the system
 * settings screen. Its icon, message and arrow are built in code. The current state is applied
 * once at construction, and later changes arrive through a listener that is registered on attach
 * and removed on detach. Without a window the bar therefore keeps whatever visibility it last had.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.NetworkMonitor;
import com.velrivex.utils.Utils;

public class NetworkMonitorBar extends RelativeLayout {
    public NetworkMonitorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public NetworkMonitorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NetworkMonitorBar(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.chatlist_lose_connet_bg);
        // Field initializers run after super() returns and before this method is called, so
        // settingsClickListener and networkListener are already set when used here.
        setOnClickListener(settingsClickListener);

        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.addRule(ALIGN_PARENT_LEFT);
        iconParams.leftMargin = Utils.toScaledPixel(20);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.chatlist_lose_connet_icon);
        // The id is required because the text's RIGHT_OF rule refers to it. Without an id the text
        // would not be placed beside the icon.
        iconView.setId(R.id.monitorbar_icon);
        addView(iconView, iconParams);

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_VERTICAL);
        textParams.addRule(RIGHT_OF, iconView.getId());
        textParams.leftMargin = Utils.toScaledPixel(20);
        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        textView.setText("当前网络不可用，请检查网络设置。");
        addView(textView, textParams);

        LayoutParams goParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        goParams.addRule(CENTER_VERTICAL);
        goParams.addRule(ALIGN_PARENT_RIGHT);
        // The arrow sits on the right edge, 30 scaled units in, while the icon and text are laid
        // out from the left.
        goParams.rightMargin = Utils.toScaledPixel(30);
        ImageView goView = new ImageView(context);
        goView.setImageResource(R.drawable.chatlist_lose_connet_right);
        addView(goView, goParams);

        // Reads the state directly and applies it, so the bar's visibility is correct even before
        // any change is reported.
        networkListener.onNetworkChanged(NetworkMonitor.getInstance().getNetworkType());
    }

    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(int state) {
            // -1: no network available, so the bar is shown
            if (state == -1) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal in onDetachedFromWindow, so the monitor only calls
        // back into views that are attached.
        NetworkMonitor.getInstance().addListener(networkListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetworkMonitor.getInstance().removeListener(networkListener);
    }

    private OnClickListener settingsClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast requires the view's context to be an Activity. With any other context it
            // throws ClassCastException.
            Intent intent = new Intent("android.settings.SETTINGS");
            ((Activity)getContext()).startActivity(intent);
        }
    };
}

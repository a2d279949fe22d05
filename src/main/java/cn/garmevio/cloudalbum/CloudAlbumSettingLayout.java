/*
 * Base screen for cloud settings. applyBackground sets the background and calls initView, which
 * inflates the layout, wires the back button and the clickable action row to abstract handlers,
 * hides the title bar's right button and exposes the toggle, progress bar and text views as public
 * fields. After the views are found, the optional hook onExtraInit runs and then loadSettings
 * fills the views in, so subclasses can rely on every view field being set by then.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.widget.PressedButton;

public abstract class CloudAlbumSettingLayout extends RelativeLayout
{
    protected Handler handler;

    protected Drawable background;

    protected RelativeLayout contentLayout;
    protected PressedButton backButton;

    protected RelativeLayout titleBar;
    protected PressedButton rightButton;
    protected TextView titleText;

    protected RelativeLayout actionRow;
    protected TextView valueText;

    public ToggleButton syncToggle;
    public ProgressBar progressBar;
    public TextView sizeText;
    public TextView statusText;

    public Context context = null;
    public String userId = null;
    public String token = null;
    public ProgressDialog progressDialog;

    public CloudAlbumSettingLayout(Context context)
    {
        super(context);
        ShareData.init(context);
        this.context = context;

        handler = new Handler();
    }


    /**
     * Builds a new dialog on each call, stores it in progressDialog and returns it; it can be
     * cancelled with back or by touching outside it. Nothing here shows it.
     */
    protected ProgressDialog createProgressDialog(String text){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        return progressDialog;
    }

    protected void initView(){
        contentLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(CloudAlbumConfig.layoutId33, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.addView(contentLayout,params);

        titleBar = (RelativeLayout) contentLayout.findViewById(CloudAlbumConfig.viewIdBF);
        backButton = (PressedButton) contentLayout.findViewById(CloudAlbumConfig.viewIdAB);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        // Looked up inside titleBar rather than contentLayout, so these ids are resolved within
        // the title bar only.
        rightButton = (PressedButton) titleBar.findViewById(CloudAlbumConfig.viewIdCB);
        rightButton.setVisibility(GONE);
        titleText = (TextView) titleBar.findViewById(CloudAlbumConfig.viewIdCF);
        titleText.setText("云设置");

        actionRow = (RelativeLayout) contentLayout.findViewById(CloudAlbumConfig.viewIdC5);
        actionRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick();
            }
        });
        // Found through this view's own tree, which already includes contentLayout because it was
        // added above.
        valueText = (TextView)findViewById(CloudAlbumConfig.viewIdC1);

        syncToggle = (ToggleButton)contentLayout.findViewById(CloudAlbumConfig.viewIdC7);
        syncToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        progressBar = (ProgressBar) contentLayout.findViewById(CloudAlbumConfig.viewIdC2);
        sizeText = (TextView)contentLayout.findViewById(CloudAlbumConfig.viewIdC3);
        statusText = (TextView)contentLayout.findViewById(CloudAlbumConfig.viewIdC4);

        onExtraInit();
        loadSettings();
    }

    /**
     * The old drawable is cleared in both branches before the new background or the fallback
     * colour is applied, and initView runs only after that.
     */
    public void applyBackground(Drawable background){
        this.background = background;

        setBackgroundDrawable(null);
        if (background != null) {
            setBackgroundDrawable(background);
        } else {
            setBackgroundColor(0xfff7afb2);
        }
        initView();
    }

    protected abstract void loadSettings();

    protected abstract void onBackClick();

    protected abstract void onActionClick();

    /**
     * Empty by default; subclasses override it to adjust views or listeners before loadSettings
     * runs.
     */
    protected void onExtraInit(){

    }
}

/*
 * Shows one image in a square crop view under a title bar. When the finish button is tapped, it
 * cuts out the chosen area, saves it as a JPEG and passes the saved path and pixel size to the
 * OnClipCompleteListener, then hides the page. Every constructor runs the same setup (an analytics
 * event, view building, then listener binding), so clipView exists before any setData call, and a
 * setData variant must then supply an image path. The back button and the back key share one
 * confirm flow, whose outcome depends on needConfirmExit. Mode switching and the checkbox reveal
 * go through uiHandler rather than touching the views directly.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

public class OpusImageClipPage extends BasePage
{
    /**
     * Square crop view; it holds the decoded bitmap, which onClose recycles.
     */
    private OpusClipView clipView;
    /**
     * Receives the saved path and pixel size; it must be set before the finish button is tapped,
     * since it is called without a null check.
     */
    private OnClipCompleteListener clipListener;
    private String imagePath;
    private int fullWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
    private ContinueView nextButton;
    private ImageView backButton;
    private RadioGroup modeGroup;
    private RadioButton modeFitButton;
    private RadioButton modeClipButton;//裁剪模式按钮
    private ImageView cancelButton;//取消按钮
    private ImageView sureButton;//确定按钮
    private LinearLayout modeContainer;
    /**
     * Text of the first cancel popup; the boolean setData overload switches it between two
     * messages.
     */
    private String dialogMessage = "是否要取消上传图片";
    View titleBar;
    /**
     * When true, confirming the cancel popup opens a second dialog that ends the whole activity
     * instead of only hiding this page; only setData1 sets it.
     */
    private boolean needConfirmExit = false;
    private CheckBox publishCheckBox;
    /**
     * Mirrors the checkbox state and is read through isPulish.
     */
    private boolean publishChecked = false;
    /**
     * Set on the first tap of the finish button and cleared only when the crop yields no bitmap,
     * so later taps do nothing once a crop has been delivered.
     */
    private boolean submitting = false;

    public OpusImageClipPage(Context context)
    {
        super(context);
        loadPids(context);
    }

    public OpusImageClipPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadPids(context);
    }

    public OpusImageClipPage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Uses a 1:1 crop ratio.
     */
    public void setData(String path)
    {
        setData(path, 1, 1);
    }

    /**
     * Loads like the other overloads but marks the page so that a confirmed cancel asks again and
     * then finishes the activity; the crop ratio is left as it was.
     */
    public void setData1(String path)
    {
        needConfirmExit = true;
        if(android.text.TextUtils.isEmpty(path))
        {
            CommunityLayout.instance.hidePopup(this);
        }
        else
        {
            imagePath = path;
            clipView.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(getContext(), path, 2048, 2048));
        }
    }

    /**
     * Chooses the cancel-popup text from isEnterPhotoEdit, then loads the image without changing
     * the crop ratio.
     */
    public void setData(String path, boolean isEnterPhotoEdit)
    {
        if(isEnterPhotoEdit)
        {
            dialogMessage = "是否退出上传";
        }
        else
        {
            dialogMessage = "是否要取消上传图片";
        }
        if(TextUtils.isEmpty(path))
        {
            CommunityLayout.instance.hidePopup(this);
        }
        else
        {
            imagePath = path;
            clipView.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(getContext(), path, 2048, 2048));
        }
    }

    public void setData(String path, int lengthRatio, int widthRatio)
    {
        // A null or empty path closes the page at once and loads nothing.
        if(android.text.TextUtils.isEmpty(path))
        {
            CommunityLayout.instance.hidePopup(this);
        }
        else
        {
            imagePath = path;
            // The requested ratio is applied to the crop view before the new bitmap is handed
            // over.
            clipView.setRequestSize(lengthRatio, widthRatio);
            // The decode call is given a 2048 by 2048 limit, the same 2048 later passed when the
            // cropped area is read back.
            clipView.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(getContext(), path, 2048, 2048));
        }
    }

    /**
     * Views must be built before listeners are bound, because bindListeners dereferences
     * nextButton, backButton, modeGroup and publishCheckBox.
     */
    private void loadPids(Context context)
    {
        TongJi.trackEventById(R.integer.图片剪切页);
        setBackgroundColor(0xFFFFFFFF);
        initViews(context);
        bindListeners(context);
    }

    private void initViews(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        titleBar = inflater.inflate(R.layout.clip_single_image_title_bar, null);
        titleBar.setId(R.id.opusimageclippage_new_titlebar_id);
        // The bar is 96 scaled dp tall; the crop view's top margin below uses the same value, so
        // the crop view starts right under the bar.
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(fullWidth, Utils.scaleDp(96));
        addView(titleBar, titleBarParams);
        backButton = (ImageView) titleBar.findViewById(R.id.iv_back_single_image_title_bar);
        nextButton = (ContinueView) titleBar.findViewById(R.id.btn_next_single_image_title_bar);
        nextButton.setImage(R.drawable.publish_continue_btn);
        nextButton.setText("完成");
        nextButton.setTextStyle(Color.WHITE, 15);
        nextButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
        backButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
        // The crop view is a square whose side is the screen's short side, and the same size is
        // passed to OpusClipView itself.
        RelativeLayout.LayoutParams clipViewParams = new RelativeLayout.LayoutParams(Utils.getShortSide(), Utils.getShortSide());
        clipView = new OpusClipView(context, Utils.getShortSide(), Utils.getShortSide());
        clipView.setId(R.id.opusimageclippage_opusclip_id);
        clipView.setOnTouchListener(touchListener);
        clipViewParams.topMargin = Utils.scaleDp(96);
        addView(clipView, clipViewParams);
        modeContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        // Centred under the crop view with a 40-dp gap; it stacks the mode radio group above the
        // publish checkbox.
        containerParams.addRule(RelativeLayout.BELOW, clipView.getId());
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerParams.topMargin = Utils.scaleDp(40);
        modeContainer.setOrientation(LinearLayout.VERTICAL);
        modeContainer.setLayoutParams(containerParams);
        addView(modeContainer);
        modeGroup = new RadioGroup(context);
        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        modeGroup.setOrientation(RadioGroup.HORIZONTAL);
        modeGroup.setLayoutParams(groupParams);
        modeContainer.addView(modeGroup);
        modeFitButton = new RadioButton(context);
        modeFitButton.setId(R.id.opusimageclippage_modefit_id);
        RadioGroup.LayoutParams fitParams = new RadioGroup.LayoutParams(wrapContent, wrapContent);
        // A transparent button drawable removes the default radio circle, so only the selector
        // background shows.
        modeFitButton.setButtonDrawable(android.R.color.transparent);
        // This is checked before bindListeners adds the change listener, so it does not trigger a
        // setMode call.
        modeFitButton.setChecked(true);
        modeFitButton.setBackgroundResource(R.drawable.opus_clip_model_reduce_selector);
        fitParams.rightMargin = Utils.scaleDp(60);
        modeGroup.addView(modeFitButton, fitParams);
        modeClipButton = new RadioButton(context);
        modeClipButton.setId(R.id.opusimageclippage_modeclip_id);
        RadioGroup.LayoutParams clipModeParams = new RadioGroup.LayoutParams(wrapContent, wrapContent);
        modeClipButton.setButtonDrawable(android.R.color.transparent);
        modeClipButton.setBackgroundResource(R.drawable.opus_clip_model_big_selector);
        modeGroup.addView(modeClipButton, clipModeParams);
        publishCheckBox = (CheckBox) inflater.inflate(R.layout.imageclip_checkbox, null);
        Drawable[] d = publishCheckBox.getCompoundDrawables();
        // The compound drawables are tinted with Community.colorPrimary only when
        // Utils.getThemeColor() is non-zero; otherwise they keep their own colours.
        if(Utils.getThemeColor() != 0)
        {
            for (int i = 0; i < d.length; i++)//遍历左上右下按钮
            {
                if (d[i] != null)//如果有这个按钮
                {
                    d[i].setColorFilter(Community.colorPrimary, PorterDuff.Mode.SRC_IN);//设置该按钮显示颜色
                }
            }
        }
        LinearLayout.LayoutParams publishToDiscoverParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        publishToDiscoverParams.topMargin = Utils.scaleDp(24);
        // Stays hidden until showCheckBox is called.
        publishCheckBox.setVisibility(View.GONE);
        modeContainer.addView(publishCheckBox, publishToDiscoverParams);

        cancelButton = new ImageView(context);
        // Starts hidden in the bottom-left corner, 40 scaled dp in from each edge.
        cancelButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelParams.leftMargin = Utils.scaleDp(40);
        cancelParams.bottomMargin = Utils.scaleDp(40);
        cancelButton.setBackgroundColor(0x00FFFFFF);
        cancelButton.setImageResource(R.drawable.opus_clip_cancel_btn_selector);
        addView(cancelButton, cancelParams);

        sureButton = new ImageView(context);
        // Mirrors the cancel button in the bottom-right corner, also hidden at start.
        sureButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams sureParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        sureParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sureParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sureParams.rightMargin = Utils.scaleDp(40);
        sureParams.bottomMargin = Utils.scaleDp(40);
        sureButton.setBackgroundColor(0x00FFFFFF);
        sureButton.setImageResource(R.drawable.opus_clip_sure_btn_selector);
        addView(sureButton, sureParams);

        // Runs last because it reads nextButton, backButton and titleBar.
        applyTheme();
    }

    private void applyTheme()
    {
        CommunityLayout.skinPackageManager.applyDrawable(nextButton.getImageView(), R.drawable.publish_continue_btn);
        Utils.applyThemeFilter(getContext(), backButton);
        if (Utils.hasCommunityColorE())
        {
            titleBar.setBackgroundColor(Utils.getCommunityColorE());
            Utils.applyColorFilterF(getContext(), backButton);
        }
    }

    private void bindListeners(Context context)
    {
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 防止重复提交
                if(!submitting)
                {
                    submitting = true;
                    // Asks the crop view for the selected area with 2048 as the size argument; a
                    // null result clears the flag below, so the user can tap again.
                    Bitmap bmp = clipView.getBitmapByArea(2048);
                    if(bmp != null)
                    {
                        // Width and height are read before recycle, so the listener gets the size
                        // of the image that was saved.
                        int w = bmp.getWidth();
                        int h = bmp.getHeight();
                        String svPath = Utils.saveJpgWithTime(bmp);
                        bmp.recycle();
                        // The listener runs before the page is hidden, and it receives whatever
                        // path Utils.saveJpgWithTime returned.
                        clipListener.onClipComplete(svPath, w, h);
                        CommunityLayout.instance.hidePopup(OpusImageClipPage.this);
                    }
                    else
                    {
                        submitting = false;
                    }
                }

            }
        });
        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCancelConfirm();
            }
        });
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Reads the group's checked id rather than checkedId; fit maps to mode 1 and clip
                // to mode 0, the same mode that hideModeIcon forces.
                int checkedButtonId = group.getCheckedRadioButtonId();
                if(checkedButtonId == R.id.opusimageclippage_modefit_id)
                {
                    clipView.setMode(1);
                }
                else if(checkedButtonId == R.id.opusimageclippage_modeclip_id)
                {
                    clipView.setMode(0);
                }
            }
        });
        publishCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                publishChecked = isChecked;
            }
        });
    }

    /**
     * Only a confirm button is added; tapping it dismisses the popup first and then either opens
     * the second exit dialog or hides this page.
     */
    private void showCancelConfirm()
    {
        final BottomPopuWindow popup = new BottomPopuWindow(getContext());
        popup.addMessage(dialogMessage);
        popup.addButton(getContext().getString(R.string.ensure), false, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popup.dismiss();
                // Any exception while building the second dialog or hiding the page is printed and
                // swallowed, and the popup is already gone by then.
                try
                {
                    if(needConfirmExit)
                    {
                        final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
                        dialog.setTitleAndMessage("", 16, Gravity.CENTER, "确定要退出分享吗？", 18, Gravity.CENTER);
                        dialog.setConfirmButton(getContext().getString(R.string.ensure), new OnClickListener()
                        {
                            @Override
                            public void onClick(final View v)
                            {
                                // Confirming here ends the hosting activity, not just this page.
                                CommunityLayout.instance.finishActivity();
                            }
                        });
                        dialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    else
                    {
                        CommunityLayout.instance.hidePopup(OpusImageClipPage.this);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        popup.show(this);
    }

    @Override
    public boolean onBack()
    {
        showCancelConfirm();
        return true;
    }

    @Override
    public void onClose()
    {
        // Frees the crop view's bitmap before the base close runs.
        if(clipView != null)
        {
            clipView.recycleBitmap();
        }
        super.onClose();
    }

    /**
     * Called once per delivered crop with the JPEG path and its width and height in pixels.
     */
    public interface OnClipCompleteListener
    {
        void onClipComplete(String path, int w, int h);
    }

    public void setOnClipCompleteListener(OnClipCompleteListener listener)
    {
        this.clipListener = listener;
    }

    /**
     * Stops the parent from intercepting the rest of the gesture, so drags in the crop view are
     * not taken over by an enclosing container; returning false still lets the crop view handle
     * the event itself.
     */
    private OnTouchListener touchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            OpusImageClipPage.this.getParent().requestDisallowInterceptTouchEvent(true);

            return false;
        }
    };

    /**
     * Returns 1 when the publish checkbox is ticked, otherwise 0.
     */
    public int isPulish()
    {
        return publishChecked ? 1 :0;
    }

    /**
     * Posts message 1, so the mode group is hidden and the crop view set to mode 0 on uiHandler's
     * thread.
     */
    public void hideModeIcon()
    {
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Posts message 2 to reveal the publish checkbox.
     */
    public void showCheckBox()
    {
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the page; only what values 1 and 2 act, and all others are ignored.
     */
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1)
            {
                modeGroup.setVisibility(GONE);
                clipView.setMode(0);
            }
            else if(msg.what == 2)
            {
                publishCheckBox.setVisibility(VISIBLE);
            }
        }
    };
}

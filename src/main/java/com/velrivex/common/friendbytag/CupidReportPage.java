/*
 * Shows a bottom sheet that slides up over a background area and offers either to file a complaint
 * about a piece of content or to dismiss the sheet. The constructors inflate the layout, attach
 * one shared click listener to the background, cancel and complaint areas, and start the slide-in
 * animation. Every way out (background tap, cancel, complaint or the back key) goes through
 * slideOutAndClose, which removes the page from CommunityLayout only when the slide-down animation
 * ends. mReadyToClose lets only the first of these triggers act. setdata should be called before
 * the complaint area is tapped, because contentId is read at tap time.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.CommunityLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class CupidReportPage extends BasePage {
    RelativeLayout bottomDialog, backView;
    LinearLayout cancelButton, quitButton;
    Context mContext;
    Handler handler = new Handler();

    CircleInfo.YONSuccessInfo yonSuccessInfo;
    String contentId;

    /**
     * 防止重复点击
     */
    boolean mReadyToClose = true;

    public CupidReportPage(Context context) {
        super(context);
        mContext = context;
        loadPids(mContext);
    }

    public CupidReportPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        loadPids(mContext);
    }

    public CupidReportPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        loadPids(mContext);
    }


    /**
     * Stores the id that is sent as cmp_content_id when the complaint area is tapped.
     */
    public void setdata(String id) {
        this.contentId = id;
    }

    /**
     * Inflates the sheet layout at full size, binds the three clickable areas to one listener and
     * starts the slide-in. Every constructor calls it, so the sheet animates as soon as the page
     * is built.
     */
    void loadPids(Context context) {
        RelativeLayout real = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.cupid_report, null);
        addView(real, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Mylistener mylistener = new Mylistener();
        backView = (RelativeLayout) real.findViewById(R.id.back);

        backView.setOnClickListener(mylistener);
        bottomDialog = (RelativeLayout) real.findViewById(R.id.bottomdialog);
        quitButton = (LinearLayout) real.findViewById(R.id.quit);
        cancelButton = (LinearLayout) real.findViewById(R.id.cancel);
        quitButton.setOnClickListener(mylistener);
        cancelButton.setOnClickListener(mylistener);
        slideIn();
    }

    private void slideIn() {
        // The Y offset goes from 1.0 of the sheet's own height (fully below its resting place) to
        // 0 over 300 ms; with fillAfter false the sheet simply stays at its layout position
        // afterwards.
        TranslateAnimation openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        openAnimation.setDuration(300);
        openAnimation.setFillAfter(false);
        bottomDialog.startAnimation(openAnimation);
    }

    private void slideOutAndClose() {
        // Mirrors the slide-in: Y goes from 0 to one full own height, so the sheet leaves through
        // the bottom edge.
        TranslateAnimation closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        closeAnimation.setDuration(300);
        closeAnimation.setFillAfter(false);
        bottomDialog.startAnimation(closeAnimation);
        // Closing in onAnimationEnd keeps the page on screen until the sheet has fully slid out of
        // view.
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CommunityLayout.instance.closePage(CupidReportPage.this);
            }
        });
    }

    @Override
    public void onResume() {

    }

    /**
     * Always consumes the back key; the first press starts the close, and later presses are
     * ignored while the sheet slides out.
     */
    @Override
    public boolean onBack() {
        if (mReadyToClose) {
            slideOutAndClose();
            mReadyToClose = false;
        }
        return true;
    }

    class Mylistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A tap on the background area closes the sheet the same way the cancel button does.
            if (id == R.id.back) {
                if (mReadyToClose) {
                    slideOutAndClose();
                    mReadyToClose = false;
                }
            } else if (id == R.id.cancel) {
                if (mReadyToClose) {
                    slideOutAndClose();
                    mReadyToClose = false;
                }
            } else if (id == R.id.quit) {
                if (mReadyToClose) {
                    // Builds the complaint parameters, turns them into a URL with
                    // ServiceUtils.reportComplaint, and opens a new page that is handed the URL
                    // through loadUrl. Only after that does this sheet start closing.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("cmp_type", "user_complain");
                        json.put("cmp_content_id", contentId);
                    } catch (JSONException e) {
                        // A JSONException is only logged, and the URL is still built from whatever
                        // was put into the object.
                        e.printStackTrace();
                    }
                    String url = ServiceUtils.reportComplaint(json);
                    IPage page = PageLoader.createPage(1280188, getContext());
                    CommunityLayout.instance.openPage(page, true);
                    page.callMethod("loadUrl", url);
                    slideOutAndClose();
                    mReadyToClose = false;
                }
            }

        }
    }

}

/*
 * Shows a full-screen dialog that uploads image files with their mission fields as one multipart
 * POST, then switches from a waiting panel to a success or fail panel. The three panels are
 * stacked in one container in a fixed order, and showSuccessState and showFailState pick a panel
 * by child index. Upload progress moves the circular bar up to 0.9, and only a successful parsed
 * reply fills it and notifies the listener. The views are built in onCreate, so show() must run
 * before the upload callbacks touch the bar or container.
 */
package com.elnenor.missionhall.info.dialog_info;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.lanmerex.coreprogress.helper.ProgressHelper;
import cn.edu.lanmerex.coreprogress.listener.impl.UIProgressListener;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.missioninfo.responsebean.MissionPostPhotoBean;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.newBlurUtil.BlurFactor;
import com.elnenor.missionhall.utils.newBlurUtil.NewBlurHelper;
import com.elnenor.missionhall.views.MyCircularProgressbar;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 照片上传进度加载对话框
 */
public class PhotoUploadDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the three panels in the order waiting, success, fail; the show-state methods depend on
     * that index order.
     */
    private RelativeLayout container;
    private RelativeLayout failView;
    private RelativeLayout successView;
    private RelativeLayout waitingView;
    private LinearLayout waitingLayout;
    private LinearLayout successLayout;
    private LinearLayout failLayout;

    /**
     * Loaded once in initViews and reused; the same exit animation object is attached to whichever
     * panel is visible at dismissal.
     */
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * Record which result panel has been shown, so startDismissAnimation knows which layout to
     * animate out; both stay false while the upload is still running.
     */
    private boolean successShown, failShown;
    /**
     * Null means no one is notified of a successful upload.
     */
    private OnPhotoUploadSuccessListener uploadListener;

    public PhotoUploadDialog(Context context) {
        this(context, -1);
    }

    /**
     * The res argument is not read; every instance uses the custom dialog theme.
     */
    public PhotoUploadDialog(Context context, int res) {
        super(context, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setContentView(container);
        // The window is stretched to fill the screen so the stacked panels and any blurred
        // background cover all of it.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    private void initViews() {
        container = new RelativeLayout(getContext());
        // Inflated without a parent, so the layout params passed to addView below decide their
        // size.
        waitingView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_photo_upload_waitting, null);
        failView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_photo_upload_fail, null);
        successView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_photo_upload_success, null);
        // The order of these three addView calls fixes child indexes 0, 1 and 2, which
        // showSuccessState and showFailState rely on.
        container.addView(waitingView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        container.addView(successView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        container.addView(failView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // Only the waiting panel is visible at first.
        successView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);

        TextView pupSuccessConfirm = (TextView) successView.findViewById(R.id.pup_Success_Confirm);
        TextView pupFailConfirm = (TextView) failView.findViewById(R.id.pup_Fail_Confirm);
        // Looked up here, so the bar stays null until onCreate has run.
        progressBar = (MyCircularProgressbar) waitingView.findViewById(R.id.mypb_photo_upload);
        pupSuccessConfirm.setOnClickListener(this);
        pupFailConfirm.setOnClickListener(this);
        enterAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        waitingLayout = (LinearLayout) waitingView.findViewById(R.id.ll_PutWait);
        successLayout = (LinearLayout) successView.findViewById(R.id.ll_PutSuccess);
        failLayout = (LinearLayout) failView.findViewById(R.id.ll_PutFail);
    }

    /**
     * Both confirm buttons close the dialog through the animated dismiss.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pup_Success_Confirm) {
            dismiss();
        } else if (v.getId() == R.id.pup_Fail_Confirm) {
            dismiss();
        }
    }

    /**
     * Makes child 1, the success panel, visible and hides the others; setting successShown is what
     * makes dismissal animate the success layout.
     */
    private void showSuccessState() {
        successShown = true;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (i == 1) {
                container.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as showSuccessState but for child 2, the fail panel, and the failShown flag.
     */
    private void showFailState() {
        failShown = true;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (i == 2) {
                container.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The enter animation runs after super.show() because that call is what first triggers
     * onCreate and creates waitingLayout.
     */
    @Override
    public void show() {
        super.show();
        startEnterAnimation();
    }

    /**
     * Does not close the window itself; the real Dialog.dismiss runs only when the exit animation
     * ends.
     */
    @Override
    public void dismiss() {
        startDismissAnimation();
    }

    /**
     * Chooses the layout to animate from the flags: the success layout if successShown, the fail
     * layout if failShown, otherwise the waiting layout.
     */
    private void startDismissAnimation() {
        Animation.AnimationListener exitListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the outer class's super, since calling dismiss() here would restart the
                // exit animation instead of closing.
                PhotoUploadDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        if (successShown) {
            successLayout.clearAnimation();
            successLayout.setAnimation(exitAnimation);
            exitAnimation.start();
        }
        if (failShown) {
            failLayout.clearAnimation();
            failLayout.setAnimation(exitAnimation);
            exitAnimation.start();
        }
        if (!failShown && !successShown) {
            waitingLayout.clearAnimation();
            waitingLayout.setAnimation(exitAnimation);
            exitAnimation.start();
        }
        // The listener is set on the shared exit animation, so its end on whichever layout was
        // chosen closes the window.
        exitAnimation.setAnimationListener(exitListener);
    }

    private void startEnterAnimation() {
        waitingLayout.clearAnimation();
        waitingLayout.setAnimation(enterAnimation);
        enterAnimation.start();
    }

    /**
     * Starts the upload asynchronously and returns this for chaining; it does not show the dialog.
     */
    public PhotoUploadDialog uploadPhotos(ArrayList<String> urls, String missionInstanceId, String receiverId, String missionId, String appName) {
        postPhotos(urls, missionInstanceId, receiverId, missionId, appName);
        return this;
    }

    private void postPhotos(ArrayList<String> urls, String missionInstanceId, String receiverId, String missionId, String appName) {
        // These fields, with the same timestamp, are signed by UrlEncryption.getUrl and then sent
        // again as form parts next to the sign, so the two sets must stay identical.
        HashMap<String, String> map = new HashMap<>();
        map.put("missionInstanceId", String.valueOf(missionInstanceId));
        map.put("receiverId", receiverId);
        map.put("missionId", String.valueOf(missionId));
        map.put("appName", appName);
        map.put("system", KeyConstant.SYSTEM);
        // One timestamp value is shared by the signed map and the form body.
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, timestamp);
        String sign = UrlEncryption.getUrl(map);
        // A new client is built on each upload, with 60-second connect, read and write timeouts.
        OkHttpClient httpClient = new OkHttpClient
                .Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();

        UIProgressListener listener = new UIProgressListener() {
            // 上传进度回调
            @Override
            public void onUpdate(long bytesWritten, long contentLength, boolean done) {
                // Fraction of the body written so far; for example 450 of 1000 bytes gives 0.45. A
                // zero content length gives NaN or infinity, and NaN fails the comparison below,
                // so the bar shows 0.9.
                float rate = (bytesWritten * 1.0f / contentLength) * 1f;
                /* 仅在服务器返回结果时完成 */
                if (rate < 0.9f) {
                    progressBar.setSweepAngle(rate);
                } else {
                    // Caps the bar at 0.9, so 950 of 1000 bytes still shows 0.9; only a successful
                    // reply in onResponse sets it to 1.
                    progressBar.setSweepAngle(0.9f);
                }
            }

            @Override
            public void onStart(long bytesWritten, long contentLength, boolean done) {
                super.onStart(bytesWritten, contentLength, done);
            }

            @Override
            public void onFinish(long bytesWritten, long contentLength, boolean done) {
                super.onFinish(bytesWritten, contentLength, done);
            }
        };

        // Every file is labelled image/png whatever its real content.
        MediaType mediaType = MediaType.parse("image/png");
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("missionInstanceId", String.valueOf(missionInstanceId))
                .addFormDataPart("receiverId", receiverId)
                .addFormDataPart("missionId", String.valueOf(missionId))
                .addFormDataPart("appName", appName)
                .addFormDataPart("system", KeyConstant.SYSTEM)
                .addFormDataPart(HttpConstant.TIMESTAMP, timestamp)
                .addFormDataPart("sign", sign);
        // Each path becomes a part named "images" with a numbered file name; three paths give
        // image0.png, image1.png and image2.png, and an empty list sends only the text fields.
        int index = 0;
        for (String url : urls) {
            requestBuilder.addFormDataPart("images", "image" + index + ".png", RequestBody.create(mediaType, new File(url)));
            ++index;
        }
        MultipartBody body = requestBuilder.build();
        // The body is wrapped by ProgressHelper so that writing it reports progress to the
        // listener above.
        Request request = new Request.Builder()
                .url(HttpConstant.MISSION_INFO_PUTPHOTO)
                .post(ProgressHelper.addProgressRequestListener(body, listener))
                .build();
        Call call = httpClient.newCall(request);
        // OkHttp runs the callbacks on a background thread, so both outcomes post to the main
        // looper before touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network or I/O failure goes straight to the fail panel without notifying the
                // listener.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showFailState();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the background thread and only its text is passed to the
                // main thread. Any HTTP status reaches this method, so success is decided by the
                // parsed reply, not the status code.
                final String responseText = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MissionPostPhotoBean respBean;
                        // A parse error leaves respBean null, which leads to the fail panel like
                        // an unsuccessful reply.
                        try {
                            respBean = JSON.parseObject(responseText, MissionPostPhotoBean.class);
                        } catch (RuntimeException e) {
                            respBean = null;
                        }
                        // On success the bar is filled, the success panel shown and the listener
                        // notified, in that order.
                        if (respBean != null && respBean.isSuccess()) {
                            progressBar.setSweepAngle(1f);
                            showSuccessState();
                            if (uploadListener != null) {
                                uploadListener.onPhotoUploadSuccess();
                            }
                        } else {
                            showFailState();
                        }
                    }
                });
            }
        });
    }

    /**
     * Assigned in initViews and used by both the progress and response callbacks.
     */
    private MyCircularProgressbar progressBar;

    /**
     * Screenshots backgroundView, blurs it with radius 100, sampling 20 and a 0x4D000000 tint, and
     * sets it as the window background; a null blur result falls back to the plain tint colour. It
     * only touches the window, which exists from construction.
     */
    public PhotoUploadDialog blurBackground(@NonNull View backgroundView, @NonNull Context context) {
        BlurFactor blurFactor = new BlurFactor();
        blurFactor.radius = 100;
        blurFactor.sampling = 20;
        blurFactor.color = 0x4D000000;
        Bitmap blurBitmap = NewBlurHelper.blur(NewBlurHelper.takeScreenShot(backgroundView), context, blurFactor);
        if (blurBitmap != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), blurBitmap));
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(0x4D000000));
        }
        return this;
    }

    /**
     * Replaces any earlier listener; null turns notification off.
     */
    public void setOnPhotoUploadSuccessListener(OnPhotoUploadSuccessListener onPhotoUploadListener) {
        this.uploadListener = onPhotoUploadListener;
    }

    public interface OnPhotoUploadSuccessListener {
        void onPhotoUploadSuccess();
    }
}

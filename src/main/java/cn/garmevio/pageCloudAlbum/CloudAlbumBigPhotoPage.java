/*
 * Full-screen photo viewer page built on CloudAlbumBigPhotoLayout, supplying its actions.
 * downloadPhotos opens a CloudAlbumMovePage overlay for the given list, and handlePhotos queues
 * photos for saving to the phone album through the shared TransportImgs instance. onDeleteClicked
 * asks for confirmation in a dialog, sends a request for the current photo and handles each
 * response code. The pager callbacks slide the top and bottom bars in and out. A successful delete
 * sets the static deleted flag and backs out. Back is intercepted once for a slide-out animation,
 * and the image loader is paused on close and resumed on resume.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.cloudAlbum.CloudAlbumBigPhotoLayout;
import cn.garmevio.cloudAlbum.CloudAlbumConfig;
import cn.garmevio.cloudAlbum.LayoutAnimtion;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.cloudAlbum.TransportImgsInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbumBigPhotoPage extends CloudAlbumBigPhotoLayout implements
        IPage {

    public CloudAlbumBigPhotoPage(Context context) {
        super(context);
        // Stores Configure's uid in title and its access token in description, then hands both to
        // the TransportImgs instance so its downloads carry the same account.
        title = Configure.getPocoUid();
        description = Configure.getPocoAccessToken();
        transport = TransportImgs.getInstance();
        transport.setUserInfo(title, description);
        LayoutAnimtion.animateIn(getContext(), this);
    }

    @Override
    protected void downloadPhotos(List<String> list) {
        TongJi.trackPageKey("照片详情/移动");
        CloudAlbumMovePage page = new CloudAlbumMovePage(context);
        // The move page reuses this page's background drawable and album name, together with the
        // given list.
        page.setup(backgroundDrawable, albumName, list, true);
        MainActivity.instance.showOverlay(page);
    }

    @Override
    protected void handlePhotos(List<PhotoInfo> list) {
        if (list != null) {
            TongJi.trackPageKey("照片详情/保存到本地");
            List<TransportImgsInfo> imgs = new ArrayList<TransportImgsInfo>();
            // Each PhotoInfo becomes a fresh transfer entry with state, progress, loaded size and
            // retry count at zero. Its url comes from sourcePhotoUrl, its name from photoId, and
            // its target album is fixed.
            for (int i = 0; i < list.size(); i++) {
                TransportImgsInfo levelTwoData = new TransportImgsInfo();
                levelTwoData.state = 0;
                levelTwoData.progress = 0;
                levelTwoData.loadedSize = 0;
                levelTwoData.retryCount = 0;
                levelTwoData.url = list.get(i).sourcePhotoUrl;
                levelTwoData.name = list.get(i).photoId;
                // A non-numeric photoVolume throws NumberFormatException here, before downloadImgs
                // runs, so nothing from the list is queued.
                levelTwoData.fileSize = Long.parseLong(list.get(i).photoVolume);
                levelTwoData.albumName = "手机相册";
                imgs.add(levelTwoData);
            }
            transport.downloadImgs(context, imgs);
        }
    }

    @Override
    protected void onBackClicked() {
        MainActivity.instance.onBackPressed();
    }

    @Override
    protected void onDeleteClicked() {


        // The mask covers the page while the dialog is open; the cancel button and every response
        // branch hide it again.
        maskLayout.setVisibility(View.VISIBLE);

        final Dialog dialog = new Dialog(context, CloudAlbumConfig.dialogThemeId);
        dialog.setContentView(CloudAlbumConfig.dialogLayoutId);
        TextView textview1 = (TextView) dialog
                .findViewById(CloudAlbumConfig.dialogMessageId);
        textview1.setText("确定要删除该图片么?");
        EditText editText = (EditText) dialog
                .findViewById(CloudAlbumConfig.dialogEditId);
        ImageButton imageButton = (ImageButton) dialog
                .findViewById(CloudAlbumConfig.dialogClearId);
        // The shared dialog layout also has a text field and a clear button; both are hidden
        // because this is only a yes/no prompt.
        imageButton.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);

        Window window = dialog.getWindow();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Dimming is turned off, so the mask is what shades the page behind the dialog.
        wl.dimAmount = 0;
        // Multiplying before dividing keeps integer precision: on a 1080-pixel display this gives
        // 1080*70/100 = 756, whereas 70/100 alone would truncate to 0.
        wl.width = wm.getDefaultDisplay().getWidth() * 70 / 100;
        window.setAttributes(wl);
        // Back or an outside tap cannot dismiss the dialog, so the mask is only cleared through
        // the handlers below.
        dialog.setCancelable(false);
        TextView cancelDialog = (TextView) dialog
                .findViewById(CloudAlbumConfig.dialogCancelId);
        cancelDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                maskLayout.setVisibility(View.GONE);
            }
        });
        TextView deletePhoto = (TextView) dialog
                .findViewById(CloudAlbumConfig.dialogConfirmId);
        deletePhoto.setText("删除图片");
        // The confirm button takes half the dialog width, for example 1080*70/200 = 378 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wm.getDefaultDisplay()
                .getWidth() * 70 / 200, LinearLayout.LayoutParams.MATCH_PARENT);
        deletePhoto.setLayoutParams(params);

        deletePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("正在删除...").show();
                // Sends the request for the photo at currentIndex through
                // AlbumRequest.addPhotosToFolderAsync, with the result delivered through handler.
                AlbumRequest.addPhotosToFolderAsync(title, description, albumName,
                        photos.get(currentIndex).photoId,
                        handler, new RequestCallback() {
                            @Override
                            public void callback(Object obj) {
                                handleResponse((BaseResponseInfo) obj);
                            }

                            public void handleResponse(BaseResponseInfo response) {
                                if (response != null) {
                                    // Code 0 refreshes the indicator, pager and adapter and then
                                    // calls finishDelete. Code 205 goes to hideBars, and any other
                                    // code shows a retry message. Every branch dismisses the
                                    // progress dialog, the confirm dialog and the mask.
                                    if (response.mCode == 0) {// 正确返回
                                        pageIndicator.setText((currentIndex + 1)
                                                + "/" + photos.size());
                                        viewPager.setCurrentItem(startPosition);
                                        ToastUtils.showToast(context,
                                                "删除成功");
                                        pagerAdapter.notifyDataSetChanged();// 通知adapter数据改变
                                        maskLayout.setVisibility(View.GONE);
                                        dialog.dismiss();
                                        progressDialog.dismiss();
                                        finishDelete(true);
                                    } else if (response.mCode == 205) {
                                        ToastUtils.showToast(context,
                                                "删除失败");
                                        progressDialog.dismiss();
                                        maskLayout.setVisibility(View.GONE);
                                        dialog.dismiss();
                                        hideBars();
                                    } else {
                                        ToastUtils.showToast(context,
                                                "删除失败,请重新操作");
                                        progressDialog.dismiss();
                                        maskLayout.setVisibility(View.GONE);
                                        dialog.dismiss();
                                    }
                                } else {
                                    Toast.makeText(getContext(),
                                            "网络请求失败,请检查网络", Toast.LENGTH_LONG)
                                            .show();
                                    progressDialog.dismiss();
                                    maskLayout.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                            }
                        });

            }
        });
        dialog.show();
    }

    /**
     * deleted is static, so its value outlives this page instance. It is assigned only here, and
     * the only caller in this class passes true.
     */
    protected void finishDelete(boolean b) {
        TongJi.trackPageKey("照片详情/删除");

        deleted = b;
        MainActivity.instance.onBackPressed();
    }

    /**
     * Reached on response code 205; it shows the login-again dialog.
     */
    protected void hideBars() {
        ServiceUtils.showLoginAgainDialog();
    }

    @Override
    public void onClose() {
        // Pausing the loader and dropping its memory cache releases bitmap memory when the page
        // closes. System.gc only requests a collection.
        if (imageLoader != null) {
            imageLoader.pause();
            imageLoader.clearMemoryCache();
            System.gc();
        }
    }

    @Override
    protected void onPagerHidden() {
        // When the pager is hidden, both bars are made visible and animated in; onPagerShown below
        // does the reverse.
        topBar.startAnimation(AnimationUtils
                .loadAnimation(getContext(), 2130968596));
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setAnimation(LayoutAnimtion.bottomBarInAnimation());
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPagerShown() {
        bottomBar.setAnimation(LayoutAnimtion.bottomBarOutAnimation());
        topBar.startAnimation(AnimationUtils
                .loadAnimation(getContext(), 2130968597));
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private void playSlideOut() {
        TranslateAnimation anim = new TranslateAnimation(0, Utils.screenW, 0, 0);
        anim.setDuration(256L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            public void onAnimationStart(Animation paramAnimation) {
            }

            public void onAnimationEnd(Animation paramAnimation) {
                MainActivity.instance.onBackPressed();
            }
        });
        anim.setFillAfter(true);
        this.startAnimation(anim);
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode,
                                      Intent data) {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        // Resumes the loader paused in onClose, if there is one.
        if (imageLoader != null) {
            imageLoader.resume();
        }
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    protected void loadData() {
        // maskLayout and titleView are looked up here, so loadData must run before onDeleteClicked
        // uses the mask.
        maskLayout = (RelativeLayout) rootView.findViewById(2131493109);
        maskLayout.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(2131492997);

        bottomBar.setBackgroundColor(-10397360);
        deleteButton.setBackgroundResource(2130837916);

        shareButton.setBackgroundResource(2130837924);
        titleView.setTextColor(Color.WHITE);
    }

    @Override
    public boolean onBack() {
        boolean res = false;
        if (backPending) {
            backPending = false;
            playSlideOut();
            res = true;
        }
        return res;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    private boolean backPending = true;
    private TextView titleView;
    /**
     * Package-private, and used by the anonymous dialog listeners in onDeleteClicked.
     */
    RelativeLayout maskLayout;

    private TransportImgs transport;
    public static boolean deleted = false;

}

/*
 * Shows a generated QR code inside a black square box, with an "add image" button on top that
 * leads through a photo picker to EditSmallImgPage, whose result comes back to a fresh instance of
 * this page. The constructor builds the views and setPageInfo must follow it, because setPageInfo
 * fills those views and creates qrBitmap. It either encodes the content with an optional logo
 * through QRUtils.encode2, or in mode 1 with a non-empty key decodes a ready image file. Back and
 * OK both write the live QR bitmap to one fixed file; OK also hands it to the callback. Bitmaps
 * given to other pages are copies, because handleBack recycles this page's logo, QR and
 * background.
 */
package cn.garmevio.qrcodepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;

import com.google.zxing.WriterException;

import java.util.List;

public class EditQRCodeImgPage extends RelativeLayout implements IPage{
	/**
	 * Side of the square box that holds the QR image; setPageInfo also uses it as the target size
	 * when downsampling a saved image.
	 */
	private int boxSize = UtilsIni.getScaledSize(412);
	/**
	 * Side of the add-image button centered on the QR code.
	 */
	private int addSize = Utils.getScaledSize(110);

	private EffectiveImageButton backButton;
	private EffectiveImageButton okButton;
	private TextView backLabel;
	private Context context;
	private Bitmap background;
	private RelativeLayout contentLayout;
	private ImageView qrImageView;
	private Bitmap qrBitmap;
	private ImageView addImgBgView;
	private ImageView addImgView;
	private ImageView bgView;
	private ImageView loadingView;
	private RotateAnimation rotateAnimation;
	private boolean rotating;
	/**
	 * Logo drawn into the QR code; null means no logo, and the add-image placeholder is shown
	 * instead.
	 */
	private Bitmap logoBitmap;
	private QRCodeImgCallBack callBack;
    private int mode;
    private String content;

	public EditQRCodeImgPage(Context context, Bitmap background){
		super(context);
		this.context = context;
		this.background = background;
		initView();
	}

	/**
	 * Builds the view tree; children of addImgLayout are stacked in the order added, so the QR
	 * image is at the bottom and the add button on top.
	 */
	private void initView(){
		if(background != null){
			setBackgroundDrawable(new BitmapDrawable(background));
		}else{
			setBackgroundColor(0xFF53535A);
		}
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButton = new EffectiveImageButton(context);
		// Id 1 is what the ALIGN_RIGHT, ALIGN_TOP and ALIGN_BOTTOM rules of backLabel refer to;
		// both must change together.
		backButton.setId(1);
		backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		backButton.setOnClickListener(clickListener);
		addView(backButton, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		params.addRule(RelativeLayout.ALIGN_TOP, 1);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		backLabel = new TextView(context);
		backLabel.setText("返回");
		backLabel.setTextSize(16);
		backLabel.setGravity(Gravity.CENTER_VERTICAL);
		backLabel.setTextColor(0xffffffff);
		addView(backLabel, params);

		// The QR box is boxSize square, centered horizontally and set a scaled 350 down from the
		// top.
		params = new LayoutParams(boxSize, boxSize);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = Utils.getScaledSize(350);
		RelativeLayout addImgLayout = new RelativeLayout(context);
		addImgLayout.setBackgroundColor(0xff000000);
		addView(addImgLayout, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		qrImageView = new ImageView(context);
		addImgLayout.addView(qrImageView, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addImgBgView = new ImageView(context);
		addImgLayout.addView(addImgBgView, params);

		params = new LayoutParams(addSize, addSize);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addImgView = new ImageView(context);
		// The only tap target for choosing a logo; its size is fixed at addSize, so it keeps that
		// area even when setPageInfo clears its drawable, and is removed only by the mode 1 key
		// branch setting it GONE.
		addImgView.setOnClickListener(clickListener);
		addImgLayout.addView(addImgView, params);

		params = new LayoutParams(UtilsIni.getScaledSize(138), UtilsIni.getScaledSize(138));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = UtilsIni.getScaledSize(80);
		okButton = new EffectiveImageButton(context);
		okButton.setButtonImage(R.drawable.puzzlewordtips_icon_ok_normal, R.drawable.puzzlewordtips_icon_ok_highlight);
		okButton.setOnClickListener(clickListener);
		addView(okButton, params);
	}

	private OnClickListener clickListener = new OnClickListener(){
		// Built once per listener; back and OK write to this same path, so each save replaces the
		// last one.
		private String savePath=FileUtils.getSdcardPath()+"PocoJane/appdata/userqrcode.img";
		@Override
		public void onClick(View v){
			if(v == backButton){
				// Saves only a live bitmap, so a failed encode (qrBitmap null) skips the write but
				// the info page still opens.
				if(qrBitmap != null && !qrBitmap.isRecycled()){
					QRUtils.saveBitmapToFile(savePath,qrBitmap);
				}
				// Copies are passed because handleBack here recycles background and logoBitmap.
				EditQRCodeInfoPage page = new EditQRCodeInfoPage((Activity)context, (background == null ? null : background.copy(Bitmap.Config.ARGB_8888, true)));
				page.setPageInfo(mode, content, (logoBitmap == null ? null : logoBitmap.copy(Bitmap.Config.ARGB_8888, true)));
				page.setQRCodeImgCallBack(callBack);
				MainActivity.instance.onBackPressed();
				MainActivity.instance.showOverlay(page);
			}else if(v == addImgView){
				openPhotoPicker();
			}else if(v == okButton){
				// Saving and the callback need both a callback and a live QR bitmap; clearAllPages
				// runs in every case, so without them the pages close with nothing saved.
				if(callBack != null && qrBitmap != null && !qrBitmap.isRecycled()){
					QRUtils.saveBitmapToFile(savePath,qrBitmap);
					callBack.onQRCodeImgSaved(savePath, qrBitmap);
				}
				MainActivity.instance.clearAllPages();
			}
		}
	};

	public void setPageInfo(int type, String content, String key, Bitmap logoBitmap){
        mode = type;
        // Modes other than 1, and mode 1 without a key, follow the same encode path; mode 1 with a
        // key shows a decoded file instead.
        if (type != 1) {
            if (content == null)
                content = "";
            this.content = content;
            this.logoBitmap = logoBitmap;
            // With a live logo the placeholder images are cleared so the logo in the QR shows;
            // otherwise the grey backing and add icon are shown.
            if (logoBitmap != null && !logoBitmap.isRecycled()) {
                addImgBgView.setImageDrawable(null);
                addImgView.setImageDrawable(null);
            } else {
                addImgBgView.setImageResource(R.drawable.qr_img_bg);
                addImgView.setImageResource(R.drawable.qr_add_img);
            }
            try {
                // The old QR bitmap is recycled and nulled before encoding; if encode2 throws,
                // qrBitmap stays null, so back and OK skip saving.
                if (qrBitmap != null && !qrBitmap.isRecycled()) {
                    qrBitmap.recycle();
                    qrBitmap = null;
                }
                qrBitmap = QRUtils.encode2(content, logoBitmap);
                qrImageView.setImageBitmap(qrBitmap);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            if (content == null)
                content = "";
            this.content = content;
            this.logoBitmap = logoBitmap;
            // Here key is a file path; the add-image views are hidden because the decoded image
            // replaces the generated QR.
            if (key != null && !key.equals("")) {
                addImgBgView.setVisibility(View.GONE);
                addImgView.setVisibility(View.GONE);
                // Decode the saved image downsampled to roughly the box size, then delete the file
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(key, options);
                int srcW = options.outWidth;
                int srcH = options.outHeight;
                int max;
                if (srcW > srcH) {
                    max = srcW;
                } else {
                    max = srcH;
                }
                // inSampleSize is the longer side divided by boxSize, e.g. a 2000x1500 file with a
                // boxSize of 400 gives 5; an image smaller than the box gives 0, which the decoder
                // treats as 1.
                int ratio = max / boxSize;
                options.inSampleSize = ratio;
                options.inJustDecodeBounds = false;
                qrBitmap = BitmapFactory.decodeFile(key, options);
                if (qrBitmap != null)
                    qrImageView.setImageBitmap(qrBitmap);
                // The file is deleted after the decode whether or not decoding returned a bitmap.
                FileUtils.deleteFile(key);
            } else {
                if (logoBitmap != null && !logoBitmap.isRecycled()) {
                    addImgBgView.setImageDrawable(null);
                    addImgView.setImageDrawable(null);
                } else {
                    addImgBgView.setImageResource(R.drawable.qr_img_bg);
                    addImgView.setImageResource(R.drawable.qr_add_img);
                }
                try {
                    if (qrBitmap != null && !qrBitmap.isRecycled()) {
                        qrBitmap.recycle();
                        qrBitmap = null;
                    }
                    qrBitmap = QRUtils.encode2(content, logoBitmap);
                    qrImageView.setImageBitmap(qrBitmap);

                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * The callback is forwarded to every page this one opens and is dropped in onClose.
	 */
	public void setQRCodeImgCallBack(QRCodeImgCallBack callBack){
		this.callBack = callBack;
	}

	private void startRotateAnimation(){
		loadingView.clearAnimation();
		loadingView.setAnimation(null);
		if(rotateAnimation == null){
			rotateAnimation = new RotateAnimation(359, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
			rotateAnimation.setDuration(500);
			rotateAnimation.setFillAfter(true);
		}else{
			rotateAnimation.reset();
		}
		rotateAnimation.start();
		rotating = true;
		loadingView.setAnimation(rotateAnimation);
	}

	/**
	 * Opens the picker as an overlay; its listener uses only the first selected photo and passes a
	 * null path when none was chosen, in which case EditSmallImgPage loads no image.
	 */
	public void openPhotoPicker(){
		PhotoPickerPage qrpage = new PhotoPickerPage(getContext());
		qrpage.setModel(16730372);
		qrpage.setPageBackground(null);
		qrpage.setOnNextClickListener(new OnNextBtnClickListener(){

			@Override
			public void onNextBtnClick(int type, List<CameraInfo> infos){
				String path = null;
				if(infos != null && infos.size() > 0){
					CameraInfo info = infos.get(0);
					path = info.getPath();
				}

				MainActivity.instance.hideOverlay();
				// The overlay is hidden, then the small-image page gets copies of background and
				// logo so it owns its own bitmaps.
				EditSmallImgPage smallPage = new EditSmallImgPage((Activity)context, path, (background == null ? null : background.copy(Bitmap.Config.ARGB_8888, true)));
				smallPage.setPageInfo(mode, content, (logoBitmap == null ? null : logoBitmap.copy(Bitmap.Config.ARGB_8888, true)));
				smallPage.setQRCodeImgCallBack(callBack);
				MainActivity.instance.onBackPressed();
				MainActivity.instance.showOverlay(smallPage);
			}
		});
		MainActivity.instance.showOverlay(qrpage);
	}

	/**
	 * Frees every bitmap this page owns; after this none of them may be drawn or copied.
	 */
	private void recycleBitmaps(){
		recycleBitmap(logoBitmap);
		recycleBitmap(qrBitmap);
		recycleBitmap(background);
	}

	private void recycleBitmap(Bitmap bitmap){
		// Null and already-recycled bitmaps are skipped, so repeated calls do nothing more.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}

	@Override
	public void onRestore(){

	}

	@Override
	public void onClose(){
		callBack = null;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event){
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event){
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data){
		return false;
	}

	@Override
	public boolean handleBack(){
		recycleBitmaps();
		return false;
	}

	@Override
	public boolean onActivityResumed(){
		return false;
	}

	@Override
	public boolean onActivityStopped(){
		return false;
	}

	@Override
	public boolean onActivityPaused(){
		return false;
	}

	@Override
	public boolean onActivityDestroyed(){
		return false;
	}

	@Override
	public boolean onActivityStarted(){
		return false;
	}

	/**
	 * Receives the path the QR image was written to and the page's own qrBitmap, not a copy, so
	 * recycleBitmaps on this page frees the same object.
	 */
	public interface QRCodeImgCallBack{

		public void onQRCodeImgSaved(String key, Bitmap bitmap);
	}
}

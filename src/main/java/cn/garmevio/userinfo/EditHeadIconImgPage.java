/*
 * Lets the user frame an image inside a fixed crop window and save the result as a PNG for a head
 * icon or a cover. The mode given at construction sets the window's size and position from the
 * screen dimensions, and initViews lays out the close button, the CutQRIconView with a dashed
 * frame over it, and the confirm button. Confirming renders the framed image, writes it under the
 * sdcard path and hands the circle flag and file path to the listener before the overlay closes.
 * Closing reports back through onBackClick, and back handling recycles the page's bitmaps.
 */
package cn.garmevio.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.qrcodepage.CutQRIconView;
import cn.garmevio.qrcodepage.QRUtils;
import cn.garmevio.tianutils.ShareData;

public class EditHeadIconImgPage extends RelativeLayout implements IPage{
	private Context context;
	private Bitmap bitmap;
	private String imagePath;

	private OnBackClickListener backListener;

	public static int MODE_HEAD = 0;
	public static int MODE_COVER = 1;
	/**
	 * Static, so the last constructed page sets it for every instance; -1 matches neither mode.
	 */
	public static int mode = -1;

	/**
	 * Defaults that stay in use only when mode matches neither constant; initViews otherwise
	 * derives the size from the screen.
	 */
	private int iconWidth = UtilsIni.getRealPixel(510);
	private int iconHeight = UtilsIni.getRealPixel(510);
	private int iconTopMargin = -1;

	private EffectiveImageButton closeButton;
	private EffectiveImageButton okButton;

	private CutQRIconView iconView;
	private DashView dashView;
	private Bitmap placeholder = null;

	public EditHeadIconImgPage(Context context, String path, Bitmap bitmap,int mode, OnBackClickListener listener) {
		super(context);
		this.context = context;
		this.imagePath = path;
		this.bitmap = bitmap;
		this.mode = mode;
		this.backListener = listener;

		initViews();
	}

	private void initViews() {
		// Example: on a 1080 x 1920 screen, head mode gives an 804 px square window 424 px from
		// the top, and cover mode a 938 x 627 window 546 px from the top.
		if(mode == MODE_HEAD) {
			iconWidth = (int) (ShareData.screenWidth * 0.745);
			iconHeight = (int) (ShareData.screenWidth * 0.745);

            iconTopMargin = (int) (ShareData.screenHeight * 0.22115);
		}
		else if(mode == MODE_COVER) {
			iconWidth = (int) (ShareData.screenWidth * 0.869);
			iconHeight = (int) (ShareData.screenHeight * 0.3268);

			iconTopMargin = (int) (ShareData.screenHeight *0.2845);
		}

		// Without a bitmap the page uses a flat gray background, and a gray placeholder of the
		// window size is drawn; handleBack recycles it.
		if (bitmap != null) {
			setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		else{
			setBackgroundColor(0xff53535a);
			placeholder = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(placeholder);
			canvas.drawColor(0xff53535a);
		}


		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        lp1.topMargin = (int) (ShareData.screenHeight * (0.028));
		closeButton = new EffectiveImageButton(context);
		closeButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
		closeButton.setOnClickListener(clickListener);
		addView(closeButton, lp1);
		closeButton.setId(1000);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout containerConver = new RelativeLayout(getContext());
		this.addView(containerConver, lp);

		lp = new LayoutParams(iconWidth, iconHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = iconTopMargin;
		RelativeLayout container = new RelativeLayout(context);
		containerConver.addView(container, lp);

		lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconView = new CutQRIconView(context);
		iconView.setDef_space_size(0);
		iconView.setDef_max_size(2);
		container.addView(iconView, lp);

		lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added after the icon view so the dashed border draws on top of it.
		dashView = new DashView(context);
		container.addView(dashView, lp);

		lp = new LayoutParams(UtilsIni.getRealPixel(136), UtilsIni.getRealPixel(136));
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.bottomMargin = UtilsIni.getRealPixel(80);
		okButton = new EffectiveImageButton(context);
		okButton.setButtonImage(R.drawable.puzzlewordtips_icon_ok_normal, R.drawable.puzzlewordtips_icon_ok_highlight);
		okButton.setOnClickListener(clickListener);
		addView(okButton, lp);
		okButton.setId(1001);

		// Only a non-blank path is loaded; otherwise the window stays empty.
		if(imagePath != null && !imagePath.trim().equals("")) {
            iconView.setGifAsJpgOrPng(true);
            iconView.loadIcon(imagePath);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == closeButton) {
				MainActivity.instance.onBackPressed();
			} else if (v == okButton) {
				// Head icons are reported as circular and covers are not; if mode matches neither,
				// the listener gets true and a null path.
				boolean iscircle =true;
				String filePath = null;
				if(mode ==MODE_HEAD) {
					filePath = Utils.getSdcardPath() + "/PocoJane/appdata/userinfo/" +
							"headicon.png";
					// The preview is QRUtils.logoSize square in both modes and is freed once
					// written.
					Bitmap bmp = iconView.createPreviewBitmap(QRUtils.logoSize, QRUtils.logoSize);
					BitmapUtils.saveBitmap(bmp, filePath, Bitmap.CompressFormat.PNG);
					if(bmp != null && !bmp.isRecycled()){
						bmp.recycle();
					}
				}
				else if(mode == MODE_COVER) {
					filePath = Utils.getSdcardPath() + "/PocoJane/appdata/userinfo/" +
							 "covericon.png";
					Bitmap bmp = iconView.createPreviewBitmap(QRUtils.logoSize, QRUtils.logoSize);
					BitmapUtils.saveBitmap(bmp, filePath, Bitmap.CompressFormat.PNG);
					if(bmp != null && !bmp.isRecycled()){
						bmp.recycle();
					}
					iscircle = false;
				}
				if (backListener != null){
					backListener.onBackClickWithMessage(iscircle, filePath);
				}
				MainActivity.instance.closeOverlay(EditHeadIconImgPage.this);
			}
		}
	};

	/**
	 * Scales the bitmap to the full screen size and cuts an iconHeight square from its center,
	 * with offsets clamped to 0. Example: 1080 x 1920 and iconHeight 804 give x = 138, y = 558.
	 */
	private Bitmap cropCenter(Bitmap bmp) {
		Bitmap res = null;
		int w = Utils.getScreenWidth();
		int h = Utils.getScreenHeight();
		Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, w, h, true);
		int x = (bmp2.getWidth() - iconHeight) / 2;
		x = x < 0 ? 0 : x;
		int y = (bmp2.getHeight() - iconHeight) / 2;
		y = y < 0 ? 0 : y;
		res = Bitmap.createBitmap(bmp2, x, y, iconHeight, iconHeight);
		return res;
	}

	/**
	 * Blends the input with the qrmask drawable and returns a mutable ARGB_8888 copy, recycling
	 * the input; the mask is rescaled only when both its width and height differ from the input's.
	 * Returns null, leaving the input unrecycled, when the input is null or recycled or the mask
	 * cannot be decoded.
	 */
	private Bitmap applyMask(Bitmap bmp) {
		Bitmap res = null;
		if (bmp != null && !bmp.isRecycled()) {
			res = BitmapFactory.decodeResource(getResources(), R.drawable.qrmask);
			if (res != null && !res.isRecycled()) {
				if(res.getWidth() != bmp.getWidth() && res.getHeight() != bmp.getHeight()) {
					res = Bitmap.createScaledBitmap(res, bmp.getWidth(), bmp.getHeight(), true);
				}
			}
		}
		if (res != null && !res.isRecycled()) {
			res = filter.blendWithMask(bmp, res);
			res = res.copy(Bitmap.Config.ARGB_8888, true);
			BitmapUtils.recycleBitmap(bmp);
		}
		return res;
	}

	/**
	 * Solid white fill with radius 116 on every corner, inner and outer.
	 */
	private Drawable getShapeDrawable() {
		int r = 116;
		float[] outerRadii = {r, r, r, r, r, r, r, r};
		RectF inset = new RectF(0f, 0f, 0f, 0f);
		RoundRectShape roundRectShape = new RoundRectShape(outerRadii, inset, outerRadii);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(0xffffffff);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		return shapeDrawable;
	}

	/**
	 * Notifies the listener that the page closed with no saved file.
	 */
	@Override
	public void onClose() {
		if (backListener != null) {
			backListener.onBackClick();
		}
	}

	/**
	 * None of the activity events below are handled here; each returns false.
	 */
	@Override
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int i, int i2, Intent intent) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int j, KeyEvent e) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public void onRestore() {

	}

	/**
	 * Frees the source bitmap and the gray placeholder as the page goes, and returns false so the
	 * event is not claimed here.
	 */
	@Override
	public boolean handleBack() {
		BitmapUtils.recycleBitmap(bitmap);
        BitmapUtils.recycleBitmap(placeholder);
		return false;
	}
}

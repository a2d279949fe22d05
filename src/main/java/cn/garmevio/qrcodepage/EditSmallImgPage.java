/*
 * Lets the user frame a picked photo as the QR logo: it cuts a centered boxSize square from the
 * page background, masks it and draws a border on it to form a frame, then shows that frame over a
 * CutQRIconView loaded with the photo. OK cuts a logoSize square from the cut view and reopens
 * EditQRCodeImgPage with it; cancel reopens it with the logo that was in use before. setPageInfo
 * and setQRCodeImgCallBack must be called before a button is tapped, since the click handler
 * passes mode, content and callback on.
 */
package cn.garmevio.qrcodepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;

public class EditSmallImgPage extends RelativeLayout implements IPage{
	/**
	 * Side of the preview square and of the square cut from the background.
	 */
	private int boxSize = UtilsIni.getScaledSize(510);

	private EffectiveImageButton cancelButton;
	private EffectiveImageButton okButton;
	private Context context;
	private Bitmap srcBitmap;
	private String imagePath;
	private CutQRIconView cutView;
	private ImageView previewView;
	/**
	 * Masked and bordered frame shown over the cut view; applyMask returns null when the mask
	 * cannot be decoded.
	 */
	private Bitmap resultBitmap = null;
	private int mode;
	private String content;
    /**
     * Logo in use before this page opened; handed back on cancel and recycled on OK.
     */
    private Bitmap originalBitmap;
    private EditQRCodeImgPage.QRCodeImgCallBack callBack;

	public EditSmallImgPage(Context context, String imagePath, Bitmap srcBitmap){
		super(context);
		this.context = context;
		this.imagePath = imagePath;
		this.srcBitmap = srcBitmap;
		initView();
	}

	private void initView(){
		if(srcBitmap != null){
			resultBitmap = cropCenter(srcBitmap);
			setBackgroundDrawable(new BitmapDrawable(srcBitmap));
		}else{
			setBackgroundColor(0xFF53535A);
			resultBitmap = Bitmap.createBitmap(boxSize, boxSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);
			canvas.drawColor(0xFF53535A);
		}
		// applyMask recycles its input, so only the value it returns may be used from here on.
		resultBitmap = applyMask(resultBitmap);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cancelButton = new EffectiveImageButton(context);
		cancelButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
		cancelButton.setOnClickListener(clickListener);
		addView(cancelButton, params);

		params = new LayoutParams(boxSize, boxSize);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout previewLayout = new RelativeLayout(context);
		addView(previewLayout, params);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		cutView = new CutQRIconView(context);
		previewLayout.addView(cutView, params);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added after cutView so the frame with its transparent masked area draws over the photo.
		previewView = new ImageView(context);
		previewView.setImageBitmap(resultBitmap);
		previewLayout.addView(previewView, params);

		params = new LayoutParams(UtilsIni.getScaledSize(138), UtilsIni.getScaledSize(138));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = UtilsIni.getScaledSize(80);
		okButton = new EffectiveImageButton(context);
		okButton.setButtonImage(R.drawable.puzzlewordtips_icon_ok_normal, R.drawable.puzzlewordtips_icon_ok_highlight);
		okButton.setOnClickListener(clickListener);
		addView(okButton, params);

		// The photo is loaded only for a non-blank path; a null path from the picker leaves the
		// cut view empty.
		if(imagePath != null && !imagePath.trim().equals("")){
			cutView.setImage(imagePath);
		}
	}

	// Scales the bitmap to screen size and cuts out a centered square of boxSize
	private Bitmap cropCenter(Bitmap srcBitmap){
		Bitmap bmp = Bitmap.createScaledBitmap(srcBitmap, Utils.getScreenWidth(), Utils.getScreenHeight(), true);
		Log.i("bbb", "---W:" + bmp.getWidth() + ",H:" + bmp.getHeight());
		// For a 1080x1920 screen and a boxSize of 510, left is 285 and top is 705; clamping keeps
		// a negative offset at 0.
		int left = (bmp.getWidth() - boxSize) / 2;
		int top = (bmp.getHeight() - boxSize) / 2;
		if(left < 0)
			left = 0;
		if(top < 0)
			top = 0;
		Bitmap cropped = Bitmap.createBitmap(bmp, left, top, boxSize, boxSize);
		// The scaled copy is freed unless it is srcBitmap itself or was returned as the crop;
		// srcBitmap stays as the page background.
		if(bmp != srcBitmap && bmp != cropped){
			bmp.recycle();
		}
		return cropped;
	}

	// Masks the bitmap and draws the cut border over it; recycles the input
	private Bitmap applyMask(Bitmap targetBitmap){
		Bitmap maskBitmap = null;
		if(targetBitmap != null && !targetBitmap.isRecycled()){
			maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qrmask);
			// The mask is rescaled only when both width and height differ from the target; a mask
			// that matches in one dimension is used as decoded.
			if(maskBitmap != null && !maskBitmap.isRecycled() && maskBitmap.getWidth() != targetBitmap.getWidth() && maskBitmap.getHeight() != targetBitmap.getHeight()){
				Bitmap decodedMask = maskBitmap;
				maskBitmap = Bitmap.createScaledBitmap(decodedMask, targetBitmap.getWidth(), targetBitmap.getHeight(), true);
				if(decodedMask != maskBitmap){
					decodedMask.recycle();
				}
			}
		}
		Bitmap resultBitmap = null;
		if(maskBitmap != null && !maskBitmap.isRecycled()){
			// The composite is copied to a mutable ARGB_8888 bitmap, then the composite, mask and
			// input are recycled, so callers must drop their reference to the input.
			Bitmap composite = filter.compositeMask(targetBitmap, maskBitmap);
			resultBitmap = composite.copy(Bitmap.Config.ARGB_8888, true);
			recycleBitmap(composite);
			recycleBitmap(maskBitmap);
			recycleBitmap(targetBitmap);
			Bitmap decodedBorder = BitmapFactory.decodeResource(getResources(), R.drawable.qr_cut_img_border);
			Bitmap borderBitmap = Bitmap.createScaledBitmap(decodedBorder, resultBitmap.getWidth(), resultBitmap.getHeight(), true);
			if(decodedBorder != borderBitmap){
				decodedBorder.recycle();
			}
			// The result is the masked image with the border scaled to the same size and drawn on
			// top; both intermediate bitmaps are recycled.
			Bitmap bmp = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(resultBitmap, 0F, 0F, null);
			canvas.drawBitmap(borderBitmap, 0F, 0F, null);
			if(!borderBitmap.isRecycled()){
				borderBitmap.recycle();
			}
			if(!resultBitmap.isRecycled()){
				resultBitmap.recycle();
			}
			return bmp;
		}
		// Reached when the input is null or recycled or the mask failed to decode; the input is
		// then left unrecycled.
		return null;
	}

	private OnClickListener clickListener = new OnClickListener(){

		@Override
		public void onClick(View v){
			// Both buttons rebuild the QR page with a copy of srcBitmap when there is one, because
			// handleBack here recycles srcBitmap.
			EditQRCodeImgPage page = new EditQRCodeImgPage(context, srcBitmap == null ? null : srcBitmap.copy(Bitmap.Config.ARGB_8888, true));
			if(v == cancelButton){
                // Cancel passes the earlier logo unchanged with no key, so the QR page re-encodes
                // with it.
                page.setPageInfo(mode, content, null, originalBitmap);
			}else if(v == okButton){
                // The old logo is freed before the new one is cut at a logoSize square; ownership
                // of the new bitmap moves to the QR page.
                recycleBitmap(originalBitmap);
				Bitmap tmpbmp = cutView.createCutBitmap(QRUtils.logoSize, QRUtils.logoSize);
                page.setPageInfo(mode, content, null, tmpbmp);
			}
            page.setQRCodeImgCallBack(callBack);
			MainActivity.instance.onBackPressed();
			MainActivity.instance.showOverlay(page);
		}
	};

	private void recycleBitmap(Bitmap bitmap){
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}

	@Override
	public void onRestore(){

	}

	@Override
	public void onClose(){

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
		// Frees the background and frame; originalBitmap is not freed here because cancel hands it
		// on.
		recycleBitmap(srcBitmap);
		recycleBitmap(resultBitmap);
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
     * Only stores values for the click handler; a null content becomes an empty string.
     */
    public void setPageInfo(int type, String content, Bitmap originalBitmap){
        mode = type;
        if (content == null)
            content = "";
        this.content = content;
        this.originalBitmap = originalBitmap;
    }

    public void setQRCodeImgCallBack(EditQRCodeImgPage.QRCodeImgCallBack callBack){
        this.callBack = callBack;
    }

	private Drawable getShapeDrawable(){
		float radius = 116;
		float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		RectF rect = new RectF(0, 0, 0, 0);
		float[] innerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		RoundRectShape roundRectShape = new RoundRectShape(outerR, rect, innerR);
		ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
		drawable.getPaint().setColor(Color.WHITE);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		return drawable;
	}
}

/*
 * Hosts a PolygonPuzzlesView and a framing background image, and forwards nearly all puzzle
 * operations straight to that view. Both children are built in the constructor but are attached
 * only when the frame's size changes while scale is non-zero. A posted runnable then fits a box
 * with aspect ratio scale (width over height) inside the frame minus margins, stores its size in
 * imageWidth and imageHeight, and adds the background, slightly larger, and the puzzle view, both
 * centered. So setScale must be called before the first size change, or the frame stays empty.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.jane.util.Utils;

import java.util.HashMap;
import java.util.List;

class PolygonPuzzlesFrame extends FrameLayout
{

	/**
	 * Public so callers can reach the puzzle view directly. Every delegating method below uses it,
	 * so it must not be replaced after initViews.
	 */
	public PolygonPuzzlesView puzzleView;

	ImageView backgroundImage;
	/**
	 * Width-to-height ratio of the puzzle area. Zero means no layout is done in onSizeChanged.
	 */
	float scale = 0.0F;
	
	/**
	 * Laid-out puzzle size in pixels. It stays 0 until the runnable posted by onSizeChanged has
	 * run.
	 */
	int imageWidth = 0;
	int imageHeight = 0;


	public PolygonPuzzlesFrame(Context context)
	{
		super(context);

		initViews(context);
	}

	/**
	 * Only creates the two children. Adding them is left to onSizeChanged, which removes and
	 * re-adds them on every size change.
	 */
	private void initViews(Context context)
	{
		// 创建拼图View
		this.puzzleView = new PolygonPuzzlesView(context);
	 
		this.backgroundImage = new ImageView(getContext());
		this.backgroundImage.setBackgroundResource(2130838063);
		this.backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		this.backgroundImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * When true, onInterceptTouchEvent takes every touch event away from the children.
	 */
	private boolean interceptTouches = false;
	
	public float getScale() {
		return scale;
	}
	
	public Bitmap loadEffectBitmap(int index ,boolean onlyOriginal,boolean isLert) {
		return this.puzzleView.renderToBitmap(index, onlyOriginal, isLert);
	}
	
	public Rect getItemRect(int index) {
		return this.puzzleView.getImageRect(index);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
	
	public void setAllEffectBitmaps(int imageEffectIndex,int imageEffectAlph) {
		puzzleView.setAllImageEffectBitmap(imageEffectIndex, imageEffectAlph);
	}
	
	public void setEffectBitmap(int index, int effectIndex, int effectAlph, Bitmap bitmap) {
		puzzleView.setImageBitmap(index, effectIndex, effectAlph, bitmap);
	}
	
	public void setImage(int index, RotationImg image) {
		puzzleView.replaceImage(index, image);
	}
	
	public void setItemBitmap(int index, String resourceFolder, Bitmap bitmap) {
		puzzleView.replaceQRCode(index,resourceFolder,bitmap);
	}
	
	public void setCards(int index, List<CardInfo> cardInfos, int curShowCard) {
		puzzleView.setCardItems(index,cardInfos,curShowCard);
	}
	
	public void setBitmapWithPath(Bitmap bitmap, String savePath) {
		puzzleView.setSignatureBitmap(bitmap,savePath);
	}
	
	public void setOnInitializeListener(PolygonPuzzlesView$OnInitializeListener onInitializeListener) {
		puzzleView.setOnInitializeListener(onInitializeListener);
	}
	
	public void setOnItemClickListener(PolygonPuzzlesView$OnItemClickListener onItemClickListener) {
		this.puzzleView.setOnItemClickListener(onItemClickListener);
	}

	public void setOnTextClickListener(PolygonPuzzlesView$OnTextClickListener textClickListener) {
		this.puzzleView.setOnTextClickListener(textClickListener);
	}
	
	public void setTemplate(PolygonTemplate polygonTemplate)
	{
		this.puzzleView.setTemplate(polygonTemplate);
	}

	public void setSignatureCallback(SignatureCallback signatureCallback) {
		this.puzzleView.setSignatureCallback(signatureCallback);
	}
	
	public void setResourcePath(String resourcePath) {
		this.puzzleView.setSignatureText(resourcePath);
	}

	public void setMixParams(HashMap<String, Object> paramsMap,Bitmap users_bmp, float listAlpha,Bitmap resourceBmp)
	{
		this.puzzleView.updateEffect(paramsMap,users_bmp,listAlpha,resourceBmp);
	}
	
	public void setBackgroundVisible(boolean visible) {
		if (visible) {
			backgroundImage.setVisibility(View.VISIBLE);
		}else {
			backgroundImage.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setImages(RotationImg[] images, boolean limited)
	{
		this.puzzleView.setImages(images,limited);
	}

	public void setImagesWithInfo(PolygonImageInfo[] imageInfos, RotationImg[] imgs , boolean limited) {
		this.puzzleView.setImagesInfo(imageInfos,imgs,limited);
	}

	public int getImageWidth()
	{
		return this.imageWidth;
	}

	public void removeImage(int index)
	{
		this.puzzleView.refreshImage(index);
	}

	public void setImageEffectAlpha(int index, int alpha){
		this.puzzleView.setImageEffectAlph(index,alpha);
	}


	public void setCanDown(boolean pPreview) {
		this.puzzleView.setIsCanDown(pPreview);
	}
	
	public int getImageHeight()
	{
		return this.imageHeight;
	}

	public void setOutputSize(int max)
	{
		this.puzzleView.setOutputSize(max);
	}

	public void setInterceptTouches(boolean interceptTouches)
	{
		this.interceptTouches = interceptTouches;
	}

	/**
	 * Half the horizontal gap around the centered puzzle view. For example, with a frame 1080 wide
	 * and a view 1000 wide it returns 40.
	 */
	public int getCenterOffsetX()
	{
		return ( getWidth() - puzzleView.getWidth() ) / 2;
	}

	public void setSelectedIndex( int index )
	{
		this.puzzleView.setSelected(index);
	}

	public int getCenterOffsetY()
	{
		return ( getHeight() - puzzleView.getHeight() ) / 2;
	}

	public Bitmap getEffectBitmap( int index)
	{
		return this.puzzleView.getImageBitmap(index);
	}

	public PolygonTemplate getTemplate()
	{
		return this.puzzleView.getTemplate();
	}

	public void recycleImage( int index)
	{
		this.puzzleView.zoomInImage(index);
	}

	public void resetImage( int index) {
		this.puzzleView.zoomOutImage(index);
	}

	public RotationImg[] getImages() {
		return this.puzzleView.getImages();
	}

	public PolygonImageInfo[] getImagesInfo() {
		return this.puzzleView.getImagesInfo();
	}

	 
	/**
	 * Ready means the puzzle view does not report itself as busy.
	 */
	public boolean isReady() {
		return !this.puzzleView.isBusy();
	}

 
	public int getSelected() {
		return this.puzzleView.getSelected();
	}

	public Bitmap getBitmap() {
		return this.puzzleView.getSelectedBitmap();
	}

	public int getSelectImageEffectIndex() {
		return this.puzzleView.getSelectImageEffectIndex();
	}
	
	public int getSelectImageEffectAlpha() {
		return puzzleView.getSelectImageEffectAlph();
	}

	public void recycle()
	{
		this.puzzleView.clearCache();
	}
	
	/**
	 * Drops the background drawable and then releases the puzzle view's resources. After this,
	 * both must be set up again before they are drawn.
	 */
	public void clearBackground() {
		backgroundImage.setBackgroundDrawable(null);
		puzzleView.release();
	}
	
	/**
	 * Returning true here routes the whole gesture to this frame's onTouchEvent instead of the
	 * puzzle view.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(interceptTouches)return interceptTouches;
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * The new Handler binds to the calling thread's looper, which is the UI thread here. Posting
	 * puts the child rebuild after the current size-change pass instead of changing children
	 * inside it.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Handler handler = new Handler();
		// With scale still 0 nothing is posted, so no children are attached and imageWidth and
		// imageHeight keep their old values.
		if(scale != 0){
			handler.post(new Runnable() {
				@Override
				public void run() {
					int pImageWidth = 0;
					int pImageHeight = 0;
					// For portrait ratios the box must fit both dimensions. For example, a
					// 1080x1920 frame with offsetW 80 and offsetH 60 gives screenScale 1000/1860 ≈
					// 0.538, so scale 0.75 takes the else branch: width 1000 and height 1333.
					if(scale < 1)
					{
						int offsetW =  Utils.scaleSize(40) * 2;
						int offsetH =  Utils.scaleSize(30) * 2;
						float screenScale = (float)(getWidth() - offsetW) / (float)(getHeight() - offsetH);
						// A ratio narrower than the available area is limited by height, and the
						// width then follows from the height times scale.
						if(scale < screenScale)
						{
							pImageHeight = getHeight() - offsetH;
							pImageWidth = (int)((float)pImageHeight * scale);
						}
						else
						{
							pImageWidth = getWidth() - offsetW;
							pImageHeight = (int)((float)pImageWidth  / scale);
						}
					}
					else
					{
						// With scale of at least 1 only the width is fitted. For example, a width
						// of 1080 minus 80 with scale 1 gives a 1000x1000 box, and the height is
						// not checked against the frame.
						pImageWidth = getWidth() - Utils.scaleSize(40) * 2;
						pImageHeight = (int)((float)pImageWidth / scale);
					}
				
					// Clearing first keeps repeated size changes from adding the same children
					// twice.
					PolygonPuzzlesFrame.this.removeAllViews();
					FrameLayout.LayoutParams backgroundParams;
					// 接近4:3的屏幕使用较窄的边框
				    if(Math.abs((float)Utils.getScreenHeight()/(float)Utils.getScreenWidth() - 1.33) < 0.1)
				    {
				    	// A screen whose height over width lies within 0.1 of 1.33, such as
				    	// 1024/768, gets a 17-unit border instead of 34.
				    	backgroundParams = new FrameLayout.LayoutParams(pImageWidth + Utils.scaleSize(17), pImageHeight + Utils.scaleSize(17));
				    }
				    else
				    {
				    	backgroundParams = new FrameLayout.LayoutParams(pImageWidth + Utils.scaleSize(34), pImageHeight + Utils.scaleSize(34));
				    }
				    backgroundParams.gravity = Gravity.CENTER;
					addView(backgroundImage, backgroundParams);
					// These values are stored before the puzzle view is added, so getImageWidth
					// and getImageHeight match the layout params used below.
					imageWidth = pImageWidth;
					imageHeight = pImageHeight;
					FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams( pImageWidth, pImageHeight);
					viewParams.gravity = Gravity.CENTER;
					addView(puzzleView, viewParams);
				}
			});
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void refresh() {
		this.puzzleView.invalidateView();
	}

	/** Frees the cut-out previews while the page is hidden; resume draws them again. */
	public void pause() {
		puzzleView.recycleCacheBitmaps();
	}

	public void resume() {
		puzzleView.invalidate();
	}

}

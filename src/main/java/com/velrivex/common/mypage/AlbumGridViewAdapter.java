/*
 * Shows up to eight album tiles in a grid, each a pre-built AlbumView1 frame whose overlays
 * reflect an upload state. The adapter builds all eight tiles up front and returns the same tile
 * for a position on every getView, so each tile keeps its state between binds. setData reads
 * uploadState and then does one of three things: it fetches a remote image through the one
 * ListViewImgLoader that all tiles share, decodes a local file, or shows the add picture. The
 * imageUrl field guards the asynchronous path, so a late download never overwrites a tile that has
 * been rebound since. release() ends the shared loader.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridViewAdapter extends BaseAdapter{
	private List<AlbumView1> albumViews;
	private List<PageDataInfo.UploadAlbumData> albums;
	private Context context;
	private ListViewImgLoader imgLoader=null;
	
	public AlbumGridViewAdapter(Context context, List<PageDataInfo.UploadAlbumData> albums)
	{
		this.context = context;
		this.albums = albums;
		imgLoader = new ListViewImgLoader();
		// 1024*1024 bytes gives a 1 MiB memory cache, and the queue size of 8 matches the number
		// of tiles built below.
		imgLoader.setMemoryCacheSize(1024*1024);
		imgLoader.setQueueSize(8);
		
		albumViews = new ArrayList<AlbumView1>();
		// Exactly eight tiles exist, and getCount caps at eight, so getView never indexes past
		// this list.
		for(int i=0; i<8; i++)
		{
			AlbumView1 v = new AlbumView1(context);
			albumViews.add(v);
		}
	}

	@Override
	public int getCount()
	{
		// Albums beyond the first eight are never shown, and an empty list gives zero tiles.
		return albums.size() <= 8 ? albums.size() : 8;
	}

	@Override
	public Object getItem(int position)
	{
		// Tiles are addressed only by position, so no item object or id is provided.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored. The tile for a position is always the same object from
		// albumViews, so its overlays and any pending load survive scrolling and rebinding.
		AlbumView1 v = albumViews.get(position);
		v.setData(albums.get(position));
		return v;
	}
	
	public void release() 
	{
		imgLoader.release();
	}
	
	/**
	 * A FrameLayout that stacks, in add order, the photo, a mask shown during upload, and three
	 * centred status icons (uploading, complete, failed), so later children draw over earlier
	 * ones.
	 */
	public class AlbumView1 extends FrameLayout 
	{
		final private int stateNone = -2;
		final private int stateEmpty = -1;
		public RoundedImageView image;
		private RoundedImageView previewImage;
		
		private PageDataInfo.UploadAlbumData data;
		
		private ImageView loadingView;
		private ImageView failView;
		private ImageView completeView;
		RotateAnimation loadingAnimation;
		private String imgPath;
		private String imageUrl;
		private Bitmap bitmap;
		public AlbumView1(Context context)
		{
			super(context);
			initViews(context);
		}

		public AlbumView1(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initViews(context);
		}

		public AlbumView1(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			initViews(context);
		}
		
		/**
		 * The rotation is loaded once per tile and restarted whenever the loading icon is shown.
		 */
		private void initViews(Context context){
			loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
			loadingAnimation.setInterpolator(new LinearInterpolator());   
			
			image = new RoundedImageView(context);
			image.setCornerRadius(Utils.getRealPixel(12));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams lp = new LayoutParams(Utils.getScaledPixel(156), Utils.getScaledPixel(156));
			addView(image,lp);
			
			previewImage = new RoundedImageView(context);
			LayoutParams previewLayoutParams = new LayoutParams(Utils.getScaledPixel(156), Utils.getScaledPixel(156));
			previewImage.setCornerRadius(Utils.getRealPixel(12));
			previewImage.setBackgroundResource(R.drawable.album_mask_bg);
			previewImage.setVisibility(View.GONE);
			addView(previewImage, previewLayoutParams);
			
			loadingView = new ImageView(context);
			LayoutParams lpl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpl.gravity = Gravity.CENTER;
			loadingView.setImageResource(R.drawable.album_image_uploading);
			loadingView.setVisibility(View.GONE);
			addView(loadingView, lpl);
			
			completeView = new ImageView(context);
			LayoutParams cpl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cpl.gravity = Gravity.CENTER;
			CommunityLayout.skinPackageManager.applyDrawable(completeView, R.drawable.album_image_upcomplete);
			completeView.setVisibility(View.GONE);
			addView(completeView, cpl);
			
			failView = new ImageView(context);
			LayoutParams fpl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fpl.gravity = Gravity.CENTER;
			failView.setImageResource(R.drawable.album_image_upfail);
			failView.setVisibility(View.GONE);
			addView(failView, fpl);
		}
		
		public void setData(PageDataInfo.UploadAlbumData data)
		{
			// A null item leaves the tile exactly as it was, including its previous image and
			// overlays.
			if(data != null)
			{
				this.data = data;
				// Worked case: uploadState 6 shows the spinner and mask and decodes the local file
				// at albumId, and 7 shows the fail icon over the same local image. State 5 instead
				// treats albumId as a URL and loads it remotely.
				if(data.uploadState == 5){//已经上传完成
					setImageUrl(data.albumId);
					setNormal();
				}
				else if(data.uploadState == 8){//添加图片
					setAdd();
				}
				else if(data.uploadState == 6){//正在上传
					setLoading();
					setImageInFileWithSize(data.albumId, Utils.getRealPixel(156));
				}
				else if(data.uploadState == 7){//上传失败
					setFail();
					setImageInFileWithSize(data.albumId, Utils.getRealPixel(156));
				}
				else {//默认状态
					setImageBitmap(null);
				}
			}
		}
		
		public void setImageInFileWithSize(String filePath, int reqSize) 
		{
			// Clearing imageUrl makes any download still pending for this tile fail its check in
			// onLoaded, so the local picture stays.
			this.imgPath = filePath;
			this.imageUrl = null;
			image.setImageBitmap(BitmapUtil.decodeScaledBitmap(filePath, reqSize));
		}

		public void setCornerRadius(int radius) 
		{
			// Both layers get the same radius, so the mask keeps matching the photo's corners.
			image.setCornerRadius(radius);
			previewImage.setCornerRadius(radius);
		}
		
		public void setImageResource(int resId) 
		{
			image.setImageResource(resId);
		}
		
		public void setImageBitmap(Bitmap bitmap) 
		{
			this.bitmap = bitmap;
			// A null imageUrl here likewise cancels the effect of any remote load still in flight.
			this.imageUrl = null;
			image.setImageBitmap(bitmap);
		}
		
		public void setLoadingVisibility(int visibility)
		{
			loadingView.setVisibility(visibility);
			// The rotation runs only while the icon is visible, and clearing it stops the
			// animation once the icon is hidden.
			if(visibility ==VISIBLE){
				loadingView.startAnimation(loadingAnimation);
			}else{
				loadingView.clearAnimation();
			}
		}
		
		public void setWarmVisibility(int visibility)
		{
			failView.setVisibility(visibility);
		}
		public void setCompleteVisibility(int visibility){
			completeView.setVisibility(visibility);
		}
		public void showComplete(){
			completeView.setVisibility(VISIBLE);
			// The overlays are reset right away while the complete icon stays for 2000 ms. Each
			// call posts a fresh HideComplete, so two calls within that time hide the icon at the
			// first deadline.
			handler.postDelayed(new HideComplete(),2000);
			setNormal();
		}
		public void setPreViewVisibility(int visibility){
			previewImage.setVisibility(visibility);
		}
		public String getImgPath(){
			return imgPath;
		}
		
		/**
		 * Returns the set bitmap, or decodes one from the image path if none was set.
		 */
		public Bitmap getBitmap(){
			// Only setImageBitmap fills bitmap. After a file or URL image, the path is decoded
			// again at 156 real pixels; after a URL load, imgPath keeps whatever path was set
			// before, or null.
			if(bitmap==null){
				return BitmapUtil.decodeScaledBitmap(imgPath, Utils.getRealPixel(156));
			}
			return bitmap;
		}
		public void setLoading(){
			setLoadingVisibility(VISIBLE);
			setWarmVisibility(GONE);
			setPreViewVisibility(VISIBLE);
		}
		public void setFail(){
			setLoadingVisibility(GONE);
			setWarmVisibility(VISIBLE);
			setPreViewVisibility(GONE);
		}
		public void setNormal(){
			setLoadingVisibility(GONE);
			setWarmVisibility(GONE);
			setPreViewVisibility(GONE);
		}

		/**
		 * Created along with the tile, so it runs on that thread's looper. Message 1 puts the add
		 * picture back on the photo.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					image.setImageResource(R.drawable.mypage_edit_upload_image_selector);
				}
			}
		};
		class HideComplete implements Runnable{

			@Override
			public void run() {
				completeView.setVisibility(GONE);
				// Drops any still-queued run of this same instance; instances posted by other
				// calls stay queued.
				handler.removeCallbacks(this);
			}
		}
		
		public void setImageUrl(final String url){
			imageUrl = url;
			// The loader is keyed by this tile's photo view, so requests belong to the view rather
			// than to a row index.
			imgLoader.loadImage(image.hashCode(), url, Utils.getRealPixel(156), new DnImg.OnDnImgListener() {
						
						@Override
						public void onProgress(String arg0, int arg1, int arg2) {
							
						}
						
						@Override
						public void onLoaded(String arg0, String arg1, Bitmap arg2) {
							// The bitmap is applied only if it is non-null, belongs to the
							// requested url, and that url is still the tile's current one.
							// Rebinding to another URL or to a local file changes imageUrl and
							// drops this result.
							if(arg2 != null && arg0.equals(url) && url.equals(imageUrl)){
								image.setImageBitmap(arg2);
							}
						}
					});
		}
		
		public void setAdd(){
			// Clearing imageUrl also discards any pending remote image for this tile.
			imageUrl = null;
			image.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			setLoadingVisibility(GONE);
			setWarmVisibility(GONE);
			setPreViewVisibility(GONE);
		}
		
	}
}

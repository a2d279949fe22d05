/*
 * Turns a list of collected threads into list rows. Each row is a CollectThreadItem showing a
 * title, a name, a toggle button and up to three thumbnails. getView reuses a recycled row when it
 * is already a CollectThreadItem, then calls bindData, which resets the row for a new thread.
 * CollectThreadItem is an inner class, so every row shares the adapter's one ListViewImgLoader and
 * its item click listener. The toggle sends its request on a new thread and posts the result back
 * through the row's Handler, so the label, the collected flag and the tip change on the thread
 * that built the row. pauseLoading, resumeLoading and releaseLoading forward to that shared
 * loader.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;

import java.util.List;

import org.json.JSONObject;

public class CollectThreadAdapter extends BaseAdapter {
	/**
	 * Held by the reference passed in; getCount, getItem and getView all index it directly.
	 */
	public List<CircleInfo.CollectThreadInfo> threads;
	private Context context;
	public OnclickItemListner itemClickListener;
	private ListViewImgLoader imgLoader;
	
	public CollectThreadAdapter(Context context, List<CircleInfo.CollectThreadInfo> threadInfos){
		this.threads = threadInfos;
		this.context = context;
		// The cache size of 1024 * 1024 (1,048,576) and the max load count of 8 are set once here,
		// and every row loads through this same loader.
		this.imgLoader = new ListViewImgLoader();
		this.imgLoader.setCacheSize(1024 * 1024);
		this.imgLoader.setMaxLoadCount(8);
	}
	
	
	@Override
	public int getCount() {
		return this.threads.size();
	}

	@Override
	public Object getItem(int position) {
		return this.threads.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the thread, when the list
		// changes.
		return position;
	}
	
	private class CollectThreadItem extends RelativeLayout{
		private TextView titleView;
		private TextView nameView;
		private TextView collectButton;
		
		private ImageView firstImage;
		private ImageView secondImage;
		private ImageView thirdImage;
		private ImageView[] images;

		/**
		 * True means the button currently offers to cancel. bindData resets it to true for each
		 * newly bound thread, and each successful request flips it.
		 */
		private boolean collected = true;
		
		/**
		 * Set only by bindData. Both click listeners read it, so it stays null until the first
		 * bind.
		 */
		private CircleInfo.CollectThreadInfo threadInfo;
		
		/**
		 * Created with the row, so it posts to the looper of the thread that built the row, which
		 * is the thread running getView.
		 */
		private Handler handler = new Handler();
		
		public CollectThreadItem(Context context, AttributeSet attrs, int defStyle){
			super(context, attrs, defStyle);
			initViews(context);
		}
		
		public CollectThreadItem(Context context, AttributeSet attrs){
			super(context, attrs);
			initViews(context);
		}
		
		public CollectThreadItem(Context context){
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			LayoutParams larg = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Inflating with a null parent drops the root's own layout params, so the row adds the
			// content with MATCH_PARENT width and WRAP_CONTENT height itself.
			RelativeLayout contentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circle_collect_thread_item, null);
			this.addView(contentLayout,larg);
			TextView titleView = (TextView) contentLayout.findViewById(R.id.collect_title);
			this.titleView = titleView;
			TextView nameView = (TextView) contentLayout.findViewById(R.id.collect_name);
			this.nameView = nameView;
			TextView collectButton = (TextView) contentLayout.findViewById(R.id.cancle);
			this.collectButton = collectButton;
			
			//load images
			firstImage = (ImageView) this.findViewById(R.id.collect_imageView1);
			secondImage = (ImageView) this.findViewById(R.id.collect_imageView2);
			thirdImage = (ImageView) this.findViewById(R.id.collect_imageView3);
			// The images are looked up on the row itself, which works because contentLayout is
			// already a child. bindData indexes this array by image position, so its order matches
			// the first three images of a thread.
			images = new ImageView[]{firstImage, secondImage, thirdImage};
			
			//set click listener
			this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(itemClickListener != null){
						itemClickListener.onItemClick(threadInfo);
					}
				}
			});
			
			this.collectButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// While collected is true, the tap sends the cancel request through
					// requestCollect; otherwise requestUncollect sends the collect request.
					if(collected){
						requestCollect(threadInfo.threadId);
					}else {
						requestUncollect(threadInfo.threadId);
					}
				}
			});
		}
		
		private void requestCollect(final String threadId){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// A failing put is only logged, and the request still goes out with whatever
					// fields were added.
					final JSONObject result = new JSONObject();
					try{
						result.put("thread_id", threadId);
						result.put("user_id", Configure.getUid());
						result.put("access_token", Configure.getToken());
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// Runs on the worker thread. The result, possibly null, is posted to the row's
					// handler so onCollectResult touches views on the row's thread.
					final CircleInfo.YONSuccessInfo info = ServiceUtils.cancelCollectThread(result);
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							onCollectResult(info);
						}
					});
				}
			}).start();
		}
		
		/**
		 * A null info is shown as a network error. Code 0 means success and switches the row to
		 * uncollected with the 收藏 label; any other code shows the server's msg.
		 */
		private void onCollectResult(CircleInfo.YONSuccessInfo info){
			if(info != null){
				if(info.code == 0){
					this.collected = false;
					this.collectButton.setText("收藏");
					DialogUtils.showTips(getContext(), "已取消收藏", 0, 1);
				}else {
					DialogUtils.showTips(getContext(), info.msg, 0, 0);
				}
			}else {
				DialogUtils.showTips(getContext(), "网络错误", 0, 0);
			}
		}
		
		private void requestUncollect(final String threadId){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final JSONObject result = new JSONObject();
					try{
						result.put("thread_id", threadId);
						result.put("user_id", Configure.getUid());
						result.put("access_token", Configure.getToken());
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// Same steps as requestCollect, but it calls collectThread and hands the
					// result to onUncollectResult.
					final CircleInfo.YONSuccessInfo info = ServiceUtils.collectThread(result);
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							onUncollectResult(info);
						}
					});
				}
			}).start();
		}
		
		/**
		 * On code 0 the row goes back to collected with the 取消收藏 label; failures are reported as
		 * in onCollectResult.
		 */
		private void onUncollectResult(CircleInfo.YONSuccessInfo info){
			if(info != null){
				if(info.code == 0){
					this.collected = true;
					this.collectButton.setText("取消收藏");
					DialogUtils.showTips(getContext(), "已收藏", 0, 1);
				}else {
					DialogUtils.showTips(getContext(), info.msg, 0, 0);
				}
			}else {
				DialogUtils.showTips(getContext(), "网络错误", 0, 0);
			}
		}
		
		/**
		 * <p>Title: bindData</p>
		 * <p>Description: 绑定数据</p>
		 */
		private void bindData(CircleInfo.CollectThreadInfo threadInfo){
			// Binding the same instance again is skipped, so a reused row keeps its collected flag
			// and label while it shows the same thread; null input leaves the row unchanged.
			if(threadInfo == null || threadInfo == this.threadInfo){
				return;
			}
			if(threadInfo != null){
				this.threadInfo = threadInfo;
				// A newly bound thread always starts as collected, with the matching cancel label.
				this.collected = true;
				this.collectButton.setText("取消收藏");
				if(!TextUtils.isEmpty(this.threadInfo.title)){//绑定title
					this.titleView.setText(this.threadInfo.title);
				}else {
					this.titleView.setText("");
				}
				if(!TextUtils.isEmpty(this.threadInfo.name)){//绑定name
					this.nameView.setText(this.threadInfo.name);
				}else {
					this.nameView.setText("");
				}
				
				//加载图片
				firstImage.setImageBitmap(null);
				// All three images are cleared and hidden first, so images from a previous thread
				// never show on this one.
				firstImage.setVisibility(View.GONE);
				secondImage.setImageBitmap(null);
				secondImage.setVisibility(View.GONE);
				thirdImage.setImageBitmap(null);
				thirdImage.setVisibility(View.GONE);
				
				if(threadInfo.images != null && threadInfo.images.size() > 0){
					// At most three images load: a thread with 5 images fills all three views, and
					// one with 2 fills the first two and leaves the third hidden.
					int imagesSize = Math.min(3, threadInfo.images.size());
					for(int i = 0; i < imagesSize; i++){
						CircleInfo.CircleImageInfo info = threadInfo.images.get(i);
						loadImage(images[i], info.url);
					}
				}else {
					this.firstImage.setVisibility(View.GONE);
					this.secondImage.setVisibility(View.GONE);
					this.thirdImage.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Makes the view visible with a light gray placeholder before the load starts; an empty
		 * url leaves only that placeholder.
		 */
		private void loadImage(final ImageView imageView, final String url){
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(null);
			imageView.setBackgroundColor(0xffededed);
			if(!TextUtils.isEmpty(url)){
				// The request is keyed by the ImageView's hashCode, with Utils.scaleDp(150) passed
				// as the third argument.
				imgLoader.loadImage(imageView.hashCode(), url, Utils.scaleDp(150), new DnImg.OnDnImgListener() {
				
					@Override
					public void onProgress(String arg0, int arg1, int arg2) {
					}
					
					@Override
					public void onLoaded(String arg0, String arg1, Bitmap bitmap) {
						// The bitmap is set only when the reported url equals the one this call
						// asked for, so a result for another url never lands on this view.
						if(bitmap != null && url.equals(arg0)){
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectThreadItem item = null;
		// A convertView of any other type is not reused; a new row is built instead.
		if(convertView == null || !(convertView instanceof CollectThreadItem)){
			item = new CollectThreadItem(context);
		}else {
			item = (CollectThreadItem) convertView;
		}
		item.bindData(this.threads.get(position));
		return item;
	}
	
	public void setItemClickListener(OnclickItemListner listener){
		this.itemClickListener = listener;
	}
	
	public static interface OnclickItemListner{
		public void onItemClick(CircleInfo.CollectThreadInfo info);
	}
	
	public void pauseLoading(){
		if(imgLoader != null){
			imgLoader.pause();
		}
	}
	
	public void resumeLoading(){
		if(imgLoader != null){
			imgLoader.resume();
		}
	}
	
	public void releaseLoading(){
		if(imgLoader != null){
			imgLoader.release();
		}
	}
}

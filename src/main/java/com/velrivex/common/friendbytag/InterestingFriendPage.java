/*
 * Shows a paged grid of tags, twelve per page, in a ViewPager with a row of indicator dots under
 * it. Building the page shows a loading dialog and starts a background thread that fetches the
 * tags through ServiceUtils and works out how many pages there are. It then posts to mainHandler,
 * which builds one page layout, GridView and image loader per page, wires up the pager and dots,
 * and gives each grid an adapter over its slice of tagDataList. The isActive flag, cleared in
 * onClose, stops posted work from building views after the page closes. Tapping a tag's icon or
 * name opens another page, passing it the tag's id and name.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.intropage.AutoScrollViewPager;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestingFriendPage extends BasePage{

	LayoutInflater inflater;
	LinearLayout rootView;
	ImageView backButton;
	private Context context;
	ArrayList<PageDataInfo.HomePageTagData> tagDataList;

	Handler mainHandler=new Handler();
	ViewPager viewPager;
	ProgressDialog loadingDialog;
	
	/**
	 * Tags per page; pageCount and lastPageSize are derived from it once the fetch returns.
	 */
	int pageSize=12;
	int pageCount;
	/**
	 * Number of tags on the final page, from 1 to pageSize.
	 */
	int lastPageSize;
	private ArrayList<View> dotViews;

	/**
	 * Page whose dot currently has the checked background; the page change listener moves it.
	 */
	int currentIndex=0;

	private ArrayList<RelativeLayout> pageViews;

	private RelativeLayout [] pageLayouts;

	private LinearLayout dotGroup;
	private ListViewImgLoader[] imgLoaders;
	private GridView[] grids;
	/**
	 * Lets only one icon tap start the animation and open a page; it stays false until onResume
	 * sets it back.
	 */
	boolean clickEnabled=true;
	/**
	 * Picks the item layout and the icon size (166 or 140 scaled pixels). Only the one-argument
	 * constructor sets it from the screen height; the other constructors keep true.
	 */
	boolean largeImageMode=true;
	int lastSelectedPage;
	/**
	 * Cleared by onClose; every callback posted from the fetch thread checks it before touching
	 * views.
	 */
	boolean isActive=true;
	
	public InterestingFriendPage(Context context)   
	{
		super(context);
		System.out.println("vvvaa-"+ Configure.getLoginType());
		this.context=context;
		inflater=LayoutInflater.from(this.context);
		rootView=(LinearLayout)inflater.inflate(R.layout.interesting_friend, null);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootView,params);
	
		largeImageMode=Utils.isTallScreen();
		initViews();

	}
	public InterestingFriendPage(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		inflater=LayoutInflater.from(this.context);
		rootView=(LinearLayout)inflater.inflate(R.layout.interesting_friend, null);
		addView(rootView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		initViews();
	}

	public InterestingFriendPage(Context context,AttributeSet attrs,int defStyle) 
	{
		super(context, attrs,defStyle);
		this.context=context;
		inflater=LayoutInflater.from(this.context);
		rootView=(LinearLayout)inflater.inflate(R.layout.interesting_friend, null);
		addView(rootView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

		initViews();
	}

	/**
	 * The posted callbacks dismiss loadingDialog, so it has to exist before they run on the main
	 * thread. getTagflow only starts the thread, so this method returns at once with the dialog
	 * showing.
	 */
	private void initViews() {
		TongJi.trackEventById(R.integer.遇见_趣友页);
		
		// Starts as an empty list so the field is never null before the fetch replaces it.
		tagDataList=new ArrayList<PageDataInfo.HomePageTagData>();
		getTagflow();
	
		
		Mylistener mylistener=new Mylistener();
		backButton=(ImageView)rootView.findViewById(R.id.back);
		backButton.setOnClickListener(mylistener);
		loadingDialog=new ProgressDialog(context);
		loadingDialog.setMessage("正在努力加载...");
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	/**
	 * Adds one 12-pixel dot per page, 8 pixels apart, with the first one checked. It needs
	 * dotGroup and dotViews, which the posted build step sets just before calling it. With a
	 * single page the dot gets no background, so no indicator shows.
	 */
	protected void addDots() {

		for(int i=0;i<pageCount;i++){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Utils.scalePx(12),Utils.scalePx(12));
			if(i>0)params.leftMargin=Utils.scalePx(8);
			View view=new View(context);
			if(i==0){
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
			}else{
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
			}
			if(pageCount==1)view.setBackgroundDrawable(null);
			dotGroup.addView(view,params);
			dotViews.add(view);
		}
	}

	/**
	 * Worked example: 30 tags gives 30 % 12 = 6, so pageCount = 30/12 + 1 = 3 and lastPageSize =
	 * 30 - 2*12 = 6. With 24 tags the remainder is 0, so pageCount = 2 and lastPageSize = 12.
	 */
	public void getTagflow() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject params=new JSONObject();
				try {
					params.put("level2",false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// Runs off the main thread and replaces the list field; a null or empty result
				// takes the failure branch below.
				tagDataList= ServiceUtils.fetchHomePageTags(params);
		
				if(tagDataList!=null&&tagDataList.size()>0){
					if(tagDataList.size()%pageSize==0){
						pageCount=tagDataList.size()/pageSize;
						lastPageSize=pageSize;
					}else{
						pageCount=tagDataList.size()/pageSize+1;
						lastPageSize=tagDataList.size()-(pageCount-1)*pageSize;
					}
					// Views can only be built on the main thread, so this work is posted to
					// mainHandler.
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							if(isActive){
								grids=new GridView[pageCount];
								imgLoaders=new ListViewImgLoader[pageCount];
								pageLayouts=new RelativeLayout[pageCount];

								pageViews=new ArrayList<RelativeLayout>();
								dotViews=new ArrayList<View>();
								// Each page gets its own image loader, with a 1024*1024 cache and
								// at most 20 tasks. The grid it uses is the one found inside the
								// inflated interesting_viewpager layout.
								for(int i=0;i<pageCount;i++){
									grids[i]=new GridView(context);
									imgLoaders[i]=new ListViewImgLoader();
									imgLoaders[i].setCacheSize(1024*1024);
									imgLoaders[i].setMaxTasks(20);
									pageLayouts[i]=new RelativeLayout(context);
									pageLayouts[i]=(RelativeLayout)inflater.inflate(R.layout.interesting_viewpager, null);
									grids[i]=(GridView)pageLayouts[i].findViewById(R.id.mygrid);
									pageViews.add(pageLayouts[i]);
								}

								dotGroup=(LinearLayout)rootView.findViewById(R.id.dotgroup);
								RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)dotGroup.getLayoutParams();
								lp.bottomMargin=Utils.scalePx(40);
								dotGroup.setLayoutParams(lp);
								viewPager=(ViewPager)rootView.findViewById(R.id.myviewpager);
								viewPager.setAdapter(new ViewPageradapter(pageViews));
								viewPager.setPageTransformer(true, new AutoScrollViewPager.ZoomOutPageTransformer());//添加动画
								viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

									@Override
									public void onPageSelected(int position) {
										dotViews.get(currentIndex).setBackgroundResource(R.drawable.uncheck);
										dotViews.get(position).setBackgroundResource(R.drawable.check);
										currentIndex=position;
										lastSelectedPage=position;
									}
									@Override
									public void onPageScrolled(int position,
											float positionOffset, int positionOffsetPixels) {
									}
									@Override
									public void onPageScrollStateChanged(int state) {
									}
								});
								addDots();
								setGridAdapters();
								loadingDialog.dismiss();
							}
						}
					});
				}else{
					// On failure, the dialog is dismissed and a network tip is shown, but only
					// while the page is still active.
					if(isActive){
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								if(isActive){
									loadingDialog.dismiss();
									DialogUtils.showTips(context, "当前网络不给力，请稍后再试", 0, 0);
								}
							}
						});
					}
				}
			}
		}).start();
	}
	/**
	 * Each grid covers the half-open range [i*pageSize, i*pageSize + size). Every page but the
	 * last uses pageSize; the last uses lastPageSize. With 30 tags the third grid gets 24 to 30.
	 * The page index is passed 1-based.
	 */
	private void setGridAdapters() {
		if(lastPageSize==pageSize){
			for(int i=0;i<pageCount;i++){
				grids[i].setAdapter(new Myadapter(i*pageSize,pageSize+i*pageSize,i+1));
			}
		}else{
			for(int i=0;i<pageCount;i++){
				if(i<pageCount-1){
					grids[i].setAdapter(new Myadapter(i*pageSize,pageSize+i*pageSize,i+1));
				}else{
					grids[i].setAdapter(new Myadapter(i*pageSize,i*pageSize+lastPageSize,i+1));
				}
			}
		}
	}

	/**
	 * Adapts the slice of tagDataList from start (inclusive) to end (exclusive). pageIndex is
	 * 1-based and is turned back into a 0-based index when picking that page's image loader.
	 */
	class Myadapter extends BaseAdapter{

		int start,end,pageIndex;
		Myadapter(int start,int end,int pageIndex){
			this.start=start;
			this.end=end;
			this.pageIndex=pageIndex;
		}
		@Override
		public int getCount() {
			return end-start;
		}

		@Override
		public Object getItem(int position) {
			return tagDataList.get(start+position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();

				LinearLayout view=null;
				if(largeImageMode){
					view=(LinearLayout)inflater.inflate(R.layout.tag_img_text_combo2_nobottombar, null);
					holder.image=(ImageView)view.findViewById(R.id.tagimg);
					holder.text=(TextView)view.findViewById(R.id.tagtxt);
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(Utils.scalePx(166),Utils.scalePx(166));
					lp.topMargin=Utils.scalePx(36);
					holder.image.setLayoutParams(lp);
					LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp2.topMargin=Utils.scalePx(18);
					holder.text.setLayoutParams(lp2);
				}else{
					view=(LinearLayout)inflater.inflate(R.layout.tag_img_text_combo2, null);
					holder.image=(ImageView)view.findViewById(R.id.tagimg);
					holder.text=(TextView)view.findViewById(R.id.tagtxt);
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(Utils.scalePx(140),Utils.scalePx(140));
					lp.topMargin=Utils.scalePx(36);
					holder.image.setLayoutParams(lp);
					LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp2.topMargin=Utils.scalePx(18);
					holder.text.setLayoutParams(lp2);
				}
				
				view.setTag(holder);
				convertView=view;
			}else{
				holder=(ViewHolder)convertView.getTag();
			}

			// pageIndex-1 picks the image loader of the page this grid sits on.
			setimagedata(tagDataList.get(start+position).tagIcon, holder.image,pageIndex-1);
			holder.text.setText(tagDataList.get(start+position).tagName);

			// The first tap clears clickEnabled and plays a 70 ms scale to 1.1 around the icon's
			// centre. When the animation ends, the tag page opens; later taps do nothing until
			// onResume.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					if(clickEnabled){
						clickEnabled=false;
						ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f,1.1f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);   															            
						animation.setDuration(70);//设置动画持续时间  
						animation.setFillAfter(false);		//动画执行完后是否停留在执行完的状态    
						//给ImageView设置动画效果（绕着中心点伸缩动画）
						animation.setInterpolator(new DecelerateInterpolator());
						v.startAnimation(animation);	
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								IPage page=PageLoader.createPage(1280053, context);
								CommunityLayout.main.showPopupAnimated(page, true);
								HashMap<String,Object> paramsMap=new HashMap<String,Object>();
								paramsMap.put("tagid", tagDataList.get(start+position).tagId);
								paramsMap.put("tagname", tagDataList.get(start+position).tagName);
								page.callMethod("setParams", paramsMap);
							}
						});
					}

				}
			});
			// Tapping the name opens the same page straight away, with no animation and no
			// clickEnabled guard.
			holder.text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
						IPage page=PageLoader.createPage(1280053, context);
						CommunityLayout.main.showPopupAnimated(page, true);
						HashMap<String,Object> paramsMap=new HashMap<String,Object>();
						paramsMap.put("tagid", tagDataList.get(start+position).tagId);
						paramsMap.put("tagname", tagDataList.get(start+position).tagName);
						page.callMethod("setParams", paramsMap);
				}
			});
			return convertView;
		}
	}
	class ViewHolder{
		ImageView image;
		TextView text;
	}
	/**
	 * Requests the icon at 100 scaled pixels, keyed by the ImageView's hash code. The bitmap is
	 * cropped to a circle and drawn only when the callback's key equals the requested url. A null
	 * url starts no request and leaves the image as it was.
	 */
	public void setimagedata(final String url, final ImageView imageView,int pageIndex) {
		if(url!=null){
			imgLoaders[pageIndex].loadImage(imageView.hashCode(), url, Utils.scalePx(100), new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String requestKey, int progress, int total) {

				}
				@Override
				public void onLoaded(String requestKey, String path, Bitmap bitmap) {
					if(url.equals(requestKey)){
						Bitmap bm=BitmapUtil.toCircle(bitmap);
						imageView.setImageBitmap(bm);
					}
					// Runs on every loaded callback, whether or not the key matched.
					viewPager.setBackgroundColor(0xfff0f0f0);
				}
			});
		}
	}
	/**
	 * Pages are a fixed list of views. instantiateItem returns the view itself as the key, so
	 * isViewFromObject can compare by identity.
	 */
	class ViewPageradapter extends PagerAdapter{

		private ArrayList<RelativeLayout> pages;

		public ViewPageradapter(ArrayList<RelativeLayout> pages){
			this.pages=pages;
		}
		@Override
		public int getCount() {
			return pages!=null?pages.size():0;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view=pages.get(position);
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}
	}
	/**
	 * The only id it handles is the back button, which hides this page's popup.
	 */
	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id==R.id.back){
				CommunityLayout.main.hidePopup(InterestingFriendPage.this);
			}
		}
	}
	@Override
	public boolean onBack() {
		return super.onBack();
	}
	@Override
	public void onResume() {
		clickEnabled=true;
		super.onResume();
	}
	/**
	 * Detaches each grid's adapter before dropping the arrays; the loop is bounded by pageCount
	 * and skipped while grids is still null.
	 */
	void releaseViews(){
		dotViews=null;
		pageLayouts=null;
		for(int i=0;grids!=null&&i<pageCount;i++){
			grids[i].setAdapter(null);
		}
		grids=null;
		pageViews=null;
		if(viewPager!=null)viewPager.removeAllViews();
	}
	@Override
	public void onClose() {
		// isActive is cleared first, so any posted callback still pending skips its work. Then the
		// loaders close, the dialog is dismissed, pending callbacks are removed and the views are
		// released before context is dropped.
		isActive=false;
		for(int i=0;imgLoaders!=null&&i<pageCount;i++){
			imgLoaders[i].close();
		}
		if(loadingDialog!=null)loadingDialog.dismiss();
		if(mainHandler!=null)mainHandler.removeCallbacksAndMessages(null);
		releaseViews();
		context=null;
		super.onClose();
	}
}

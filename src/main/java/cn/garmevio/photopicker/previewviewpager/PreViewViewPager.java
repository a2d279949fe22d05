/*
 * Full-screen preview that pages through a list of media records, with a bar showing the current
 * record's folder name, a back button and a select button. The caller sets the listener,
 * optionally the background, and then calls setModelAndCameraInfos. That call builds a new
 * PreViewViewPagerAdapter over the list and attaches it to the ViewPager. Button taps are sent
 * through OnPreviewPagerBtnClickListener with the record on the current page, and page changes
 * update the title. pauseCurrentItem and resumeCurrentItem pass on to whichever page the adapter
 * last marked as primary.
 */
package cn.garmevio.photopicker.previewviewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.statistics.TongJi;

import java.util.ArrayList;
import java.util.List;

public class PreViewViewPager extends RelativeLayout{
	private Context context;
	private OnPreviewPagerBtnClickListener listener;
	/**
	 * -1 means no model has been set; setModel never stores -1, so a value stays in place once it
	 * has been set.
	 */
	private int model = -1;
	private List<CameraInfo> cameraInfos = new ArrayList<>();
	private PreViewViewPagerAdapter adapter;

	private LayoutParams layoutParams;

	private RelativeLayout bottomBar;
	private EffectiveImageButton selectButton;
	private ImageButton backButton;
	private TextView titleView;

	private ViewPager viewPager;

	private Drawable bgDrawable;

	/**
	 * One listener serves both buttons and tells them apart by which view was clicked.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == selectButton) {
				// The tap is reported to TongJi before the listener runs.
				TongJi.godpolicy.trackClickById(R.string.选图_选图页_查看大图_放大图_选中,context);
				int index = viewPager.getCurrentItem();
				// The current page index is checked against the list and a null entry is skipped,
				// so a tap with no record behind it does nothing. A listener must have been set by
				// this time.
				if (index < cameraInfos.size()&&cameraInfos.get(index) !=null){
					listener.onSelectClick(cameraInfos.get(index));
				}
			}else if(v == backButton){
				TongJi.godpolicy.trackClickById(R.string.选图_选图页_查看大图_放大图_返回,context);
				listener.onBackClick();
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The title follows the newly shown record's folder; an empty folder name falls back
			// to the fixed label "图片".
			if (cameraInfos != null && position < cameraInfos.size() && cameraInfos.get(position)!=null){
				String title = cameraInfos.get(position).getFolder();
				if (titleView != null){
					if ("".equals(title)){
						title = "图片";
					}
					titleView.setText(title);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public PreViewViewPager(Context context) {
		super(context);
		this.context = context;
		// The page view is reported to TongJi once for each instance, at construction.
		TongJi.godpolicy.trackScreenView(R.string.页面_选图_选图页_查看大图页,context);
		initViews();
	}

	/**
	 * A null listener is ignored. The adapter copies the listener only when it is built, so this
	 * must be called before setModelAndCameraInfos.
	 */
	public void setOnPreviewPagerBtnClickListener(OnPreviewPagerBtnClickListener listener){
		if (listener != null){
			this.listener = listener;
		}
	}

	/**
	 * The model has to be set first, because setCameraInfos builds the adapter right away and
	 * hands it the current model.
	 */
	public void setModelAndCameraInfos(int model, List<CameraInfo> cameraInfos){
		setModel(model);
		setCameraInfos(cameraInfos);
	}

	public void pauseCurrentItem(){
		if (adapter != null){
			// This is null until the ViewPager has marked a page as primary, and in that case
			// nothing is paused.
			PreViewViewPagerItem item = adapter.getCurrentItem();
			if (item != null){
				item.pause();
			}
		}
	}

	public void resumeCurrentItem(){
		if (adapter != null){
			PreViewViewPagerItem item = adapter.getCurrentItem();
			if (item != null){
				item.resume();
			}
		}
	}
	
	/**
	 * This jumps with no scroll animation and also sets the title directly, using the same
	 * empty-name fallback as onPageSelected. Only the upper bound is checked, so position must be
	 * at least 0.
	 */
	public void setCurrentItem(int position){
		if (cameraInfos != null && viewPager != null){
			if (position < cameraInfos.size()){
				viewPager.setCurrentItem(position,false);
				if (cameraInfos.get(position)!=null){
					String title = cameraInfos.get(position).getFolder();
					if (titleView != null){
						if ("".equals(title)){
							title = "图片";
						}
						titleView.setText(title);
					}
				}
			}
		}
	}

	private void setModel(int model){
		if (model != -1){
			this.model = model;
		}
	}

	private void setCameraInfos(List<CameraInfo> cameraInfos){
		// The caller's list is kept by reference. The adapter built next copies its entries, so
		// later changes to the list do not reach the pages.
		this.cameraInfos = cameraInfos;
		initAdapter();
	}

	private void initAdapter(){
		// The adapter takes bgDrawable only when it is built, so setBgDrawable must come before
		// setModelAndCameraInfos for the pages to get it.
		adapter = new PreViewViewPagerAdapter(context, bgDrawable);
		adapter.setOnPreviewPagerBtnClickListener(listener);
		adapter.setData(model, cameraInfos);
		viewPager.setAdapter(adapter);
	}

	private void initViews(){
		//整体RelativeLayout
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// This inner layout holds the pager and the select button. The bar added to this view
		// afterwards is drawn on top of it.
		RelativeLayout relativeLayout = new RelativeLayout(context);
		this.addView(relativeLayout,layoutParams);

		//ViewPager
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		viewPager = new ViewPager(context);
		viewPager.addOnPageChangeListener(pageChangeListener);
		relativeLayout.addView(viewPager,layoutParams);

		bottomBar = new RelativeLayout(context);
		// -1 is MATCH_PARENT. With no alignment rule, the bar sits at the top edge at a height of
		// Utils.scaleSize(90).
		layoutParams = new LayoutParams(-1, Utils.scaleSize(90));
		// ARGB black with alpha 0x14, so the pages show through the bar.
		bottomBar.setBackgroundColor(0x14000000);
		this.addView(bottomBar, layoutParams);

		backButton = new ImageButton(context);
		// -2 is WRAP_CONTENT, so the back button is as wide as its image and as tall as the bar.
		layoutParams = new LayoutParams(-2, Utils.scaleSize(90));
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		backButton.setImageResource(R.drawable.timeline_back);
		backButton.setOnClickListener(clickListener);
		backButton.setBackgroundColor(0x00000000);
		bottomBar.addView(backButton,layoutParams);

		titleView = new TextView(context);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_IN_PARENT);
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		// This default text stays until a page is selected or setCurrentItem runs.
		titleView.setText("照片");
		bottomBar.addView(titleView,layoutParams);

		// A square select button in the bottom-right corner of the pager layer, inset from the
		// right and bottom edges by scaled margins.
		layoutParams = new LayoutParams(UtilsIni.scaleSize(62),UtilsIni.scaleSize(62));
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.setMargins(0,0, UtilsIni.scaleSize(18), UtilsIni.scaleSize(35));
		selectButton = new EffectiveImageButton(context,R.drawable.pics_photo_sel,R.drawable.pics_photo_sel_hover);
		selectButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		selectButton.setOnClickListener(clickListener);
		relativeLayout.addView(selectButton,layoutParams);
	}

	/**
	 * The drawable becomes this view's background right away and is also stored for the next
	 * adapter that gets built.
	 */
	public void setBgDrawable(Drawable bgDrawable) {
		this.bgDrawable = bgDrawable;
		this.setBackgroundDrawable(this.bgDrawable);
	}
}

/*
 * Shows a region picker as a stack of up to three list views, one per depth of the area tree, with
 * only the list for the current level visible. The constructor builds the background, top bar and
 * lists, then fills level 0 from the loaded area list. Tapping a row with children stores the next
 * level's items in levelItems and slides the next list in; a row without children, or any row on
 * level 2, passes its id to the callback and leaves the page. The shared level counter picks the
 * list and item set that each method uses, and handleBack steps it down until it reaches 0.
 */
package cn.garmevio.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.ThirdStatistics;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class CityPickerPage extends SimpleAnimFrameLayoutPage {
	/**
	 * Holds levelCount list views indexed by level; they are built in playExitAnimation, so this
	 * is null until that runs.
	 */
	protected ArrayList<ListView> listViews;
	/**
	 * Item lists keyed by level; key 0 holds the top-level areas, and deeper keys are overwritten
	 * each time a row with children is tapped.
	 */
	protected HashMap<Integer, ArrayList<ListInfo>> levelItems;

	/**
	 * Index of the visible list, kept between 0 and levelCount - 1 by the click handler and back
	 * handling.
	 */
	protected int level = 0;
	protected int levelCount = 3;

	private ImageView backButton;
	/**
	 * The back arrow goes through the activity's back handling, so handleBack decides whether to
	 * step up a level or leave.
	 */
	private View.OnClickListener backClickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			MainActivity.instance.onBackPressed();
		}
	};

	private Bitmap background;
	private Context pageContext;

	protected AreaList.AreaInfo2[] areas;
	protected OnChooseCallback callback;

	public CityPickerPage(Context context, Bitmap background,
			OnChooseCallback callback) {
		super(context);
		pageContext = context;
		this.background = background;
		this.callback = callback;
		// areas has no initializer, so construction always loads the list from AreaList here.
		if (areas == null) {
			areas = AreaList.loadAreaList(getContext());
		}
		// Must run before setAreas, which reads the listViews created here.
		playExitAnimation();
		setAreas(areas);
		ThirdStatistics.onPageStart(pageContext,
				"\u4fee\u6539\u5730\u533a");
	}

	public void setAreas(AreaList.AreaInfo2[] areas) {
		// A fresh map drops any deeper levels built for a previous area list.
		levelItems = new HashMap<Integer, ArrayList<ListInfo>>();

		this.areas = areas;
		levelItems.put(0, buildItems(this.areas));
		// level is 0 when this is called from the constructor, so this shows the root list with
		// the items just stored.
		if (levelItems.get(level) != null) {
			listViews.get(level).setVisibility(View.VISIBLE);
			ListAdapter adapter = new ListAdapter();
			adapter.setItems(levelItems.get(level));
			adapter.notifyDataSetChanged();
			listViews.get(level).setAdapter(adapter);
		}
	}

	/**
	 * Wraps each area as an unselected ListInfo that keeps its id and the area itself; null or
	 * empty input yields an empty list.
	 */
	public ArrayList<ListInfo> buildItems(AreaList.AreaInfo2[] areas) {
		ArrayList<ListInfo> items = new ArrayList<ListInfo>();
		if (areas != null && areas.length > 0) {
			for (AreaList.AreaInfo2 a : areas) {
				ListInfo i = new ListInfo();
				i.id = a.id;
				i.data = a;
				i.selected = false;
				items.add(i);
			}
		}
		return items;
	}

	/**
	 * Sets up the whole layout: the background, a 90dp translucent top bar with back button and
	 * title, and one hidden list view per level placed 130dp from the top.
	 */
	protected void playExitAnimation() {
		if (background != null) {
			// The darkened result replaces the field, so onClose recycles that bitmap.
			background = Utils.applyFilterDarken(background);
			setBackgroundDrawable(new BitmapDrawable(background));
		} else {
			setBackgroundResource(R.drawable.puzzle_bg);
		}

		FrameLayout.LayoutParams params = null;

		FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dpToPx(90));
		topBarParams.gravity = Gravity.TOP;
		FrameLayout fl = new FrameLayout(getContext());
		addView(fl, topBarParams);
		fl.setBackgroundColor(0x33000000);

		params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		backButton = new ImageView(getContext());
		fl.addView(backButton, params);
		backButton.setImageDrawable(Utils.createStateDrawable(getContext(),
				R.drawable.main_topbar_back_out,
				R.drawable.main_topbar_back_over));
		backButton.setOnClickListener(backClickListener);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		TextView brand = new TextView(getContext());
		fl.addView(brand, params);
		brand.setTextSize(17);
		brand.setTextColor(0xffffffff);
		brand.setText(R.string.usermaterialpage_region);

		// one list view per level
		listViews = new ArrayList<ListView>();
		for (int i = 0; i < levelCount; i++) {
			ListView lv = new ListView(getContext());
			lv.setVisibility(View.GONE);
			lv.setOnItemClickListener(itemClickListener);
			lv.setBackgroundColor(0xb2ffffff);
			lv.setDivider(new ColorDrawable(0x00000000));
			lv.setCacheColorHint(0);
			lv.setSelector(new ColorDrawable(0x00000000));
			lv.setVerticalScrollBarEnabled(false);

			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.topMargin = Utils.dpToPx(130);
			lv.setLayoutParams(params);

			addView(lv);
			listViews.add(lv);
		}
	}

	/**
	 * Callers must store the items for level + 1 in levelItems first; the current list slides out
	 * to the left while the new one slides in from the right. The anim flag is not read.
	 */
	public void enterSubLevel(boolean anim) {
		final ListView cur = listViews.get(level);
		level++;
		final ListView sub = listViews.get(level);
		final ListAdapter adapter = new ListAdapter();
		adapter.setItems(levelItems.get(level));
		adapter.notifyDataSetChanged();
		sub.setAdapter(adapter);
		slideFromRight(cur, false);
		slideFromRight(sub, true);
	}

	/**
	 * Reuses the previous list's existing adapter, so the parent level shows the same rows as
	 * before.
	 */
	public void goToPreviousLevel(boolean anim) {
		final ListView cur = listViews.get(level);
		level--;
		final ListView pre = listViews.get(level);
		slideFromLeft(cur, false);
		slideFromLeft(pre, true);
	}

	/**
	 * Translation values are fractions of the view's own width: an incoming view moves from -1
	 * (one width to the left) to 0, an outgoing one from 0 to 1, over 350 ms. Visibility is set
	 * before the animation starts.
	 */
	protected void slideFromLeft(final View v, boolean in) {
		if (v != null) {
			v.clearAnimation();
			int start = 0;
			int end = 1;
			if (in) {
				v.setVisibility(View.VISIBLE);
				start = -1;
				end = 0;
			} else {
				v.setVisibility(View.GONE);
				start = 0;
				end = 1;
			}
			AnimationSet as = new AnimationSet(true);
			TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, start,
					TranslateAnimation.RELATIVE_TO_SELF, end,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			ta.setDuration(350);
			as.addAnimation(ta);
			v.startAnimation(as);
		}
	}

	/**
	 * Mirror of slideFromLeft: incoming views start at 1 (one width to the right), outgoing ones
	 * end at -1.
	 */
	protected void slideFromRight(final View v, boolean in) {
		if (v != null) {
			int start = 0;
			int end = 1;
			if (in) {
				v.setVisibility(View.VISIBLE);
				start = 1;
				end = 0;
			} else {
				v.setVisibility(View.GONE);
				start = 0;
				end = -1;
			}
			AnimationSet as = new AnimationSet(true);
			TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, start,
					TranslateAnimation.RELATIVE_TO_SELF, end,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			ta.setDuration(350);
			as.addAnimation(ta);
			v.startAnimation(as);
		}
	}

	/**
	 * Removes every child and the list references; listViews must be rebuilt before any level
	 * navigation.
	 */
	protected void clearViews() {
		removeAllViews();
		listViews.clear();
	}

	/**
	 * At levels 0 and 1 a tap either descends or finishes; at level 2 every tap finishes. Example:
	 * tapping an area with children at level 0 stores them under key 1, and level becomes 1.
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
								int pos, long l) {
			AreaList.AreaInfo2 info = null;
			if (levelItems.get(level) != null && levelItems.get(level).size() > pos
					&& levelItems.get(level).get(pos) != null) {
				// Marks the tapped row and takes the area it wraps.
				levelItems.get(level).get(pos).selected = true;
				info = (AreaList.AreaInfo2) levelItems.get(level).get(pos).data;
			}
			switch (level) {
			case 0:
				if (info.children != null && info.children.length > 0) {
					levelItems.put(level + 1, buildItems(info.children));
					enterSubLevel(true);
				} else {
					if (callback != null) {
						callback.onChoose(info.id);
						MainActivity.instance.onBackPressed();
					}
				}
				break;
			case 1:
				if (info.children != null && info.children.length > 0) {
					levelItems.put(level + 1, buildItems(info.children));
					enterSubLevel(true);
				} else {
					if (callback != null) {
						callback.onChoose(info.id);
						// Resets to the root so isAtRoot is true when the page is left.
						level = 0;
						MainActivity.instance.onBackPressed();
					}
				}
				break;
			case 2:
				if (callback != null) {
					callback.onChoose(info.id);
					level = 0;
					MainActivity.instance.onBackPressed();
				}
				break;
			}
		}
	};

	/**
	 * Row model shared by the picker and its adapter; data holds the AreaInfo2 the row was built
	 * from.
	 */
	public class ListInfo {
		long id;
		Object data;
		boolean selected = false;
	}

	public class ListAdapter extends BaseAdapter {
		protected ArrayList<ListInfo> items;
		
		public void setItems(ArrayList<ListInfo> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return items != null ? items.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows are recycled through the tag, so check and arrow are reset first and a reused row
		 * keeps no arrow from an earlier area. The arrow appears only for areas with children, the
		 * same test the click handler uses to descend.
		 */
		@Override
		public View getView(int i, View view, ViewGroup vg) {
			ChooseItem item;
			if (view == null) {
				item = new ChooseItem(getContext());
				item.setTag(item);
				view = item;
			} else {
				item = (ChooseItem) view.getTag();
			}
			item.setCheckVisible(false);
			item.setArrowVisible(false);
			AreaList.AreaInfo2 info = (AreaList.AreaInfo2) items.get(i).data;
			if (info != null) {
				item.setText(info.name);
				if (info.children != null && info.children.length > 0) {
					item.setArrowVisible(true);
				}
			}
			return view;
		}
	}

	public boolean isAtRoot() {
		return level == 0;
	}
	/**
	 * Below the root, back moves up one level and reports the event handled; at the root it defers
	 * to tryStartExit.
	 */
	@Override
	public boolean handleBack() {
		if (isAtRoot()) {
			return tryStartExit();
		}
		goToPreviousLevel(true);
		return true;
	}

	/**
	 * Recycles the background bitmap once, nulling the field so a second close skips it, and ends
	 * the page statistics started in the constructor.
	 */
	@Override
	public void onClose() {
		if(background != null && !background.isRecycled()){
			background.recycle();
			background = null;
		}

		ThirdStatistics.onPageEnd(pageContext,
				"\u4fee\u6539\u5730\u533a");
	}

	/**
	 * 回调接口
	 */
	public interface OnChooseCallback {
		/**
		 * Receives the id of the chosen area just before the page is left.
		 */
		public abstract void onChoose(long id);
	}
}

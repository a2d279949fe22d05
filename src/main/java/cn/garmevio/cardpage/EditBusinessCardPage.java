/*
 * Builds a full-screen page where the user edits, reorders by drag and selects up to
 * maxSelectCount business card entries. setCardInfo merges the cards passed in with those loaded
 * through CardResource into itemList. itemList is the model shared by CardInfoAdapter, the row
 * listeners and selectedCount, and the adapter draws each entry as an ItemView inside a
 * DragSortListView. Tapping a row records focusedPosition, grows bottomBar by the measured
 * keyboard height so the list sits above the keyboard, and shows the soft keyboard; a global
 * layout listener watches the window's visible height to learn that height and to call resetLayout
 * when the keyboard closes. The complete button sorts itemList, stores it back into CardResource,
 * reports it through EditCardSelCallBack and leaves the page. The constructor needs an Activity
 * context, and the list shows nothing until setCardInfo runs.
 */
package cn.garmevio.cardpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.DrawableUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.tianutils.ShareData;

import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditBusinessCardPage extends SimpleRelativeLayoutPage
{

	/**
	 * Takes ownership of the background bitmap, which onClose recycles. The layout listener is
	 * registered before the views exist; this works because the listener only reads the window's
	 * visible frame until the keyboard state changes.
	 */
	public EditBusinessCardPage(Context ctx, Bitmap background) {
		super(ctx);
		context = ctx;
		backgroundBitmap = background;
		// The cast throws ClassCastException unless ctx is an Activity; ItemView relies on the
		// same cast to reach the layout inflater.
		registerLayoutListener((Activity) context);
		initViews();
	}

	private EffectiveImageButton backButton;
	private TextView titleText;
	private TextView completeText;
	private RelativeLayout topBar;
	private LinearLayout listContainer;
	private LinearLayout bottomBar;
	private RelativeLayout contentLayout;
	private Context context;
	/**
	 * Cap on selected entries, set by setCardInfo. Until then it is 0, so any attempt to check an
	 * entry is refused as being at the cap.
	 */
	private int maxSelectCount;
	/**
	 * Written into an empty value of the three prefixed keys when the user starts editing that
	 * row, and turned back into "" if the user leaves the row with only this prefix typed.
	 */
	private final String urlPrefix = "http://";
	private DragSortListView dragListView;
	private CardInfoAdapter adapter;
	/**
	 * Keyboard height in pixels, or -1 before a keyboard opening has been measured. The
	 * MoveBottomRunnable constructor stores it, and the click listeners use it as the bottomBar
	 * height.
	 */
	private int keyboardOffset = -1;
	/**
	 * Holds the last visible window height rather than a keyboard height. It starts at 0, so the
	 * first layout pass only records a baseline.
	 */
	private int lastKeyboardHeight;
	private boolean keyboardShowing = false;
	private Bitmap backgroundBitmap;
	/**
	 * Stays 0 (transparent) when a bitmap is the background so the rows, which paint this color,
	 * let the bitmap show through.
	 */
	private int backgroundColor = 0;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	/**
	 * Row model; an index in this list is the adapter position. setCardInfo replaces the list, and
	 * drops, sorts and listeners change it in place.
	 */
	private List<ItemInfo> itemList = new ArrayList<ItemInfo>();
	public EditCardSelCallBack callBack;
	private int callbackId;
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			if (from != to)
			{
				// Takes the item before removing it, then inserts it at the target index of the
				// shortened list. Example: [A,B,C] dropped from 0 to 2 becomes [B,C] and then
				// [B,C,A].
				ItemInfo moveInfo = ( ItemInfo ) adapter.getItem(from);
				adapter.removeItem(moveInfo);
				adapter.moveItem(moveInfo, from, to);
			}
		}
	};
	/**
	 * -1 means no row. The touch and click listeners shift focusedPosition into this field so they
	 * can clean up the row the user just left.
	 */
	private int previousFocusPosition = -1;
	/**
	 * Row whose edit box getView makes focusable; the click and touch listeners set it, and
	 * resetLayout clears it to -1.
	 */
	private int focusedPosition = -1;
	/**
	 * Count of selected entries. Because sortItems puts selected entries first, getSelectCardInfo
	 * takes the first selectedCount entries, so this count must match the flags on the items.
	 */
	private int selectedCount = 0;
	private View.OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Hides the keyboard before either action so it does not stay open over the previous
			// page.
			hideKeyboard();
			if (v == backButton)
			{
				MainActivity.instance.onBackPressed();
			}
			else if (v == completeText)
			{
				// getAllCardInfo sorts itemList first and returns null when the list is empty.
				List<CardInfo> cardList = getAllCardInfo();
				if (cardList != null && cardList.size() > 0)
				{
					// 将最新的名片内容更新到本地名片资源中
					CardResource.cardList.clear();
					CardResource.cardList = cardList;
					CardResource.saveDefaultCards();
				}
				if (callBack != null)
				{
					// The receiver gets every entry, not only the selected ones. Since the list is
					// sorted selected-first, the first count entries are the chosen ones.
					callBack.onCardsSelected(callbackId, cardList, selectedCount);
				}
				MainActivity.instance.onBackPressed();
			}
		}
	};
	/**
	 * While false, getSelectCardInfo returns null instead of an empty list when nothing is
	 * selected.
	 */
	private boolean allowEmptySelection = false;

	private void initViews()
	{
		if (backgroundBitmap != null)
		{
			backgroundColor = 0;
			this.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		}
		else
		{
			// Opaque fallback color; the same value is handed to every ItemView as its row
			// background.
			backgroundColor = 0xff53535a;
			this.setBackgroundColor(backgroundColor);
		}
		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout = new RelativeLayout(getContext());
		contentLayout.setGravity(Gravity.BOTTOM);
		addView(contentLayout, contentParams);
		// Heights and paddings here are given in design units and converted by Utils.getRealPixel.
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90));
		topBar = new RelativeLayout(context);
		topBar.setId(R.id.edit_card_header);
		topBar.setBackgroundResource(R.drawable.main_topbar_bg_fill);
		contentLayout.addView(topBar, topBarParams);
		// 左侧返回按钮
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new EffectiveImageButton(context);
		backButton.setId(R.id.back_btn);
		backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton, backParams);
		// 中间的标题
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(context);
		titleText.setId(R.id.title_text);
		// Non-Chinese titles get a smaller text size so the longer translated title fits between
		// the two buttons.
		if (ChangeLanguageHelper.isChinese())
		{
			titleText.setTextSize(17f);
		}
		else
		{
			titleText.setTextSize(13f);
		}
		titleText.setTextColor(0xffffffff);
		topBar.addView(titleText, titleParams);
		// 右侧完成按钮
		RelativeLayout.LayoutParams completeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		completeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		completeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		completeText = new TextView(context);
		completeText.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(15), Utils.getRealPixel(30), Utils.getRealPixel(15));
		completeText.setText(R.string.editbusinesscardpage_complete);
		completeText.setTextSize(17f);
		completeText.setTextColor(DrawableUtils.createColorStateList(0xffffffff, Integer.MAX_VALUE));
		completeText.setGravity(Gravity.CENTER);
		completeText.setOnClickListener(clickListener);
		topBar.addView(completeText, completeParams);
		// 底部工具栏
		RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar = new LinearLayout(context);
		bottomBar.setId(R.id.edit_card_bottom_tool_bar);
		bottomBar.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(bottomBar, bottomBarParams);
		// 编辑名片内容区域
		RelativeLayout.LayoutParams listContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These two rules pin the list between the header and the spacer; both rules are rebuilt
		// in resetLayout when it replaces these params.
		listContainerParams.addRule(RelativeLayout.BELOW, R.id.edit_card_header);
		listContainerParams.addRule(RelativeLayout.ABOVE, R.id.edit_card_bottom_tool_bar);
		listContainer = new LinearLayout(context);
		listContainer.setId(R.id.edit_card_content);
		listContainer.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(listContainer, listContainerParams);
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dragListView = new DragSortListView(context);
		dragListView.setVerticalScrollBarEnabled(false);
		dragListView.setVerticalFadingEdgeEnabled(false);
		dragListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		dragListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		dragListView.setDividerHeight(0);
		adapter = new CardInfoAdapter();
		dragListView.setAdapter(adapter);
		dragListView.setDragInitMode(2);
		dragListView.setDragHandleView(1);
		dragListView.setFloadViewBackgroundColor(0xff9a9697);
		dragListView.setFloatViewScalRatio(1.05f);
		dragListView.setDropListener(dropListener);
		dragListView.setCacheColorHint(0);
		dragListView.setMaxScrollSpeed(1f);
		listContainer.addView(dragListView, listViewParams);
	}

	/**
	 * Hooks the first child of the activity's content frame, which assumes the content frame has
	 * at least one child. Each call makes a new listener and overwrites layoutListener, so
	 * unregisterLayoutListener can only remove the most recent one.
	 */
	private void registerLayoutListener(Activity activity)
	{
		// 获取activity的根视图
		FrameLayout parentView = (FrameLayout) activity.findViewById(android.R.id.content);
		View rootView = parentView.getChildAt(0);
		layoutListener = new ViewTreeObserverLayoutListenter(rootView);
		// 监听视图树中全局布局发生改变或者视图树中某个视图的可视状 
		// 态发生改变，例如键盘弹出遮盖
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	/**
	 * Called from onActivityPaused and onClose; removes the listener saved by the last
	 * registration and forgets it.
	 */
	private void unregisterLayoutListener(Activity activity)
	{
		// 获取自身视图树
		FrameLayout parentView = (FrameLayout) activity.findViewById(android.R.id.content);
		View rootView = parentView.getChildAt(0);
		// 移除监听器
		rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		layoutListener = null;
	}

	/**
	 * Infers keyboard state from changes in visible height. Example: baseline 1800, keyboard opens
	 * and visible height becomes 1000, so an 800 pixel keyboard is recorded in keyboardOffset;
	 * when the height returns to 1800, resetLayout runs. The first call, with the stored value 0,
	 * only records the baseline.
	 */
	private void handleKeyboardChange(View rootView)
	{
		int visibleHeight = getVisibleHeight(rootView);
		if (visibleHeight != lastKeyboardHeight) // 高度变化是键盘弹出遮盖
		{
			if (lastKeyboardHeight > 0) // 常规高度
			{
				if (visibleHeight < lastKeyboardHeight) // 键盘弹出
				{
					keyboardShowing = true;
					int keyboradHeight = lastKeyboardHeight - visibleHeight; // 键盘高度
					// Constructing the runnable is what stores the height in keyboardOffset, at
					// once and before the delay.
					postDelayed(new MoveBottomRunnable(keyboradHeight), 100L);
				}
				else if (visibleHeight > lastKeyboardHeight) // 键盘被收起
				{
					keyboardShowing = false;
					resetLayout();
				}
			}
			lastKeyboardHeight = visibleHeight;
		}
	}

	/**
	 * The visible display frame excludes the area covered by the soft keyboard, so this height
	 * shrinks while the keyboard is up.
	 */
	private int getVisibleHeight(View view)
	{
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		return (rect.bottom - rect.top);
	}

	/**
	 * Restores the layout after the keyboard hides or the page pauses. It clears both focus
	 * positions and collapses the spacer to 0, then cleans the values. A prefixed key holding only
	 * urlPrefix becomes empty, and an entry with an empty value is unchecked and taken off
	 * selectedCount, so an empty entry is never returned as selected.
	 */
	public void resetLayout()
	{
		// 重置底部工具栏和内容显示
		focusedPosition = -1;
		previousFocusPosition = -1;
		topBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar.setLayoutParams(bottomBarParams);
		// Uses MATCH_PARENT height, unlike the WRAP_CONTENT set in initViews.
		RelativeLayout.LayoutParams listContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listContainerParams.addRule(RelativeLayout.BELOW, R.id.edit_card_header);
		listContainerParams.addRule(RelativeLayout.ABOVE, R.id.edit_card_bottom_tool_bar);
		listContainer.setLayoutParams(listContainerParams);
		// 更新内容
		for (int i = 0; i < itemList.size(); i++)
		{
			ItemInfo itemInfo = itemList.get(i);
			if (itemInfo != null)
			{
				String content = itemInfo.getItemValue();
				if ((itemInfo.getKey().equals("card_web1") || itemInfo.getKey().equals("card_taobao1") || itemInfo.getKey().equals("card_weidian1")) && urlPrefix.equals(content))
				{
					content = "";
					itemInfo.setItemValue("");
				}
				if (TextUtils.isEmpty(content))
				{
					itemInfo.setItemValue("");
					if (itemInfo.isSelected())
					{
						selectedCount--;
						itemInfo.setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * Walks the tree depth-first and calls clearFocus only on leaf views; ViewGroups themselves
	 * are not cleared.
	 */
	public void clearFocusRecursively(View view)
	{
		if (view != null)
		{
			if (view instanceof ViewGroup)
			{
				for (int i = 0; i < ( ( ViewGroup ) view ).getChildCount(); i++)
				{
					clearFocusRecursively(( ( ViewGroup ) view ).getChildAt(i));
				}
			}
			else
			{
				view.clearFocus();
			}
		}
	}

	/**
	 * Makes the view focusable first, because the edit boxes are created non-focusable and
	 * requestFocus fails on a view that cannot take focus. The keyboard is requested only when
	 * handleKeyboardChange has not yet seen it open.
	 */
	public void showKeyboard(final View v)
	{
		// 获取焦点
		v.setFocusableInTouchMode(true);
		v.setFocusable(true);
		v.requestFocus();
		if (!keyboardShowing)
		{
			InputMethodManager inputMgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(v, InputMethodManager.SHOW_FORCED); // 显示软键盘
		}
	}

	/**
	 * Updates the visible rows from the model without rebuilding them. Each list child is a
	 * DragSortItemView wrapping the ItemView at index 0, and the model index is the first visible
	 * position plus the child index. The color states are 0 for checked, 1 for unchecked while
	 * there is room, and 2 for unchecked once the cap is reached.
	 */
	public void refreshItemViews()
	{
		for (int i = 0; i < dragListView.getChildCount(); i++)
		{
			View itemView = dragListView.getChildAt(i);
			ItemView ivItemView = null;
			if (itemView instanceof DragSortItemView)
			{
				View child = ( ( ViewGroup ) itemView ).getChildAt(0);
				if (child instanceof ItemView)
				{
					ivItemView = ( ItemView ) child;
				}
			}
			int index = dragListView.getFirstVisiblePosition() + i;
			if (index >= 0 && index < itemList.size() && ivItemView != null)
			{
				ItemInfo itemInfo = itemList.get(index);
				// Only calls setChecked when the states differ. Even when it does,
				// BtnOnCheckedChangeListener sees an item already in that state and returns, so
				// this refresh never changes selectedCount.
				if (ivItemView.checkBox.isChecked() != itemInfo.isSelected())
				{
					ivItemView.checkBox.setChecked(itemInfo.isSelected());
				}
				// Example: with maxSelectCount 3 and three entries checked, every unchecked row
				// gets state 2 and is drawn dimmed.
				if (selectedCount < maxSelectCount)
				{
					if (ivItemView.checkBox.isChecked())
					{
						ivItemView.setStateColors(0);
					}
					else
					{
						ivItemView.setStateColors(1);
					}
				}
				else
				{
					if (ivItemView.checkBox.isChecked())
					{
						ivItemView.setStateColors(0);
					}
					else
					{
						ivItemView.setStateColors(2);
					}
				}
			}
		}
	}

	/**
	 * callbackId is passed back unchanged in onCardsSelected so one receiver can tell several
	 * pages apart.
	 */
	public void setEditCardCallBack(int callbackId, EditCardSelCallBack callBack)
	{
		this.callBack = callBack;
		this.callbackId = callbackId;
	}

	/**
	 * Reloads the stored cards, then builds itemList. With a non-empty cardInfoList, the stored
	 * value and name for each matching key override the passed card. Stored cards whose key was
	 * not passed are appended, and a selection is kept only for entries that were selected with a
	 * non-empty value, up to maxSelectCount. Without a list, itemList is built from the stored
	 * cards with nothing selected. Editability, sorting and a redraw follow.
	 */
	public void setCardInfo(List<CardInfo> cardInfoList, int maxSelectCount)
	{
		this.maxSelectCount = maxSelectCount;
		// Title is the first localized string, then the number, then the second string.
		titleText.setText(ChangeLanguageHelper.getString(R.string.editbusinesscardpage_the_template_up) + maxSelectCount + ChangeLanguageHelper.getString(R.string.editbusinesscardpage_items));
		// 载入本地名片
		CardResource.cardList = null;
		CardResource.loadDefaultCards();
		String itemName = "";
		String itemValue = "";
		if (cardInfoList != null && cardInfoList.size() > 0)
		{// 有之前选取的名片内容
		 // 比对每一个名片内容是否在默认名片中是否包含，如包含抽取出来
			List<CardInfo> tempSelectCardList = new ArrayList<CardInfo>();
			tempSelectCardList.addAll(cardInfoList);
			List<CardInfo> tempSaveCardList = new ArrayList<CardInfo>();
			// Records indices into tempSelectCardList. Stored cards are only appended after the
			// passed ones, so these indices still point at the same entries in the build loop
			// below.
			List<Integer> selectedCards = new ArrayList<Integer>();
			for (int i = 0; i < tempSelectCardList.size(); i++)
			{
				CardInfo cardInfo = tempSelectCardList.get(i);
				if (cardInfo != null)
				{
					if (cardInfo.isSel && !TextUtils.isEmpty(cardInfo.itemValue))
					{
						selectedCards.add(i);
					}
				}
				for (CardInfo saveCard : CardResource.cardList)
				{
					if (cardInfo != null && saveCard != null)
					{
						if (cardInfo.key.equals(saveCard.key))
						{
							tempSaveCardList.add(saveCard);
							// 将保存在本地的最新自定义名片内容传递显示
							itemValue = saveCard.itemValue;
							// A stored value or name wins only when non-empty. For a name, the
							// localized name for the key is tried next; if that is also empty, the
							// passed name stays.
							if (!TextUtils.isEmpty(itemValue))
							{
								cardInfo.itemValue = itemValue;
							}
							itemName = saveCard.itemName;
							if (!TextUtils.isEmpty(itemName)) // 本地名片有自定义名称则使用，否则使用默认名称
							{
								cardInfo.itemName = itemName;
							}
							else
							{
								itemName = CardResource.getLocalizedName(saveCard.key);
								if (!TextUtils.isEmpty(itemName))
								{
									cardInfo.itemName = itemName;
								}
							}
						}
					}
				}
			}
			// 根据cardInfoList，获取在默认名片中有，但是传递过来的名片中没有的检测
			List<CardInfo> newAddCardList = new ArrayList<CardInfo>();
			newAddCardList.addAll(CardResource.cardList); // 默认名片的内容
			if (tempSaveCardList != null && tempSaveCardList.size() > 0)
			{
				for (CardInfo cardInfo : tempSaveCardList)
				{
					newAddCardList.remove(cardInfo);
				}
			}
			tempSelectCardList.addAll(newAddCardList);
			if (tempSelectCardList != null && tempSelectCardList.size() > 0)
			{
				itemList = new ArrayList<ItemInfo>();
				for (int i = 0; i < tempSelectCardList.size(); i++)
				{
					CardInfo cardInfo = tempSelectCardList.get(i);
					// Looks up the index recorded before the merge, so appended stored cards are
					// never selected.
					boolean isSelected = selectedCards.contains(i);
					if (cardInfo != null)
					{
						ItemInfo info = new ItemInfo();
						itemName = cardInfo.itemName;
						// With no name, the localized name for the key is used; if there is none
						// either, the entry is left out of itemList entirely.
						if (TextUtils.isEmpty(itemName))
						{
							String key = cardInfo.key;
							itemName = CardResource.getLocalizedName(key);
							if (!TextUtils.isEmpty(itemName))
							{
								info.setItemName(itemName);
								info.setKey(key);
								String itemValueRealized = cardInfo.itemValue;
								if (!TextUtils.isEmpty(itemValueRealized))
								{
									info.setItemValue(itemValueRealized);
									// Tab 1 marks an entry with a value and 0 an empty one;
									// sortItems puts higher tabs first among entries with the same
									// selection.
									info.setTab(1);
									// Keeps earlier selections in list order until the cap.
									// Example: maxSelectCount 2 with three selected entries keeps
									// the first two and counts selectedCount 2.
									if (selectedCount < maxSelectCount)
									{
										if (isSelected)
										{
											info.setSelected(true);
											selectedCount++;
										}
									}
								}
								else
								{
									info.setTab(0);
								}
								itemList.add(info);
							}
						}
						else
						{
							info.setItemName(itemName);
							info.setKey(cardInfo.key);
							itemValue = cardInfo.itemValue;
							if (!TextUtils.isEmpty(itemValue))
							{
								info.setItemValue(itemValue);
								info.setTab(1);
								if (selectedCount < maxSelectCount)
								{
									if (isSelected)
									{
										info.setSelected(true);
										selectedCount++;
									}
								}
							}
							else
							{
								info.setTab(0);
							}
							itemList.add(info);
						}
					}
				}
			}
		}
		else
		{ // 没有之前选名片内容
			// No earlier selection: entries are built from the stored cards with nothing selected,
			// and those without any name are skipped.
			if (CardResource.cardList != null && CardResource.cardList.size() > 0)
			{
				itemList = new ArrayList<ItemInfo>();
				for (int i = 0; i < CardResource.cardList.size(); i++)
				{
					CardInfo cardInfo = CardResource.cardList.get(i);
					if (cardInfo != null)
					{
						ItemInfo info = new ItemInfo();
						itemName = cardInfo.itemName;
						if (TextUtils.isEmpty(itemName))
						{
							itemName = CardResource.getLocalizedName(cardInfo.key);
							if (itemName == null || itemName.equals(""))
							{
								continue;
							}
							info.setItemName(itemName);
							info.setKey(cardInfo.key);
							itemValue = cardInfo.itemValue;
							if (!TextUtils.isEmpty(itemValue))
							{
								info.setItemValue(itemValue);
								info.setTab(1);
							}
							else
							{
								info.setTab(0);
							}
							itemList.add(info);
						}
						else
						{
							info.setItemName(itemName);
							info.setKey(cardInfo.key);
							itemValue = cardInfo.itemValue;
							if (!TextUtils.isEmpty(itemValue))
							{
								info.setItemValue(itemValue);
								info.setTab(1);
							}
							else
							{
								info.setTab(0);
							}
							itemList.add(info);
						}
					}
				}
			}
		}
		// 根据数量，确定选中项的数量和状态
		for (int i = 0; i < itemList.size(); i++)
		{
			// Entries at indices below selectedCount are always editable. The rest are editable
			// only while there is room; for example, with max 2 and 2 selected, only indices 0 and
			// 1 are. This runs before sortItems, so it uses the order from the build loops.
			ItemInfo itemInfo = itemList.get(i);
			if (i < selectedCount)
			{
				itemInfo.setEditable(true);
			}
			else
			{
				if (selectedCount < maxSelectCount) // 选中的数目小于最大数，使编辑项可编辑
				{
					itemInfo.setEditable(true); // true可编辑
				}
				else
				{
					itemInfo.setEditable(false); // false不可编辑
				}
			}
		}
		// 排序有内容的在前面
		if (itemList != null)
		{
			// Sorting here puts the restored selections at the top, which getSelectCardInfo relies
			// on.
			sortItems();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 过滤特殊字符  
	private String filterLetters(String str)
	{
		if (str == null)
		{
			return null;
		}
		// Deletes every character outside the class; inside brackets the parentheses are literal,
		// so they survive. Example: "ab(1)_c d" becomes "ab()_cd". A null input returns null.
		String regEx = "[^(A-Za-z_)]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		String reg = m.replaceAll("").trim();
		return reg.replace(" ", "");
	}

	/**
	 * Orders itemList in place: selected entries first, then higher tab first. Collections.sort is
	 * stable, so entries that tie keep their dragged order. Example: [A unselected tab 1, B
	 * selected tab 0, C unselected tab 0] becomes [B, A, C].
	 */
	public void sortItems()
	{
		// 排序有内容的在前面
		Collections.sort(itemList, new Comparator()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				return compareItems(( ItemInfo ) lhs, ( ItemInfo ) rhs);
			}

			public int compareItems(ItemInfo lhs, ItemInfo rhs)
			{
				// result stays 0 when both entries share selection and tab; the stable sort then
				// leaves them in place.
				int result = 0;
				if (!lhs.isSelected())
				{
					if (rhs.isSelected())
					{
						result = +1;
					}
				}
				else if (lhs.isSelected())
				{
					if (!rhs.isSelected())
					{
						result = -1;
					}
				}
				if (result == 0)
				{
					if (lhs.getTab() > rhs.getTab())
					{
						result = -1;
					}
					else if (lhs.getTab() < rhs.getTab())
					{
						result = +1;
					}
				}
				return result;
			}
		});
	}

	/**
	 * Returns the first selectedCount entries after sorting, which are the selected ones only
	 * while selectedCount matches the flags and does not exceed the list size. An empty result
	 * becomes null unless allowEmptySelection is set.
	 */
	public List<CardInfo> getSelectCardInfo()
	{
		List<CardInfo> cardList = null;
		if (itemList != null && itemList.size() > 0)
		{
			sortItems();
			cardList = new ArrayList<CardInfo>();
			for (int i = 0; i < selectedCount; i++)
			{
				cardList.add(itemList.get(i).getCardInfo());
			}
			if (cardList.size() == 0 && !allowEmptySelection)
			{
				cardList = null;
			}
		}
		return cardList;
	}

	/**
	 * Converts every entry, in sorted order, to its CardInfo; returns null rather than an empty
	 * list when there are no entries.
	 */
	public List<CardInfo> getAllCardInfo()
	{
		List<CardInfo> cardList = null;
		if (itemList != null && itemList.size() > 0)
		{
			sortItems();
			cardList = new ArrayList<CardInfo>();
			for (int i = 0; i < itemList.size(); i++)
			{
				cardList.add(itemList.get(i).getCardInfo());
			}
		}
		return cardList;
	}

	/**
	 * Removes entries from the tail so no elements shift, detaching each entry's CardInfo first.
	 */
	public void clearItems()
	{
		if (itemList == null || itemList.size() <= 0)
		{
			return;
		}
		while (itemList.size() > 0)
		{
			itemList.get(itemList.size()-1).setCardInfo(null);
			itemList.remove(itemList.size()-1);
		}
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		// Uses this page's window token, so it closes the keyboard for whichever field in the
		// window has it open.
		imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
	}

	/**
	 * Created by handleKeyboardChange when the keyboard opens; its constructor stores the measured
	 * height in keyboardOffset.
	 */
	class MoveBottomRunnable implements Runnable
	{
		private int distance = 0;

		public MoveBottomRunnable(int distance)
		{
			this.distance = distance;
			keyboardOffset = distance; // 保存一下键盘高度，供后面显示使用
		}

		@Override
		public void run()
		{
		}
	}

	/**
	 * Adapter backed directly by itemList; positions are list indices and item ids equal
	 * positions.
	 */
	class CardInfoAdapter extends BaseAdapter
	{
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return itemList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Detaches every listener from a recycled row, so it stops writing into another item, and
		 * then builds a new ItemView for this position. State is set before listeners are
		 * attached, so setChecked here never reaches BtnOnCheckedChangeListener.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ItemInfo info = itemList.get(position);
			ItemView itemView = null;
			if (convertView != null)
			{
				itemView = ( ItemView ) convertView;
				itemView.clearTextWatcher();
				itemView.clearCheckedListener();
				itemView.clearTouchListener();
				itemView.textContainer.setOnClickListener(null);
				itemView.valueEdit.setOnClickListener(null);
				itemView = new ItemView(context);
			}
			else
			{
				itemView = new ItemView(context);
			}
			if (itemView.checkBox.isChecked() != info.isSelected())
			{
				itemView.checkBox.setChecked(info.isSelected());
			}
			if (selectedCount < maxSelectCount)
			{
				if (itemView.checkBox.isChecked())
				{
					itemView.setStateColors(0);
				}
				else
				{
					itemView.setStateColors(1);
				}
			}
			else
			{
				if (itemView.checkBox.isChecked())
				{
					itemView.setStateColors(0);
				}
				else
				{
					itemView.setStateColors(2);
				}
			}
			String name = info.getItemName() == null ? "" : info.getItemName();
			itemView.titleView.setText(name);
			itemView.setValueText(info.getItemValue());
			// The checkbox area is hidden while the value is empty; textChangeListener toggles it
			// again as the user types.
			itemView.setContentVisible(!TextUtils.isEmpty(info.getItemValue()));
			// Only the focused row's edit box is focusable. After notifyDataSetInvalidated
			// rebuilds the rows, focus goes back to that row with the caret at the end.
			if (focusedPosition != -1 && focusedPosition == position)
			{
				itemView.valueEdit.setFocusable(true);
				itemView.valueEdit.setFocusableInTouchMode(true);
				itemView.valueEdit.requestFocus();
				itemView.valueEdit.setSelection(itemView.valueEdit.length());
			}
			else
			{
				itemView.valueEdit.setFocusable(false);
				itemView.valueEdit.setFocusableInTouchMode(false);
			}
			// Each listener captures this position. Rows are rebuilt on every data change,
			// including after a drop, so the captured positions match itemList.
			itemView.textContainer.setOnClickListener(new MyClickListener(position));
			itemView.valueEdit.setOnClickListener(new MyEditClickListener(position));
			itemView.valueEdit.setOnTouchListener(new MyTouchListener(position));
			itemView.setOnCheckedChangeListener(new BtnOnCheckedChangeListener(info));
			itemView.addTextWatcher(new textChangeListener(position, info));
			itemView.sortContainer.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Returns false so the touch on the sort area is not consumed by this
					// listener.
					return false;
				}
			});
			return itemView;
		}

		/**
		 * Notifies even when item is null, so callers can rely on a redraw either way.
		 */
		public void removeItem(ItemInfo item)
		{
			if (item != null)
			{
				itemList.remove(item);
			}
			notifyDataSetChanged();
		}

		/**
		 * toPosition is an index into the list after removeItem, which the drop listener calls
		 * first; the item is inserted at that index.
		 */
		public void moveItem(ItemInfo item, int fromPosition, int toPosition)
		{
			if (item != null)
			{
				itemList.add(toPosition, item);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * One list row: a sort icon, then a title over an edit box, with the checkbox frame on the
	 * right and a divider below. Views are exposed as fields so the page's listeners reach them
	 * directly.
	 */
	class ItemView extends LinearLayout
	{
		public ImageView sortIcon;
		public FrameLayout sortContainer;
		public EditText valueEdit;
		public ImageView frameImage;
		public FrameLayout checkContainer;
		public TextView titleView;
		public LinearLayout textContainer;
		public CheckBox checkBox;
		public static final int TYPE_NORMAL = 1;
		public static final int TYPE_CHECKED = 2;
		public static final int TYPE_DISABLED = 3;
		public static final int TYPE_EDITING = 4;
		private int viewType = 0;
		private TextWatcher textWatcher = null;
		public RelativeLayout contentLayout;
		private View.OnTouchListener touchListener = null;
		private OnFocusChangeListener focusListener = null;
		private CompoundButton.OnCheckedChangeListener checkedListener = null;
		private Context context;

		public int getViewType()
		{
			return viewType;
		}

		/**
		 * Type 0 hides the checkbox area and the value and shrinks the sort column to 94 design
		 * units; any other value shows them and lets the sort column fill the row height.
		 */
		public void setViewType(int tabType)
		{
			this.viewType = tabType;
			if (tabType == 0) // 无内容，隐藏名片选择
			{
				checkContainer.setVisibility(View.GONE);
				frameImage.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				// 标题靠上显示
				LinearLayout.LayoutParams textParams = ( LinearLayout.LayoutParams ) titleView.getLayoutParams();
				textParams.topMargin = 0;
				titleView.setLayoutParams(textParams);
				// 内容隐藏
				valueEdit.setVisibility(GONE);
				// 外层排序容器高度缩小
				LinearLayout.LayoutParams contentParams = ( LinearLayout.LayoutParams ) sortContainer.getLayoutParams();
				contentParams.height = Utils.getRealPixel(94);
				sortContainer.setLayoutParams(contentParams);
			}
			else // 有内容，显示名片选择
			{
				checkContainer.setVisibility(View.VISIBLE);
				frameImage.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams textParams = ( LinearLayout.LayoutParams ) titleView.getLayoutParams();
				textParams.topMargin = UtilsIni.getRealPixel(20);
				titleView.setLayoutParams(textParams);
				valueEdit.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams contentParams = ( LinearLayout.LayoutParams ) sortContainer.getLayoutParams();
				contentParams.height = LayoutParams.MATCH_PARENT;
				sortContainer.setLayoutParams(contentParams);
			}
		}

		public ItemView(Context context)
		{
			super(context);
			this.context = context;
			initLayout(viewType);
		}

		@SuppressLint("NewApi")
		private void initLayout(int viewType)
		{
			setBackgroundColor(backgroundColor);
			this.setOrientation(LinearLayout.VERTICAL);
			// The row takes focus only when no child wants it, so a focusable edit box gets focus
			// first.
			setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
			LinearLayout layout = new LinearLayout(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			addView(layout, layoutParams);
			// 排序标记的图标
			LinearLayout.LayoutParams sortParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			sortContainer = new FrameLayout(getContext());
			// These numeric ids are load-bearing: 3 is the target of the LEFT_OF rule below, and 4
			// is how the click and touch listeners find the edit box with findViewById(4).
			sortContainer.setId(1);
			layout.addView(sortContainer, sortParams);
			FrameLayout.LayoutParams sortIconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			sortIconParams.gravity = Gravity.CENTER_VERTICAL;
			sortIcon = new ImageView(context);
			sortIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			sortIcon.setImageResource(R.drawable.businesscard_sort_icon);
			sortContainer.addView(sortIcon, sortIconParams);
			// 主要内容包括标题和编辑框与勾选按钮
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentLayout = new RelativeLayout(context);
			layout.addView(contentLayout, contentParams);
			// 1.名片边框选择框图片
			checkContainer = new FrameLayout(getContext());
			RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(84), Utils.getRealPixel(96));
			frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			frameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			frameLayoutParams.rightMargin = Utils.getRealPixel(10);
			checkContainer.setId(3);
			contentLayout.addView(checkContainer, frameLayoutParams);
			// 边框图片
			FrameLayout.LayoutParams frameImageParams = new FrameLayout.LayoutParams(Utils.getRealPixel(84), Utils.getRealPixel(96));
			frameImage = new ImageView(context);
			frameImage.setImageResource(R.drawable.businesscard_item_unselected);
			checkContainer.addView(frameImage, frameImageParams);
			// 添加勾选框
			FrameLayout.LayoutParams checkBoxParams = new FrameLayout.LayoutParams(Utils.getRealPixel(84), Utils.getRealPixel(96));
			checkBox = new CheckBox(context);
			// The button drawable is cleared so only this state-list background shows whether the
			// row is checked.
			checkBox.setBackground(createCheckDrawable(R.drawable.businesscard_item_selected, R.drawable.checkbox_unselected));
			checkBox.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
			checkContainer.addView(checkBox, checkBoxParams);
			// 添加内容，根据不同内容类型风格
			textContainer = new LinearLayout(getContext());
			RelativeLayout.LayoutParams titleContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleContainerParams.addRule(RelativeLayout.LEFT_OF, 3);
			titleContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textContainer.setOrientation(LinearLayout.VERTICAL);
			contentLayout.addView(textContainer, titleContainerParams);
			// 标题
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleParams.topMargin = UtilsIni.getRealPixel(20);
			titleView = new TextView(context);
			titleView.setFocusable(false);
			titleView.setFocusableInTouchMode(false);
			titleView.setId(2);
			titleView.setTextSize(14f);
			textContainer.addView(titleView, titleParams);
			// 文本编辑框，显示名片内容
			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Inflates the shared edit-box layout and takes its EditText; the cast needs an
			// Activity context.
			View customEditView = ( ( Activity ) getContext() ).getLayoutInflater().inflate(R.layout.custom_edit_text, null);
			valueEdit = ( EditText ) customEditView.findViewById(R.id.edit);
			valueEdit.setGravity(Gravity.TOP);
			valueEdit.setId(4);
			// Negative top margin pulls the value box up against the title.
			editParams.topMargin = UtilsIni.getRealPixel(-10);
			valueEdit.setTextSize(16f);
			valueEdit.setTextColor(0xffffffff);
			valueEdit.setBackgroundColor(0);
			textContainer.addView(valueEdit, editParams);
			// Starts non-focusable so a tap reaches the row's click listeners; getView turns focus
			// on for the focused row only.
			valueEdit.setFocusable(false);
			valueEdit.setFocusableInTouchMode(false);
			// 底部分隔条
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(1));
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.businesscard_item_divider);
			imageView.setFocusable(false);
			imageView.setFocusableInTouchMode(false);
			addView(imageView, imgParams);
		}

		public void setContentVisible(boolean visible)
		{
			if (visible)
			{
				checkContainer.setVisibility(View.VISIBLE);
				frameImage.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.VISIBLE);
			}
			else
			{
				checkContainer.setVisibility(View.GONE);
				frameImage.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
			}
		}

		public void setValueText(CharSequence value)
		{
			valueEdit.setText(value);
		}

		// 0：选中；1：未选中；2：不可选
		public void setStateColors(int viewType)
		{
			// Titles share the same dim white in states 0 and 1; only the value brightens when
			// selected. State 2 dims both texts and sets the frame alpha to 36 of 255. Any other
			// number changes nothing.
			if (viewType == 0)
			{
				titleView.setTextColor(0x99ffffff);
				valueEdit.setTextColor(0xffffffff);
				frameImage.setAlpha(255);
			}
			else if (viewType == 1)
			{
				titleView.setTextColor(0x99ffffff);
				valueEdit.setTextColor(0x99ffffff);
				frameImage.setAlpha(255);
			}
			else if (viewType == 2)
			{
				titleView.setTextColor(0x33ffffff);
				valueEdit.setTextColor(0x33ffffff);
				frameImage.setAlpha(36);
			}
		}

		@Override
		public void setOnFocusChangeListener(OnFocusChangeListener l)
		{
			// Forwards to the edit box instead of the row. A null listener is stored but not
			// forwarded, so clearFocusListener is the way to detach one.
			focusListener = l;
			if (focusListener != null)
			{
				if (this.valueEdit != null)
				{
					this.valueEdit.setOnFocusChangeListener(focusListener);
				}
			}
		}

		@Override
		public void setOnTouchListener(View.OnTouchListener l)
		{
			// Forwards to the edit box. As above, passing null does not detach the current
			// listener; clearTouchListener does.
			touchListener = l;
			if (touchListener != null)
			{
				if (valueEdit != null)
				{
					valueEdit.setOnTouchListener(touchListener);
				}
			}
		}

		public void addTextWatcher(TextWatcher textWatcher)
		{
			// Only the latest watcher is remembered, so clearTextWatcher removes just that one;
			// getView adds one per binding, which is why recycled rows are cleared first.
			this.textWatcher = textWatcher;
			if (this.valueEdit != null)
			{
				this.valueEdit.addTextChangedListener(textWatcher);
			}
		}

		public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l)
		{
			// A null listener is stored but not forwarded, so clearCheckedListener is needed to
			// detach one.
			checkedListener = l;
			if (checkedListener != null)
			{
				if (checkBox != null)
				{
					checkBox.setOnCheckedChangeListener(checkedListener);
				}
			}
		}

		public void clearCheckedListener()
		{
			if (checkedListener != null)
			{
				if (checkBox != null)
				{
					checkBox.setOnCheckedChangeListener(null);
				}
			}
			checkedListener = null;
		}

		public void clearTouchListener()
		{
			if (touchListener != null)
			{
				if (valueEdit != null)
				{
					valueEdit.setOnTouchListener(null);
				}
			}
			touchListener = null;
		}

		public void clearFocusListener()
		{
			if (focusListener != null)
			{
				if (valueEdit != null)
				{
					valueEdit.setOnFocusChangeListener(null);
				}
			}
			focusListener = null;
		}

		public void clearTextWatcher()
		{
			if (textWatcher != null)
			{
				if (valueEdit != null)
				{
					valueEdit.removeTextChangedListener(textWatcher);
				}
			}
			textWatcher = null;
		}

		/**
		 * A StateListDrawable uses the first matching state, so the checked entry must come first;
		 * an enabled but unchecked box falls through to the second entry.
		 */
		private StateListDrawable createCheckDrawable(int checkedId, int uncheckedId)
		{
			StateListDrawable output = new StateListDrawable();
			output.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(checkedId));
			output.addState(new int[] { android.R.attr.state_enabled }, getResources().getDrawable(uncheckedId));
			return output;
		}
	}

	/**
	 * Acts on a full tap on the edit box: ACTION_DOWN arms it and ACTION_UP completes it. On UP it
	 * moves the focus position to this row and prefills urlPrefix into an empty prefixed key. If
	 * focus came from another row, it makes that row's edit box unfocusable, empties a prefix-only
	 * value there and unchecks the row if it ended up empty.
	 */
	class MyTouchListener implements View.OnTouchListener
	{
		private int position;
		private boolean touched = false;

		public MyTouchListener(int position)
		{
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				touched = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP && touched)
			{
				touched = false;
				previousFocusPosition = focusedPosition;
				focusedPosition = position;
				PLog.log("Card", "响应touch");
				EditText editText = null;
				ItemInfo info = itemList.get(position);
				if (info != null)
				{
					if ((info.getKey().equals("card_web1") || info.getKey().equals("card_taobao1") || info.getKey().equals("card_weidian1")) && TextUtils.isEmpty(info.getItemValue()))
					{
						info.setItemValue("http://");
						if (v instanceof EditText)
						{
							editText = ( EditText ) v;
							editText.requestFocus();
							editText.setText(info.getItemValue());
							editText.setSelection(editText.length());
						}
					}
				}
				if (previousFocusPosition != -1 && focusedPosition != -1)
				{
					if (previousFocusPosition != focusedPosition)
					{
						// 点击的位置和当前编辑的不是同一项
						int visbleStartPosition = previousFocusPosition - dragListView.getFirstVisiblePosition();
						// 获取刚才编辑的项
						View itemView = dragListView.getChildAt(visbleStartPosition);
						editText = null;
						if (itemView instanceof DragSortItemView)
						{
							View child = ( ( ViewGroup ) itemView ).getChildAt(0);
							if (child instanceof ItemView)
							{
								editText = ( EditText ) ( ( ItemView ) child ).findViewById(4);
								if (editText != null)
								{
									editText.setFocusable(false);
									editText.setFocusableInTouchMode(false);
								}
							}
						}
						info = itemList.get(previousFocusPosition);
						if (info != null)
						{
							if ((info.getKey().equals("card_web1") || info.getKey().equals("card_taobao1") || info.getKey().equals("card_weidian1")) && (info.getItemValue() != null && info.getItemValue().equals(urlPrefix)))
							{
								info.setItemValue("");
								if (editText != null)
								{
									editText.setText(info.getItemValue());
								}
							}
						}
						// Keeps selectedCount equal to the number of checked entries and redraws
						// so freed capacity undims the other rows.
						if (TextUtils.isEmpty(info.getItemValue())) // 刚才焦点项为空
						{
							if (info.isSelected())
							{
								info.setSelected(!info.isSelected());
								selectedCount--;
								refreshItemViews();
							}
						}
					}
				}
			}
			// Returns false so the edit box still handles the touch and its click listener fires
			// after this ACTION_UP work.
			return false;
		}
	}

	/**
	 * Click on the edit box. onTouch runs first for the same tap, so focusedPosition already
	 * points at this row when the click arrives.
	 */
	class MyEditClickListener implements View.OnClickListener
	{
		private int position;

		public MyEditClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			if (v instanceof EditText)
			{
				EditText editText = ( EditText ) v;
				dragListView.setSelection(position); // 滚动列表到该项
				// Half the screen height stands in until a keyboard opening has been measured.
				int offset = ShareData.getScreenHeight() / 2;
				if (keyboardOffset != -1)
				{
					offset = keyboardOffset;
				}
				RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, offset);
				bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bottomBar.setLayoutParams(bottomBarParams);
				// Rebuilding the rows makes getView reapply focusability so the tapped row's edit
				// box can take focus.
				adapter.notifyDataSetInvalidated();
				showKeyboard(v);
				editText.setSelection(editText.getText().length());
			}
		}
	}

	/**
	 * Copies every edit into the item and shows or hides the checkbox area of the visible row as
	 * the text becomes non-empty or empty. The second constructor leaves position at 0.
	 */
	class textChangeListener implements TextWatcher
	{
		private ItemInfo itemInfo;
		private int position;

		public textChangeListener(int position, ItemInfo itemInfo)
		{
			this.position = position;
			this.itemInfo = itemInfo;
		}

		public textChangeListener(ItemInfo itemInfo)
		{
			this.itemInfo = itemInfo;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			itemInfo.setItemValue(s.toString());
			// Same visible-child lookup as the other listeners; when the row is off screen only
			// the model is updated.
			int visbleStartPosition = position - dragListView.getFirstVisiblePosition();
			View itemView = dragListView.getChildAt(visbleStartPosition);
			ItemView ivItemView = null;
			if (itemView instanceof DragSortItemView)
			{
				View child = ( ( ViewGroup ) itemView ).getChildAt(0);
				if (child instanceof ItemView)
				{
					ivItemView = ( ItemView ) child;
				}
			}
			if (ivItemView != null)
			{
				if (s.toString().length() > 0)
				{
					ivItemView.setContentVisible(true);
				}
				else
				{
					ivItemView.setContentVisible(false);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Writes the value again after the edit has finished, so the model holds the final
			// text.
			itemInfo.setItemValue(s.toString());
		}
	}

	/**
	 * Click on a row's text area. It moves the focus position here, prefills urlPrefix for an
	 * empty prefixed key and lifts the list with the spacer. It then opens the keyboard on the
	 * row's edit box and cleans up the row that had focus before, as MyTouchListener does.
	 */
	class MyClickListener implements View.OnClickListener
	{
		private int position;

		public MyClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			EditText editText;
			previousFocusPosition = focusedPosition;
			focusedPosition = position;
			// Looks up id 4 inside the clicked text container, which holds the edit box; if it is
			// missing, only the clean-up of the previous row runs.
			editText = ( EditText ) v.findViewById(4);
			if (editText != null)
			{
				ItemInfo info = itemList.get(position);
				if (info != null)
				{
					if ((info.getKey().equals("card_web1") || info.getKey().equals("card_taobao1") || info.getKey().equals("card_weidian1")) && TextUtils.isEmpty(info.getItemValue()))
					{
						info.setItemValue(urlPrefix);
						PLog.log("Card", urlPrefix);
						editText.setText(info.getItemValue());
					}
				}
				dragListView.setSelection(position); // 滚动列表到该项
				// Falls back to a 1 pixel spacer until the keyboard height is known.
				int offset = 1;
				if (keyboardOffset != -1)
				{
					offset = keyboardOffset;
				}
				RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, offset);
				bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bottomBar.setLayoutParams(bottomBarParams);
				adapter.notifyDataSetInvalidated();
				showKeyboard(editText);
				editText.setSelection(editText.getText().length());
			}
			if (previousFocusPosition != -1 && focusedPosition != -1) // 点Item项
			{
				if (previousFocusPosition != focusedPosition) // 点击的位置和当前编辑的不是同一项
				{
					int visbleStartPosition = previousFocusPosition - dragListView.getFirstVisiblePosition();
					View itemView = dragListView.getChildAt(visbleStartPosition);
					editText = null;
					if (itemView instanceof DragSortItemView)
					{
						View child = ( ( ViewGroup ) itemView ).getChildAt(0);
						if (child instanceof ItemView)
						{
							editText = ( EditText ) ( ( ItemView ) child ).findViewById(4);
							if (editText != null)
							{
								editText.setFocusable(false);
								editText.setFocusableInTouchMode(false);
							}
						}
					}
					ItemInfo info = itemList.get(previousFocusPosition);
					if (info != null)
					{
						if ((info.getKey().equals("card_web1") || info.getKey().equals("card_taobao1") || info.getKey().equals("card_weidian1")) && (info.getItemValue() != null && info.getItemValue().equals(urlPrefix)))
						{
							info.setItemValue("");
							if (editText != null)
							{
								editText.setText("");
							}
						}
					}
					// An entry left empty is unchecked so selectedCount counts only entries with
					// content.
					if (TextUtils.isEmpty(info.getItemValue()))
					{
						if (info.isSelected())
						{
							info.setSelected(!info.isSelected());
							selectedCount--;
							refreshItemViews();
						}
					}
				}
			}
		}
	}

	/**
	 * Applies checkbox changes to the bound item and refuses invalid ones by setting the box back
	 * to false.
	 */
	class BtnOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		private ItemInfo itemInfo;

		public BtnOnCheckedChangeListener(ItemInfo itemInfo)
		{
			this.itemInfo = itemInfo;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (itemInfo != null)
			{
				// Stops loops: refreshItemViews and the revert calls below set the box to the
				// item's current state, and that second callback returns here.
				if (itemInfo.isSelected() == isChecked) // 状态未变，无需处理
				{
					return;
				}
				// Example: with max 3 and three checked, checking a fourth sets it back to false;
				// the nested callback sees an unselected item and returns.
				if ((selectedCount >= maxSelectCount) && isChecked) // 已经最多了，再选不可选
				{
					buttonView.setChecked(false);
					return;
				}
				if (itemInfo.getItemValue() != null)
				{
					// A value of a single space or a prefix-only value on a prefixed key counts as
					// no content, so it cannot be checked.
					if (itemInfo.getItemValue().equals(" "))
					{
						buttonView.setChecked(false);
						return;
					}
					if (itemInfo.getItemValue().equals(urlPrefix) && (itemInfo.getKey().equals("card_web1") || itemInfo.getKey().equals("card_taobao1") || itemInfo.getKey().equals("card_weidian1")))
					{
						buttonView.setChecked(false);
						return;
					}
				}
				itemInfo.setSelected(isChecked);
				if (isChecked)
				{
					selectedCount++;
				}
				else
				{
					selectedCount--;
				}
				refreshItemViews();
			}
		}
	}

	/**
	 * Forwards each global layout pass to handleKeyboardChange with the root view captured at
	 * registration.
	 */
	class ViewTreeObserverLayoutListenter implements ViewTreeObserver.OnGlobalLayoutListener
	{
		private View view;

		public ViewTreeObserverLayoutListenter(View view)
		{
			this.view = view;
		}

		@Override
		public void onGlobalLayout()
		{
			handleKeyboardChange(view);
		}
	}

	/**
	 * Receives callbackId, the full sorted card list (null when there are no entries) and the
	 * number of selected entries at its start.
	 */
	public interface EditCardSelCallBack
	{
		abstract void onCardsSelected(int callbackId, List<CardInfo> cardList, int count);
	}

	/**
	 * Registers a new keyboard listener, since onActivityPaused removed the previous one.
	 */
	@Override
	public boolean onActivityResumed()
	{
		registerLayoutListener((Activity) getContext());
		return false;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public void onClose()
	{
		// Removes the listener and releases items and the callback. The background drawable is
		// detached before the bitmap is recycled so the view never draws a recycled bitmap.
		unregisterLayoutListener((Activity) getContext());
		clearItems();
		callBack = null;
		this.setBackgroundDrawable(null);
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	@Override
	public boolean onActivityPaused()
	{
		// Removes the listener and resets the layout, so a keyboard hidden while paused still
		// leaves the list at full height.
		unregisterLayoutListener((Activity) getContext());
		resetLayout();
		return true;
	}

	/**
	 * 验证输入框内容是否符合规则
	 * @param type 1：手机号码；2：固话；3：纯数字；4：字母数字；5：邮箱；6：网址
	 */
	public String validateInput(int type, String result)
	{
		// Returns null when the input matches or the type is not 1 to 6, and otherwise the tip
		// text. Types 1 and 2 first check the allowed characters and switch to the number tip only
		// when that check passes.
		String tip = "你输入的格式有误";
		boolean isMatch = true;
		switch (type)
		{
			case 1: // 验证手机号码
				Pattern p1 = Pattern.compile("^[0-9]*$");
				Matcher m1 = p1.matcher(result);
				isMatch = m1.matches();
				if (isMatch)
				{
					// Requires 11 digits starting with 1 followed by 3, 5 or 8.
					String reg = "^1[3,5,8][0-9]{9}$";
					isMatch = Pattern.matches(reg, result);
					tip = "你输入的号码有误";
				}
				break;
			case 2: // 验证固话
				Pattern p2 = Pattern.compile("^\\(?[0-9]*[\\),\\-]?[0-9]*$");
				Matcher m2 = p2.matcher(result);
				isMatch = m2.matches();
				if (isMatch)
				{
					// Accepts eight digits, optionally preceded by a 3 or 4 digit area code
					// written with a hyphen or in parentheses. Example: "010-12345678" passes both
					// patterns, while "12345" passes the character check but fails here.
					String reg = "^([0-9]{3,4}\\-|\\([0-9]{3,4}\\))?[0-9]{8}$";
					isMatch = Pattern.matches(reg, result);
					tip = "你输入的号码有误";
				}
				break;
			case 3: // 验证纯数字 
				isMatch = Pattern.matches("^[0-9]+$", result);
				tip = "你输入的格式有误";
				break;
			case 4: // 验证字母和数字
				isMatch = Pattern.matches("^[0-9a-zA-Z]+$", result);
				tip = "你输入的格式有误";
				break;
			case 5: // 验证邮箱
				isMatch = Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", result);
				tip = "你输入的格式有误";
				break;
			case 6: // 验证网址
				// Only checks that the text starts with "http".
				isMatch = Pattern.matches("^http.*", result);
				tip = "你输入的格式有误";
				break;
			default:
				break;
		}
		if (isMatch)
		{
			return null;
		}
		return tip;
	}
}

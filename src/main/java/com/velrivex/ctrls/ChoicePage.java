/*
 * Builds, entirely in code, a centred card page with a title, a scrollable list of rows and an
 * optional two-button bar, all over a translucent backdrop. One of four setters fills the list and
 * picks a mode: plain items, single choice with a check mark, multi choice, or rows with an arrow
 * and hint. Every row is an inner Item whose id is its index. A shared click listener dispatches
 * by mode to the choice listeners. Selection lives only in each row's check-icon visibility, which
 * getSelectedItems reads back. Back presses notify the cancel listener before deferring to
 * BasePage.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

import java.util.ArrayList;

public class ChoicePage extends BasePage{
	/**
	 * These mode values only need to differ from each other. The mode decides how
	 * itemClickListener treats a tap and whether refreshItems shows arrows.
	 */
	private  static final int MODE_SINGLE = 1;
	private  static final int MODE_MULTI = 2;
	private  static final int MODE_ARROW = 4;
	
	/**
	 * Default mode: a tap only reports the row index, and no check mark is drawn.
	 */
	private  static final int MODE_ITEMS = 3;
	
	
	private int mode = MODE_ITEMS;
	private TextView titleView;
	private TextView negativeButton;
	private TextView positiveButton;
	private View divider;
	
	private LinearLayout itemContainer;
	private ScrollView scrollView;
	private RelativeLayout buttonBar;
	
	private View.OnClickListener negativeListener;
	private View.OnClickListener positiveListener;
	private OnChoiceClickListener choiceListener;
	private OnMultiChoiceClickListener multiChoiceListener;
	private OnCancelListener cancelListener;
	
	/**
	 * Row texts copied from the last setter call. refreshItems turns them into Item views.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * Optional per-row hint text, used only where the index is below its size. Only setArrowItems
	 * clears it, so hints from an earlier setArrowItems call carry over to rows built by the other
	 * setters.
	 */
	private ArrayList<String> hints = new ArrayList<String>();
	public ChoicePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	public ChoicePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public ChoicePage(Context context) {
		super(context);
		loadPids(context);
	}
	
	private void loadPids(Context context){
		// The card is 80% of the screen width; for example, a 1080-pixel screen gives an 864-pixel
		// card.
		int w2 = (int) (Utils.getScreenWidth() * 0.8);
		setBackgroundColor(0x60000000);
		RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(w2, LayoutParams.WRAP_CONTENT);
		rootLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout root = new LinearLayout(context);
		addView(root, rootLp);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(Utils.scaleDp(12));
		root.setBackgroundDrawable(gd);
		
		//titleBar
		LinearLayout.LayoutParams titleBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout titleBar = new RelativeLayout(context);
		root.addView(titleBar, titleBarLp);
		titleBar.setBackgroundResource(R.drawable.framework_dialog_titlebg);
		
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setTextColor(0xff000000);
		titleBar.addView(titleView, titleLp);
		
		//itemContainer
		LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView = new ScrollView(context);
		root.addView(scrollView, scrollLp);
		scrollView.setVerticalFadingEdgeEnabled(false);
		
		//buttonbar
		LinearLayout.LayoutParams buttonBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(100));
		buttonBar = new RelativeLayout(context);
		root.addView(buttonBar, buttonBarLp);
		buttonBar.setMinimumHeight(Utils.scaleDp(15));
		buttonBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		containerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		containerLp.leftMargin = Utils.scaleDp(15);
		containerLp.rightMargin = Utils.scaleDp(15);
		LinearLayout buttons = new LinearLayout(context);
		buttonBar.addView(buttons, containerLp);
		
		// Both buttons share these colours, but each gets its own state drawable. The default
		// labels set below are always replaced, because a button becomes visible only through a
		// setter that also sets its text.
		ColorDrawable a = new ColorDrawable(0xffffffff);
		ColorDrawable b = new ColorDrawable(0xfff5f5f5);
		StateListDrawable sll = Utils.createStateDrawable2(context, a, b);
		LinearLayout.LayoutParams engativeLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		engativeLp.weight = 1;
		negativeButton = new TextView(context);
		buttons.addView(negativeButton, engativeLp);
		negativeButton.setGravity(Gravity.CENTER);
		negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		negativeButton.setTextColor(0xff000000);
		negativeButton.setBackgroundDrawable(sll);
		negativeButton.setText(context.getString(R.string.ensure));
		negativeButton.setOnClickListener(buttonClickListener);
		negativeButton.setVisibility(View.GONE);
		
		StateListDrawable sll2 = Utils.createStateDrawable2(context, a, b);
		LinearLayout.LayoutParams positiveLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		positiveLp.weight = 1;
		positiveButton = new TextView(context);
		buttons.addView(positiveButton, positiveLp);
		positiveButton.setGravity(Gravity.CENTER);
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		positiveButton.setTextColor(0xff000000);
		positiveButton.setBackgroundDrawable(sll2);
		positiveButton.setText(context.getString(R.string.cancel));
		positiveButton.setOnClickListener(buttonClickListener);
		positiveButton.setVisibility(View.GONE);
		
		// One-pixel line across the top of the bar, separating it from the list.
		RelativeLayout.LayoutParams dividerLineLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View line = new View(context);
		line.setBackgroundColor(0xffe6e6e6);
		buttonBar.addView(line, dividerLineLp);
		
		// Vertical one-pixel divider centred between the two equally weighted buttons. The setters
		// show it only when both buttons are visible.
		RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(1, -1);
		dividerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		divider = new View(context);
		divider.setBackgroundColor(0xffe6e6e6);
		buttonBar.addView(divider, dividerLp);
		
		// The scroll view's single child; refreshItems rebuilds its rows.
		itemContainer = new LinearLayout(context);
		scrollView.addView(itemContainer);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	/**
	 * The listener is stored even when the text is empty. Empty text never hides a button that is
	 * already visible; it only hides the bar when the positive button is not visible. The divider
	 * copies the other button's visibility, so setting both buttons in either order ends with the
	 * divider shown.
	 */
	public void setNegativeButton(String text,  OnClickListener onClick){
		negativeListener = onClick;
		if(text != null && text.length()>0){
			buttonBar.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(text);
			divider.setVisibility(positiveButton.getVisibility());
		}else{
			if(positiveButton.getVisibility() != View.VISIBLE){
				buttonBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Mirror of setNegativeButton. The second of the two calls is the one that turns the divider
	 * on.
	 */
	public void setPositiveButton(String text,  OnClickListener onClick){
		positiveListener = onClick;
		if(text != null && text.length()>0){
			buttonBar.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(text);
			divider.setVisibility(negativeButton.getVisibility());
		}else{
			if(negativeButton.getVisibility() != View.VISIBLE){
				buttonBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A checkedItem outside the row range leaves every row unchecked. The loop stops at the first
	 * match.
	 */
	public void setSingleChoiceItems(String[] items , int checkedItem ,final OnChoiceClickListener listener){
		this.choiceListener = listener;
		this.mode = MODE_SINGLE;
		this.items.clear();
		for(String item: items){
			this.items.add(item);
		}
		refreshItems();
		int count = itemContainer.getChildCount();
		for(int i= 0 ; i < count ; i++){
			if(i == checkedItem){
				Item item = (Item)itemContainer.getChildAt(i);
				item.setSelected(true);
				break;
			}
		}
	}
	/**
	 * A null array checks nothing. If the array is shorter than the item list, the extra rows stay
	 * unchecked, and extra entries are ignored.
	 */
	public void setMultiChoiceItems(String[] items , boolean[] checkedItem ,final OnMultiChoiceClickListener listener){
		this.multiChoiceListener = listener;
		this.mode = MODE_MULTI;
		this.items.clear();
		for(String item: items){
			this.items.add(item);
		}
		refreshItems();
		if(checkedItem != null){
			int count = itemContainer.getChildCount();
			for(int i= 0 ; i < count ; i++){
				if(i < checkedItem.length){
					if(checkedItem[i]){
						Item item = (Item)itemContainer.getChildAt(i);
						item.setSelected(true);
					}
				}
			}
		}
	}
	/**
	 * A null hints array just clears any earlier hints.
	 */
	public void setArrowItems(String[] items ,String[] hints, final OnChoiceClickListener listener){
		this.choiceListener = listener;
		this.mode = MODE_ARROW;
		this.items.clear();
		for(String item: items){
			this.items.add(item);
		}
		this.hints.clear();
		if(hints != null){
			for (String string : hints) {
				this.hints.add(string);
			}
		}
		refreshItems();
	}
	
	public void setItems(String[] items ,final OnChoiceClickListener listener){
		this.choiceListener = listener;
		this.mode = MODE_ITEMS;
		this.items.clear();
		for(String item: items){
			this.items.add(item);
		}
		refreshItems();
	}
	/**
	 * Indices at or past the row count are ignored.
	 */
	public void setItemText(int which , String text){
		if(which < itemContainer.getChildCount()){
			Item item = (Item)itemContainer.getChildAt(which);
			item.setItemText2(text);
		}
	}
	
	public String getItemText(int which){
		if(which < itemContainer.getChildCount()){
			Item item = (Item)itemContainer.getChildAt(which);
			return item.getItemText2();
		}
		
		return null;
	}
	/**
	 * Data is kept in the row view's tag, so it is lost whenever refreshItems rebuilds the rows.
	 */
	public void setItemData(int which , Object data){
		if(which < itemContainer.getChildCount()){
			Item item = (Item)itemContainer.getChildAt(which);
			item.setTag(data);
		}
	}
	
	public Object getItemData(int which){
		if(which < itemContainer.getChildCount()){
			Item item = (Item)itemContainer.getChildAt(which);
			return item.getTag();
		}else{
			return null;
		}
	}
	/**
	 * One listener serves both buttons and passes the page, not the pressed button, to the
	 * caller's listener.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == negativeButton){
				if(negativeListener != null ){
					negativeListener.onClick(ChoicePage.this);
				}
			}else if(v == positiveButton){
				if(positiveListener != null ){
					positiveListener.onClick(ChoicePage.this);
				}
			}
		}
	};
	
	/**
	 * The row id passed to the listeners is the row's index, set in refreshItems.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Item item = (Item)v;
			
			
			if(mode == MODE_MULTI){
				// Toggles the row, then reads isChecked again, so the listener gets the new state.
				item.setSelected(item.isChecked() ? false : true);
				if(multiChoiceListener != null ){
					multiChoiceListener.onMultiChoiceClick(ChoicePage.this, item.getId(), item.isChecked());
				}
			}else if(mode == MODE_SINGLE){
				// The clicked row is checked and the listener runs before the other rows are
				// cleared. A getSelectedItems call inside the listener can therefore still see the
				// previously checked row.
				item.setSelected(true);
				if(choiceListener != null ){
					choiceListener.onChoiceClick(ChoicePage.this, item.getId());
				}
				int count = itemContainer.getChildCount();
				for(int i= 0 ; i < count ; i++){
					Item otherItem = (Item)itemContainer.getChildAt(i);
					if(otherItem != item){
						otherItem.setSelected(false);
					}
				}
			}else{
				if(choiceListener != null ){
					choiceListener.onChoiceClick(ChoicePage.this, item.getId());
				}
			}
		}
	};
	
	/**
	 * Returns null when there are no rows, and an empty array when there are rows but none are
	 * checked. For example, four rows with rows 1 and 3 checked give {1, 3}.
	 */
	public int[] getSelectedItems () {
		int [] items = null;
		int itemCount = itemContainer.getChildCount();
		if(itemCount > 0){
			ArrayList<Integer> selected = new ArrayList<Integer>();
			for(int i =0; i < itemCount ; i++){
				Item item = (Item)itemContainer.getChildAt(i);
				if(item.isChecked()){
					selected.add(Integer.valueOf(i));
				}
			}
			items = new int[selected.size()];
			for(int i=0; i < items.length; i++){
				items[i] = selected.get(i);
			}
		}
		return items;
	}
	
	public  interface OnChoiceClickListener{
		public abstract void onChoiceClick(View page,int which);
	}
	
	public  interface OnMultiChoiceClickListener{
		public abstract void onMultiChoiceClick(View page,int which , boolean isChecked);
	}
	
	public void setOnCancelListener(OnCancelListener listener){
		this.cancelListener = listener;
	}
	
	/**
	 * Rebuilds every row from items, which discards earlier check marks and tag data. The last
	 * row's bottom divider is hidden.
	 */
	private void refreshItems(){
		itemContainer.removeAllViews();
		Item item = null;
		for(int i= 0; i < items.size() ; i++){
			LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(100));
			itemLp.leftMargin = Utils.scaleDp(20);
			itemLp.rightMargin = Utils.scaleDp(20);
			
			item = new Item(getContext());
			item.setItemText2(items.get(i));
			item.setId(i);
			item.setOnClickListener(itemClickListener);
			
			if(i < hints.size()){
				item.setItemHint(hints.get(i));
			}
			if(MODE_ARROW == mode ){
				item.showArrow();
			}
			
			itemContainer.addView(item, itemLp);
		}
		
		if(item != null){
			item.hideDivider();
		}
		
	
		// More than five rows caps the list at a scaled height of 520, about five rows of height
		// 100, and the rest scroll. Five or fewer rows wrap to their content.
		if(items.size() > 5){
			ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
			scrollParams.width = LayoutParams.MATCH_PARENT;
			scrollParams.height = Utils.scaleDp(520);
			scrollView.setLayoutParams(scrollParams);
		}else{
			ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
			scrollParams.width = LayoutParams.MATCH_PARENT;
			scrollParams.height = LayoutParams.WRAP_CONTENT;
			scrollView.setLayoutParams(scrollParams);
		}
	
	}
	public interface OnCancelListener{
		public void onCancel(View page);
	}
	
	/**
	 * A single list row. Its checked state is stored only as the check icon's visibility.
	 */
	private class Item extends RelativeLayout{
		private TextView label;
		private ImageView checkIcon;
		private ImageView arrowIcon;
		private View divider;
		public Item(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}
		public Item(Context context) {
			super(context);
			init(context);
		}
		
		private void init(Context context){
			StateListDrawable sll = Utils.createStateDrawable2(context, new ColorDrawable(0xffffffff), new ColorDrawable(0xfff5f5f5));
			setBackgroundDrawable(sll);
			
			RelativeLayout.LayoutParams labelLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelLp.addRule(RelativeLayout.CENTER_VERTICAL);
			labelLp.leftMargin = Utils.scaleDp(30);
			labelLp.rightMargin = Utils.scaleDp(30);
			label = new TextView(context);
			label.setTextColor(0xff000000);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			addView(label, labelLp);
			
			RelativeLayout.LayoutParams checkLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkLp.addRule(RelativeLayout.CENTER_VERTICAL);
			checkLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			checkLp.rightMargin = Utils.scaleDp(20);
			checkIcon = new ImageView(context);
			addView(checkIcon, checkLp);
			checkIcon.setImageResource(R.drawable.chatpage_report_sel);
			checkIcon.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			arrowLp.addRule(RelativeLayout.CENTER_VERTICAL);
			arrowLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowLp.rightMargin = Utils.scaleDp(20);
			arrowIcon = new ImageView(context);
			addView(arrowIcon, arrowLp);
			arrowIcon.setImageResource(R.drawable.framework_arrow_right_gray);
			arrowIcon.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			dividerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			divider = new View(context);
			divider.setBackgroundColor(0xffe6e6e6);
			addView(divider, dividerLp);
			
			setClickable(true);
		}
		public void showArrow(){
			arrowIcon.setVisibility(View.VISIBLE);
		}
		public String getItemText2(){
			return label.getText().toString();
		}
		
		public void setItemText2(String text){
			label.setText(text);
		}
		public void setItemHint(String hint){
			label.setHint(hint);
		}
		@Override
		public void setSelected(boolean selected){
			checkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
		}
		public boolean isChecked(){
			return checkIcon.getVisibility() == View.VISIBLE;
		}
		
		public void hideDivider(){
			divider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Notifies the cancel listener, then returns whatever BasePage's back handling returns.
	 */
	@Override
	public boolean onBack() {
		if(cancelListener != null){
			cancelListener.onCancel(this);
		}
		return super.onBack();
	}
}

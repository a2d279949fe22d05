/*
 * Binds a list of text and image entries for editing a post body: items of type 0 show as editable
 * text fields, and any other type shows as a scaled image with a remove button. Text edits are
 * written straight into the shared MixItem list. Focus, cursor and content-empty changes are
 * reported to editListener. focusedPosition marks the row that should take focus at its next bind.
 * Deleting a row or an image either refreshes the list or rebuilds it through mergeItems, which
 * joins neighbouring text and keeps a trailing text item.
 */
package com.velrivex.common.TextPicView;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.utils.Utils;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;

public class MyListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list, so edits and removals here change the
	 * caller's data as well.
	 */
	ArrayList<MixItem> items = new ArrayList<MixItem>();

	Context context;
	SEImageLoader imageLoader;

	/**
	 * Row index whose text field should take focus at its next bind; -1 means none. It is set when
	 * a field is touched and released, and by getLastEditText.
	 */
	public int focusedPosition = -1;

	FullTextListener.OnEditListener editListener;

	public MyListAdapter(Context context, ArrayList<MixItem> items){
		this.context = context;
		this.items = items;
		imageLoader = SEImageLoader.getInstance(this.context);
		initFocusListener();

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cached row views, stored as the row's tag. The watcher is kept so it can be removed before a
	 * reused view is bound again.
	 */
	class ViewHolder {
		MyEditText editText;
		ImageView picView,removeView;
		TextWatcher watcher;
	}

	/**
	 * Field that most recently gained focus, and the tag index it carried; focusedIndex keeps its
	 * old value if that field had no tag.
	 */
	EditText focusedEdit;
	int focusedIndex;

	/**
	 * 获取条目的view
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final MixItem item = (MixItem)getItem(position);
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.fulltext_list_item, null);
			holder.editText = (MyEditText) view.findViewById(R.id.tvTitle);
			holder.picView = (ImageView) view.findViewById(R.id.picRes);
			holder.removeView = (ImageView) view.findViewById(R.id.click_remove);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (item.type == 0) {
			// The cover hint appears only when this text item is the only item in the list.
			if (position == 0 && items.size() == 1) {
				holder.editText.setHint("添加的第一张图片将作为该帖子的封面");
			} else {
				holder.editText.setHint("");
			}
			// The old watcher is detached before setText, so loading stored text into a reused
			// view does not write it into another row's item.
			if (holder.watcher != null) holder.editText.removeTextChangedListener(holder.watcher);
			holder.editText.setText(item.text);
			// The tag records which item this view now shows; the watcher and the delete handler
			// compare against it.
			holder.editText.setTag(R.id.ViewTag, position);
			holder.editText.setOnFocusChangeListener(focusListener);

			holder.editText.setVisibility(View.VISIBLE);
			holder.picView.setVisibility(View.GONE);

			holder.editText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Remembers the tapped row on release so a later rebind restores focus there;
					// returning false lets the field handle the touch normally.
					if(event.getAction() == MotionEvent.ACTION_UP){
						focusedPosition = position;
					}
					return false;
				}
			});

			{

				// Focus is dropped first and restored only for the remembered row, so reused views
				// don't carry focus to the wrong item.
				holder.editText.clearFocus();
				if(focusedPosition == position){

					holder.editText.requestFocus();
					// A saved cursor is used once if it lies inside the text, and is then reset to
					// -1; otherwise the cursor goes to the end. E.g. with "hello", a saved 2 lands
					// after "he", while a saved 5 goes to the end.
					if(FullTextView.lastSelection != -1 && FullTextView.lastSelection < items.get(position).text.length()){
						holder.editText.setSelection(FullTextView.lastSelection);
						FullTextView.lastSelection = -1;
					}else {
						holder.editText.setSelection(items.get(position).text.length());
					}

				}
			}

			holder.removeView.setVisibility(View.INVISIBLE);
			holder.watcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only a watcher whose bound position matches the field's current tag
					// writes back, and only while the field has focus.
					if((int)holder.editText.getTag(R.id.ViewTag) == position && holder.editText.hasFocus()){
						if(position < items.size()){
							items.get(position).text = s.toString();
							// Content counts as empty only when the list holds a single text item
							// whose trimmed text is blank.
							if(s.toString().trim().length() <= 0 && items.size() == 1 && items.get(0).type == 0){ //此时为空
								editListener.onContentStateChanged(false);
							}else {
								editListener.onContentStateChanged(true);
							}
						}
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			};
			holder.editText.addTextChangedListener(holder.watcher);
			holder.editText.setOnNewOnkeyListener(new MyEditText.onNewOnkeyListener() {
				@Override
				public boolean onKey2(View view, int i, KeyEvent keyEvent) {
					// Backspace on an empty field removes its item unless the view's tag marks it
					// as the first or last row; every backspace press returns true.
					if(i == KeyEvent.KEYCODE_DEL && keyEvent.getAction()==KeyEvent.ACTION_DOWN){

						//要删除的内容长度为0  则删除整个item，第一个和最后一个不删除
						if(holder.editText.getText().length() <= 0 &&
								(int)view.getTag(R.id.ViewTag) != 0 &&
								(int)view.getTag(R.id.ViewTag) != items.size() - 1){
							removeItem(position);
						}
						return true;
					}
					return false;
				}
			});
			// 回车键时手动插入换行
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
				holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						String content = "";
						//判断actionId(发送/完成)或KeyEvent为回车键
						if(actionId == EditorInfo.IME_ACTION_SEND||actionId==EditorInfo.IME_ACTION_DONE||
								(event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
							int offset = holder.editText.getSelectionStart();
							String selectionContent = holder.editText.getText().toString();
							// Example: "hello" with the cursor at 3 becomes "hel", a newline and
							// then "lo", with the cursor at 4. A cursor at 0 or at the end instead
							// prepends or appends the newline.
							if (offset <= 0) {
								content = "\n" + selectionContent;
							}else if (offset >= selectionContent.length()) {
								content = selectionContent + "\n";
							}else {
								content = selectionContent.substring(0, offset) + "\n";
								content += selectionContent.substring(offset, selectionContent.length());
							}
							//添加一个换行
							holder.editText.setText(content);
							holder.editText.setSelection(offset+1);//光标移动
							return true;
						}
						// Every other action is also reported as handled, so the field runs no
						// default action for it.
						return true;
					}
				});
			}

		}else{
			// Image row: the hidden field is also unfocused so it cannot keep focus left over from
			// an earlier text binding.
			holder.editText.setVisibility(View.GONE);
			holder.editText.clearFocus();
			holder.picView.setVisibility(View.VISIBLE);

			holder.removeView.setVisibility(View.VISIBLE);

			final View itemView = view;
			holder.removeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomAlertDialog dialog = new CustomAlertDialog(context, null);
					dialog.setConfirmMode(true);
					dialog.setMessage("", "是否删除图片");
					dialog.setEnsureButton("是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeItemWithAnimation(itemView,position);
							TongJi.trackEventById(R.integer.帖子发布_点击删除图片);
							CircleShenCeStat.trackEventRes(R.string.帖子发布_帖子发布页面_点击删除图片);
						}
					});
					dialog.setCancelButton("否", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			});

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.picView.getLayoutParams();
			// Scales the image to the screen's short side minus 30dp on each side, keeping its
			// aspect ratio. E.g. an available width of 900 and a 600x400 image give 900/600*400 =
			// 600.
			layoutParams.height = (int)(((Utils.getShortSide() - Utils.scaleDp(30) * 2) * 1.0f/BitmapUtil.getImageRect(item.src).width*1.0f) * BitmapUtil.getImageRect(item.src).height);
			holder.picView.setLayoutParams(layoutParams);
			holder.picView.setTag(item.src);
			imageLoader.displayImage(item.src, holder.picView);

		}

		//最后一个
		if(position == items.size() - 1){
			lastEdit = holder.editText;
		}

		return view;
	}


	/**
	 * 删除item时刷新
	 * @param position 被删除条目的位置
	 */
	private void removeItem(int position) {
		// Removes and refreshes without merging, then reports that no field has focus.
		items.remove(position);

		notifyDataSetChanged();
		if(editListener != null) editListener.onEditFocusChanged(null, 0);

	}

	/**
	 * 删除item时刷新
	 * @param position 被删除图片的位置
	 */
	private void removeItemWithAnimation(View view, final int position) {

		// 平移移除
		TranslateAnimation translateAnimation = new TranslateAnimation(0, view.getWidth(),0 , 0);
		// Slides the row right by its own width over 300 ms; the item is removed and the list
		// merged only when the animation ends.
		translateAnimation.setDuration(300);
		view.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				items.remove(position);
				mergeItems();
				if(editListener != null) editListener.onEditFocusChanged(null, 0);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}

	EditText lastEdit = null;

	/**
	 * Requires a field to have gained focus first, since only focusListener sets focusedEdit. The
	 * index returned is focusedPosition, which can differ from the focused field's tag.
	 */
	public EditCursor getEditCursor(){
		EditCursor editCursor = new EditCursor();
		editCursor.offset = focusedEdit.getSelectionStart();
		editCursor.itemIndex = focusedPosition;
		editCursor.text = focusedEdit.getText().toString();
		return editCursor;
	}

	public EditText getLastEditText(){
		// Marks the last row for focus at its next bind; the returned field is null until a last
		// row has been bound.
		focusedPosition = items.size() - 1;
		return lastEdit;
	}

	View.OnFocusChangeListener focusListener;
	private void initFocusListener(){
		focusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				view.dispatchWindowFocusChanged(b);
				if(view instanceof EditText){
					if(b){
						// An empty field that gains focus is reset to empty text with the cursor
						// at 0.
						if(((EditText) view).getText().toString().length() <= 0){
							((EditText) view).setText("");
							((EditText) view).setSelection(0);
						}

						focusedEdit = (EditText)view;
						if(focusedEdit.getTag(R.id.ViewTag) != null){
							focusedIndex = (int)focusedEdit.getTag(R.id.ViewTag);
						}

						if(editListener != null) editListener.onEditFocusChanged(focusedEdit, focusedIndex);
					}else {
						if(editListener != null) editListener.onEditFocusChanged(null, 0);
					}
				}
			}
		};
	}

	public void setOnFocusListener(FullTextListener.OnEditListener listener){
		editListener = listener;
	}

	/**
	 * Inserts without merging, so adjacent text items stay separate until mergeItems runs.
	 */
	public void addItem(MixItem item, int index){
		items.add(index, item);
		notifyDataSetChanged();
	}

	/**
	 * 合并相邻的文本内容
	 */
	public void mergeItems(){
		// Requires a non-empty list: the first item is copied unconditionally and kept even when
		// its text is blank.
		ArrayList<MixItem> temp = new ArrayList<>();
		temp.add(items.get(0));
		//标记上一个item的类型
		int flag = temp.get(0).type;
		// Images are always kept and empty text items are dropped. Text that follows text is
		// appended to the earlier kept item, changing that MixItem in place. E.g. ["a", image, "",
		// "b", "c"] becomes ["a", image, "bc"].
		for(int i = 1; i < items.size(); i++){
			if(items.get(i).type == 1){
				temp.add(items.get(i));
				flag = 1;
			}else if(items.get(i).type == 0 && items.get(i).text.length() > 0){
				if(flag == 1){//上一个是图片
					temp.add(items.get(i));
				}else {//当前的两个都是文字则需要合并
					temp.get(temp.size() - 1).text = temp.get(temp.size() - 1).text + items.get(i).text;
				}
				flag = 0;
			}
		}

		// When the list ends in an image, a blank text item is appended so there is always a final
		// field to type into.
		if(temp.get(temp.size() - 1).type != 0){
			MixItem item = new MixItem();
			item.type = 0;
			item.text = "";
			temp.add(item);
		}
		// Refills the same list object, so the caller's reference sees the merged result.
		items.clear();
		items.addAll(temp);
		notifyDataSetChanged();
	}

	public void releaseImageLoader(){
		if(imageLoader != null){
			imageLoader.release();
		}
	}
}

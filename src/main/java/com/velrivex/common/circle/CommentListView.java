/*
 * Renders up to three replies of a note as rows of styled text in a vertical LinearLayout.
 * setDatas stores the list and calls rebuildItems, which builds one row per reply with
 * createItemView. Each row joins a clickable poster name, an optional threader icon, an optional
 * colored reply marker with a clickable target name, and the content. The text then goes through
 * SmileyParser and is cut to two lines with an ellipsis. A CommentMovementMethod on each row tells
 * name taps from row taps: names go to the user-name listener or to openUserProfile, the rest to
 * the item listener.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.List;

public class CommentListView extends LinearLayout {

	private List<CircleInfo.ReplayNoteInfo> datas;
	//点击监听
	private OnItemClickListener itemClickListener;
	private OnUserNameClickListener userNameClickListener;
	private LayoutInflater inflater;
	//列表项背景色
	private int itemColor;
	//列表项点击背景色
	private int itemSelectorColor;
	//评论内容色值
	private int commentColor = Color.parseColor("#4c4c4c");
	/**
	 * A resolved color, as setReplyTextColor takes. colorText passes it straight to
	 * ForegroundColorSpan.
	 */
	private int replyTextColor = getResources().getColor(R.color.comment_replay_text);

	//父容器已设置的边距
	private int usedMargin;

	/**
	 * This constructor skips initAttrs, so itemColor and itemSelectorColor stay 0 unless their
	 * setters are called.
	 */
	public CommentListView(Context context) {
		super(context);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}

	public CommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}


	public OnItemClickListener getOnItemClickListener() {
		return itemClickListener;
	}

	/**
	 * item 点击事件
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 设置数据源
	 */
	public void setDatas(List<CircleInfo.ReplayNoteInfo> datas) {
		// A null list becomes an empty one, so rebuildItems then just clears the old rows.
		this.datas = datas;
		if (datas == null) {
			this.datas = new ArrayList<CircleInfo.ReplayNoteInfo>();
		}
		//构建 list item
		rebuildItems();
	}

	private void initAttrs(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PraiseListView, 0, 0);
		try {
			Resources res = getResources();
			itemColor = a.getColor(R.styleable.PraiseListView_item_color,
					res.getColor(R.color.praise_item_default));
			itemSelectorColor = a.getColor(R.styleable.PraiseListView_item_selector_color,
					res.getColor(R.color.praise_item_selector_default));
		} finally {
			a.recycle();
		}
	}

	/**
	 * 设置列表项背景色
	 * @param itemColor eg:0xfff0f0f0
	 */
	public void setItemColor(int itemColor) {
		this.itemColor = itemColor;
	}

	public void setCmtColor(int commentColor) {
		this.commentColor = commentColor;
	}

	public void setReplyTextColor(int replyTextColor) {
		this.replyTextColor = replyTextColor;
	}

	/**
	 * 设置列表项点击背景色
	 * @param itemSelectorColor eg:0xfff0f0f0
	 */
	public void setItemSelectorColor(int itemSelectorColor) {
		this.itemSelectorColor = itemSelectorColor;
	}

	private void rebuildItems() {
		this.removeAllViews();
		if (datas != null && datas.size() > 0) {
			// Only the first three replies become rows; a list of 5 shows 3.
			int count = Math.min(3, datas.size());
			for (int i = 0; i < count; i++) {
				try {
					View item = createItemView(i);
					LinearLayout.LayoutParams params = null;
					// The first row sits flush at the top, and each later row is spaced 8dp below
					// the one before.
					if(i == 0){
						params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.topMargin = 0;
					}else {
						params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.topMargin = Utils.scaleDp(8);
					}
					this.addView(item, i, params);
				} catch (NullPointerException ex) {
					// A NullPointerException while building one row is logged and that row is
					// skipped, so the remaining rows are still built.
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 创建 View
	 */
	private View createItemView(final int position) {
		if (inflater == null) {
			inflater = LayoutInflater.from(getContext());
		}
		View v = inflater.inflate(R.layout.layout_item_comment, null, false);
		TextView commentTv = (TextView) v .findViewById(R.id.commentTv);
		// itemSelectorColor is passed as both the highlight color and the default background
		// color.
		final CommentMovementMethod movetionMethod = new CommentMovementMethod(itemSelectorColor, itemSelectorColor);
		final CircleInfo.ReplayNoteInfo note = datas.get(position);
		/**
		 *	设置文本
		 */
		//评论者姓名
		String ownerName = note.nickname;
		//回复姓名
		String replyUser = "";
		if (note.replyTo != null && !TextUtils.isEmpty(note.replyTo.nickname)) {
			replyUser = note.replyTo.nickname;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();

		SpannableString owner = buildClickableText(ownerName, note.userId);
		builder.append(owner);
		
		//楼主标记
		if(note.threaderFlag == 1){
			// For the threader flag, " s" is appended and the image span covers only the final
			// character, so the icon takes the place of the s after a space.
			builder.append(" s");
			builder.setSpan(new VerticalImageSpan(this.getContext(), R.drawable.circle_threader), builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		//回复姓名
		if (!TextUtils.isEmpty(replyUser)) {
			// " 回复 "
			builder.append(colorText(" 回复 ", replyTextColor));
			//回复用户名
			SpannableString replyUserName = buildClickableText(replyUser, note.replyTo.userId);
			
			builder.append(replyUserName);
		}

		// 回复内容
		builder.append("：");
		final SmileyParser parser = new SmileyParser(getContext());
		builder.append(colorText(note.content, commentColor));
		// 26 is the size handed to addSmileySpans for the smiley images.
		int tvSize = 26;
		commentTv.setText(parser.addSmileySpans(builder, tvSize));

		//文本宽
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Approximates the line width as the screen width minus the parent's margins in
		// usedMargin, the text view's padding and another 8dp.
		int width = dm.widthPixels - usedMargin - commentTv.getPaddingLeft() - commentTv.getPaddingRight() - Utils.scaleDp(8);
		//行容器
		DynamicLayout dl = new DynamicLayout(parser.addSmileySpans(builder, tvSize), commentTv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
		// With more than two lines, the text is cut at the end of the second line minus three
		// characters and "..." is appended. If the second line ends at offset 60, the first 57
		// characters stay, and the shown text is again 60 characters long.
		if (dl.getLineCount() > 2) {
			int lineEndIndex = dl.getLineEnd(1);
			commentTv.setText(parser.addSmileySpans(builder, tvSize).subSequence(0, lineEndIndex - 3));
			commentTv.append("...");
		}
		// The movement method disables itself when an ACTION_DOWN lands on a name, so the click
		// listener below fires the item callback only when the touch started outside every name.
		commentTv.setMovementMethod(movetionMethod);
		commentTv.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (movetionMethod.isEnabled() && itemClickListener != null) {
					itemClickListener.onItemClick(note);
				} 
			}
		});
		
		return v;
	}
	
	/**
	 * Read only while rows are built, so it must be set before setDatas to affect the two-line
	 * cut.
	 */
	public void setUsedMargin(int usedMargin){
		this.usedMargin = usedMargin;
	}

	/**
	 * The clickable span covers the whole name. A null uid makes the tap do nothing; otherwise a
	 * set userNameClickListener takes precedence over openUserProfile.
	 */
	private SpannableString buildClickableText(String text, final String uid) {
		SpannableString result = new SpannableString(text);
		CommentSpannableClickable name = new CommentSpannableClickable() {

			@Override
			public void onClick(View widget) {
				if(uid != null){									
					if(userNameClickListener != null){
						userNameClickListener.onUserNameClick(widget, uid);
					}else {
						openUserProfile(uid);
					}
				}
			}
		};
		result.setSpan(name, 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}
	
	/**
	 * Hides the keyboard through CommunityLayout.appContext cast to an Activity. Then, only if the
	 * permission check passes, it creates page 1280175, passes the uid through setData and shows
	 * the page as a popup with animation id 1.
	 */
	private void openUserProfile(String uid){
		//隐藏键盘
		Utils.hideKeyboard((Activity) CommunityLayout.appContext);
		//点击功能权限控制
		if(ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)){
			IPage page = PageLoader.createPage(1280175, getContext());
			page.callMethod("setData", uid);
			CommunityLayout.instance.showPopupWithAnimId(page, 1);
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(CircleInfo.ReplayNoteInfo item);
	}

	public interface OnUserNameClickListener {
		void onUserNameClick(View v, String uid);
	}
	
	public void setOnUserNameClickListener(OnUserNameClickListener listener){
		this.userNameClickListener = listener;
	}

	/**
	 * 改变颜色
	 */
	private SpannableString colorText(String str, int color) {
		SpannableString s = new SpannableString(str);
		s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
	
	/**
	 * Removes the rows but keeps datas; rows come back only through setDatas.
	 */
	public void clearViews(){
		this.removeAllViews();
	}
}

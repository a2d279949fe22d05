/*
 * Shows a list of circle join requests, one row per CircleMemberInfo, each with avatar, nickname,
 * gender icon, date, optional description and reject and accept buttons. getView reuses a recycled
 * row when it is a CheckCircleMemberItem, otherwise builds a new one in code, and then binds it to
 * the member at that position. Button and avatar clicks go to the one adapter-wide listener and
 * pass along the member last bound to that row. All rows share one ListViewImgLoader for avatars,
 * which the owner drives through pause, resume and destroy.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo.CircleMemberInfo;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

public class CheckCircleMemberAdapter extends BaseAdapter{

	private Context context;
	private ListViewImgLoader imageLoader;
	/**
	 * getCount, getItem and getView read this list directly. The constructor replaces this empty
	 * default with the caller's list, which may be null, and then getCount returns 0.
	 */
	public List<CircleMemberInfo> members = new ArrayList<>();
	/**
	 * Shared by every row and may be null, in which case clicks do nothing. Rows read it when a
	 * click happens, so setting it after rows exist still takes effect.
	 */
	public OnclickCheckCircleMemberItemListener listener;

	public CheckCircleMemberAdapter(Context context,List<CircleMemberInfo> list) {
		this.context=context;
		this.members = list;

		// One loader for the whole adapter, configured with its cache size and task limit before
		// any row asks it for an image.
		imageLoader = new ListViewImgLoader();
		imageLoader.setCacheSize(1048576);
		imageLoader.setMaxTaskCount(10);
	}
	@Override
	public int getCount() {
		return members!=null?members.size():0;
	}

	@Override
	public Object getItem(int position) {
		return members!=null?members.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Only rows of this adapter's own type are reused; any other convertView is dropped and a
		// new row is built, then bound to members.get(position).
		if (convertView!=null && convertView instanceof CheckCircleMemberItem) {
			view=convertView;
		}else {
			view = new CheckCircleMemberItem(context);
		}
		((CheckCircleMemberItem)view).bindData(members.get(position));
		return view;
	}

	/**
	 * Row laid out entirely in code as a vertical column: a header with avatar, name, gender and
	 * date, then the description, a centred pair of buttons and a divider strip.
	 */
	private class CheckCircleMemberItem extends LinearLayout {

		private ImageView userImage;
		private TextView userName;
		private TextView dateText;
		private TextView descText;
		private ImageView genderIcon;
		private TextView rejectButton;
		private TextView acceptButton;

		/**
		 * Member shown now. The click handlers and the avatar callback read it when they fire, not
		 * when they were set up.
		 */
		private CircleMemberInfo memberInfo;
		/**
		 * Used as scratch for each child's params in initView. A new instance is created for every
		 * child because addView keeps the one it is given.
		 */
		private LinearLayout.LayoutParams layoutParams;
		private RelativeLayout.LayoutParams relativeLayoutParams;

		public CheckCircleMemberItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		public CheckCircleMemberItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public CheckCircleMemberItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context){
			//整体
			setBackgroundColor(Color.WHITE);
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(LinearLayout.VERTICAL);
			this.addView(line,layoutParams);
			//头像、昵称、按钮
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(Utils.scaleSize(30), Utils.scaleSize(20),0,0);
			RelativeLayout headerRly = new RelativeLayout(context);
			line.addView(headerRly,layoutParams);
			//头像
			relativeLayoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(96),Utils.scaleSize(96));
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			userImage = new ImageView(context);
			// The name and date layout rules refer to this id, so it must be set here, before
			// those rules are built.
			userImage.setId(R.id.check_circle_member_item_userimage);
			userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			headerRly.addView(userImage,relativeLayoutParams);
			//昵称
			relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, userImage.getId());
			relativeLayoutParams.leftMargin=Utils.scaleSize(26);
			userName = new TextView(context);
			// The gender icon and date are placed relative to this id.
			userName.setId(R.id.check_circle_member_item_username);
			// Placeholder text; bindData overwrites it only when the member's nickname is not
			// null.
			userName.setText("示例用户");
			userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			userName.setTextColor(0xFF333333);
			headerRly.addView(userName,relativeLayoutParams);
			//性别图标
			relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF , userName.getId());
			relativeLayoutParams.leftMargin =Utils.scaleSize(10);
			relativeLayoutParams.topMargin = Utils.scaleSize(10);
			genderIcon = new ImageView(context);
			// Male icon is the default until bindData picks one.
			genderIcon.setImageResource(R.drawable.user_male_icon);
			headerRly.addView(genderIcon,relativeLayoutParams);
			//日期
			relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.BELOW, userName.getId());
			relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF,userImage.getId());
			relativeLayoutParams.leftMargin=Utils.scaleSize(26);
			relativeLayoutParams.topMargin = Utils.scaleSize(10);
			dateText = new TextView(context);
			dateText.setTextColor(0xFF808080);
			dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			// Placeholder date; bindData overwrites it only when the member's time is not null.
			dateText.setText("2016.05.12");
			headerRly.addView(dateText,relativeLayoutParams);
			//描述
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// This left margin lines the description up with the name column: 30 row margin + 96
			// avatar + 26 name gap = 152 scaleSize units.
			layoutParams.leftMargin = Utils.scaleSize(152);
			layoutParams.rightMargin = Utils.scaleSize(56);
			descText=new TextView(context);
			descText.setTextColor(0xFF808080);
			descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			line.addView(descText,layoutParams);
			//线性布局
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, Utils.scaleSize(32), 0, Utils.scaleSize(20));
			LinearLayout btnLine = new LinearLayout(context);
			btnLine.setOrientation(LinearLayout.HORIZONTAL);
			btnLine.setGravity(Gravity.CENTER);
			line.addView(btnLine,layoutParams);

			//拒绝按钮
			layoutParams = new LinearLayout.LayoutParams(Utils.scaleSize(162),-2);
			// Both buttons are 162 units wide and -2 (WRAP_CONTENT) tall. The accept button sits
			// 32 units to the right, and the centre gravity on btnLine keeps the pair centred.
			rejectButton=new TextView(context);
			rejectButton.setText("拒绝");
			rejectButton.setTextColor(Color.WHITE);
			rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			rejectButton.setBackgroundResource(R.drawable.check_circle_member_reject_selector);
			rejectButton.setGravity(Gravity.CENTER);
			btnLine.addView(rejectButton,layoutParams);
			//通过按钮
			layoutParams = new LinearLayout.LayoutParams(Utils.scaleSize(162), -2);
			layoutParams.leftMargin=Utils.scaleSize(32);
			acceptButton = new TextView(context);
			acceptButton.setText("通过");
			acceptButton.setGravity(Gravity.CENTER);
			acceptButton.setTextColor(Color.WHITE);
			acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			acceptButton.setBackgroundResource(R.drawable.check_circle_member_accept_selector);
			btnLine.addView(acceptButton,layoutParams);

			//分割线
			layoutParams = new LinearLayout.LayoutParams(-1,Utils.scaleSize(20));
			// -1 is MATCH_PARENT, so this is a full-width strip 20 units tall that closes each
			// row.
			View dividerLine = new View(context);
			dividerLine.setBackgroundColor(0xFFF0F0F0);
			line.addView(dividerLine,layoutParams);

			// Listeners are attached once per row and read memberInfo and the adapter's listener
			// at click time, so rebinding a row needs no new listeners.
			bindListeners();
		}

		private void bindListeners(){
			rejectButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener!=null)listener.onReject(memberInfo);
				}
			});
			acceptButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener!=null)listener.onAccept(memberInfo);
				}
			});
			userImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener!=null) listener.onAvatarClick(memberInfo);

				}
			});

		}

		/**
		 * Null input and the member already shown are skipped, so rebinding the same object leaves
		 * the row and any avatar load in progress untouched. A null nickname or time leaves the
		 * text the row already shows.
		 */
		private void bindData(CircleMemberInfo info){
			if (info!=null && info!=memberInfo) {
				memberInfo = info;
				//昵称
				if (memberInfo.nickname!=null) {
					userName.setText(memberInfo.nickname);
				}
				//日期
				if (memberInfo.time!=null) {
					dateText.setText(memberInfo.time);
				}
				//性别
				// Any other sex value, or a null one, shows the male default a new row starts with.
				if ("女".equals(memberInfo.sex)) {
					genderIcon.setImageResource(R.drawable.user_female_icon);
				}else {
					genderIcon.setImageResource(R.drawable.user_male_icon);
				}
				//描述
				if (!TextUtils.isEmpty(memberInfo.description)){
					descText.setText(memberInfo.description);
					descText.setVisibility(VISIBLE);
				} else {
					descText.setVisibility(GONE);
				}
				//头像
				userImage.setImageBitmap(null);
				userImage.setBackgroundResource(R.drawable.notice_user_img_bg);
				if (memberInfo.avatarUrl!=null) {
					imageLoader.loadImage(userImage.hashCode(), memberInfo.avatarUrl, Utils.scaleSize(120), new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url, int cur, int total) {
						}

						@Override
						public void onLoaded(String url, String path, Bitmap bmp) {
							// By the time a load finishes, the row may have been rebound to
							// another member. Comparing the url with the current member's
							// avatarUrl drops late results that belong to an earlier member.
							if (bmp!=null && url.equals(memberInfo.avatarUrl)) {
								bmp = BitmapUtil.makeAvatarBitmap(bmp);
								userImage.setImageBitmap(bmp);
							}
						}
					});
				}
			}
		}
	}






	/**
	 * Closes the loader that every row shares.
	 */
	public void destroy() {
		if (imageLoader != null) {
			imageLoader.close();
		}
	}

	/**
	 * pause and resume are passed straight to the shared loader, and both do nothing when there is
	 * no loader.
	 */
	public void pause() {
		if (imageLoader != null) {
			imageLoader.pause();
		}
	}

	public void resume() {
		if (imageLoader != null) {
			imageLoader.resume();
		}
	}
	public void setOnclickCheckCircleMemberItemListener(OnclickCheckCircleMemberItemListener listener) {
		this.listener = listener;
	}
	/**
	 * Each callback gets the member bound to the row at the moment of the click.
	 */
	public interface OnclickCheckCircleMemberItemListener {
		void onReject(CircleMemberInfo info);
		void onAccept(CircleMemberInfo info);
		void onAvatarClick(CircleMemberInfo info);
	}
}

/*
 * Shows a list of greeting conversations as RecyclerView rows, each with the user's name, badge,
 * gender icon, round avatar, chat state, time and message text. In edit mode each row shows a
 * checkbox, and the checked positions and all-checked flag live in static fields of
 * SayHelloListPage, so every adapter and the page share them. Clicks go out through
 * OnItemClickLitener. The user info for each user id in the starting list is loaded once on a
 * background thread, tracked in loadPending.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import com.taltabex.mqtt.utils.DateUtils;

import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class SayHelloListAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList<SayHelloListPage.HelloListData> dataList;
	private ListViewImgLoader imgLoader;
	/**
	 * One animation instance is shared by all rows. It fades from 0 to 1 over 200 ms and is not
	 * held after it ends.
	 */
	private final AlphaAnimation checkAnimation;
	/**
	 * Static, so it is shared by all instances. It is read on every bind to choose row width and
	 * checkbox visibility, so a change only shows on rows bound after it.
	 */
	public static boolean editMode = false;
	// user id -> whether the user's info still has to be loaded
	private HashMap<String, Boolean> loadPending = new HashMap<String, Boolean>();

	private OnItemClickLitener listener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SayHelloListViewHolder h = (SayHelloListViewHolder) holder;
		bindViewHolder(h, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createItemViewHolder(parent, viewType);
	}

	public SayHelloListAdapter(Context context, ArrayList<SayHelloListPage.HelloListData> dataList, ListViewImgLoader imgLoader) {
		this.context = context;
		this.dataList = dataList;
		this.imgLoader = imgLoader;
		checkAnimation = new AlphaAnimation(0, 1);
		checkAnimation.setDuration(200);
		checkAnimation.setFillAfter(false);
		// Only users in the starting list get a pending entry. A user added to dataList later has
		// no key, so bindViewHolder never starts a load for them. Duplicate ids collapse into one
		// entry.
		for (int i = 0; i < dataList.size(); i++) {
			loadPending.put(dataList.get(i).user.userId, true);
		}
	}

	public class SayHelloListViewHolder extends RecyclerView.ViewHolder {
		public CheckBox checkBox;
		View rootView;
		public RelativeLayout checkboxArea;
		public RoundedImageView picView;
		public ImageView masterSign;
		public TextView usernameView;
		public ImageView sexView;
		public TextView lastMsgView;
		public TextView chatWithTaText;
		public RelativeLayout chatWithTaBtn;
		public TextView chatWithTaDoneText;
		public TextView timeView;

		SayHelloListViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
			checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
			checkboxArea = (RelativeLayout) rootView.findViewById(R.id.checkbox_area);
			picView = (RoundedImageView) rootView.findViewById(R.id.pic);
			masterSign = (ImageView) rootView.findViewById(R.id.master_sign);
			usernameView = (TextView) rootView.findViewById(R.id.username);
			sexView = (ImageView) rootView.findViewById(R.id.sex);
			lastMsgView = (TextView) rootView.findViewById(R.id.lastmsg);
			chatWithTaText = (TextView) rootView.findViewById(R.id.tv_chat_with_ta_btn);
			chatWithTaBtn = (RelativeLayout) rootView.findViewById(R.id.chat_with_ta_btn);
			chatWithTaDoneText = (TextView) rootView.findViewById(R.id.tv_chat_with_ta_done);
			timeView = (TextView) rootView.findViewById(R.id.tv_time);
			// Skin drawable and theme background are applied once per holder, not on each bind.
			CommunityLayout.skinPackageManager.applyDrawable(chatWithTaBtn, R.drawable.chat_with_ta_btn);
			Utils.applyThemeBackground(chatWithTaBtn);
		}

	}

	public SayHelloListViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null parent the layout params from the XML root are not kept, which is why
		// bindViewHolder sets explicit params on every bind.
		View view = inflater.inflate(R.layout.item_sayhellolist, null);

		return new SayHelloListViewHolder(view);
	}

	public void bindViewHolder(final SayHelloListViewHolder holder, final int position) {
		final MQTTChatUser user = dataList.get(position).user;
		if (editMode) {
			// Edit mode fixes the row width at scaled 795 px instead of matching the parent.
			// Height is 136 scaled dp in both modes.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.scaleWidthPx(795), Utils.scaleDp(136));
			holder.itemView.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(136));
			holder.itemView.setLayoutParams(lp);
		}
		// Toggles this position in the shared checkedPositions. Example: with 3 rows and 2
		// checked, checking the third makes the sizes equal (3 == 3), so allChecked becomes true.
		// The listener is told the current allChecked after either branch.
		holder.checkboxArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (holder.checkBox.isChecked()) {
					// Unchecking only happens if the position is found in the list. If it is not
					// found, the box stays checked and nothing changes.
					for (int i = 0; i < SayHelloListPage.checkedPositions.size(); i++) {
						if (SayHelloListPage.checkedPositions.get(i) == position) {
							holder.checkBox.setChecked(false);
							SayHelloListPage.allChecked = false;
							SayHelloListPage.checkedPositions.remove(SayHelloListPage.checkedPositions.get(i));
							holder.checkBox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
							break;
						}
					}
				} else {
					holder.checkBox.setChecked(true);
					SayHelloListPage.checkedPositions.add(position);
					CommunityLayout.skinPackageManager.applyDrawable(holder.checkBox, R.drawable.cupid_check_btn_check);
					Utils.applyThemeBackground(holder.checkBox);
					if (dataList.size() == SayHelloListPage.checkedPositions.size()) {
						SayHelloListPage.allChecked = true;
					}
					holder.checkBox.startAnimation(checkAnimation);
				}
				if (listener != null) {
					listener.onAllCheckedChanged(SayHelloListPage.allChecked);
				}
			}
		});
		// Holders are recycled, so the box is reset to unchecked first and rechecked only if this
		// position is stored.
		if (editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(false);
			holder.checkBox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
			if (SayHelloListPage.checkedPositions.contains(position)) {
				holder.checkBox.setChecked(true);
				CommunityLayout.skinPackageManager.applyDrawable(holder.checkBox, R.drawable.cupid_check_btn_check);
				Utils.applyThemeBackground(holder.checkBox);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.chatWithTaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stat event is only sent when a listener is set. The position passed is the
				// one captured at bind time.
				if (listener != null) {
					CircleShenCeStat.trackEventRes(R.string.聊天_打招呼_聊天_打招呼页面_点击与Ta聊天);
					listener.onItemClick(v, position);
				}
			}
		});
		holder.usernameView.setText(user.username);
		if (user.kol == 1) {
			holder.masterSign.setVisibility(View.VISIBLE);
		} else {
			holder.masterSign.setVisibility(View.GONE);
		}
		// Gender is compared with localized strings. Any other value clears the icon.
		if (context.getString(R.string.man).equals(user.gender)) {
			holder.sexView.setImageResource(R.drawable.user_male_icon);
		} else if (context.getString(R.string.women).equals(user.gender)) {
			holder.sexView.setImageResource(R.drawable.user_female_icon);
		} else {
			holder.sexView.setImageDrawable(null);
		}
		// Only chatState 0 shows the button. Any other value hides it with INVISIBLE, which keeps
		// its space, and shows the done text.
		if (user.chatState == 0) {
			holder.chatWithTaBtn.setVisibility(View.VISIBLE);
			holder.chatWithTaDoneText.setVisibility(View.GONE);
		} else {
			holder.chatWithTaBtn.setVisibility(View.INVISIBLE);
			holder.chatWithTaDoneText.setVisibility(View.VISIBLE);
		}

		if (imgLoader != null) {
			// Requests are keyed by the image view's hash code at 76 scaled dp.
			imgLoader.loadImage(holder.picView.hashCode(), user.avatarUrl, Utils.scaleDp(76), new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, final int curBytes, final int totalBytes) {
				}

				@Override
				public void onLoaded(String url, String filePath, final Bitmap bmp) {
					// The image is cleared first, then set, cropped to a circle, only when a
					// bitmap came back for the user's current avatarUrl. Otherwise the view stays
					// empty.
					holder.picView.setImageBitmap(null);
					if (bmp != null) {
						if (url.equals(user.avatarUrl)) {
							Bitmap score = BitmapUtil.toCircle(bmp);
							holder.picView.setImageBitmap(score);
						}
					}
				}
			});
		}
		// The lock guards the map between the UI thread and loader threads. The entry is set to
		// false only after loadUserInfo returns.
		synchronized (loadPending) {
		for (String id : loadPending.keySet()){
			Boolean b = loadPending.get(id);
			if(id.equals(user.userId) && b){
				new Thread(new Runnable() {
					@Override
					public void run() {
						UserInfoLoader.loadUserInfo(user);
						synchronized (loadPending) {
							loadPending.put(user.userId, false);
						}
					}
				}).start();
				break;
			}
		}
		}
		MQTTChatMsg msg = dataList.get(position).msg;
		// receiveTime is formatted as a timestamp in seconds.
		holder.timeView.setText(DateUtils.formatTimestampSeconds(msg.receiveTime));
		// The message text shown is the message's soundUrl field.
		holder.lastMsgView.setText(msg.soundUrl);

	}

	/**
	 * Releases the shared image loader. It does nothing if the adapter was built without one.
	 */
	public void releaseLoader() {
		if (imgLoader != null) {
			imgLoader.release();
		}
	}


	@Override
	public int getItemCount() {
		return dataList.size();
	}

	public void setOnItemClickListener(OnItemClickLitener listener) {
		this.listener = listener;
	}

	/**
	 * onItemClick comes from the chat button. onAllCheckedChanged fires after every checkbox-area
	 * click, whether or not the flag changed.
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onAllCheckedChanged(boolean allChecked);
	}
}

/*
 * A list adapter that shows one row per member with avatar, name, bind time, sex icon, role tag
 * and a check box, and reports box toggles to a CheckSwitchListener. Rows are recycled: getView
 * reuses the CheckItemLayout stored as the view's tag and rebinds it to the member at that
 * position. Host and manager rows are locked as selected, members with snsFlag 1 are locked, and
 * selectMode dims ordinary unselected rows. Avatars share one ListViewImgLoader that callers can
 * pause and resume.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo.CheckMemberSnsInfo;
import com.velrivex.ctrls.CircleCheckBox;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

public class CheckMemberSnsAdapter extends BaseAdapter{
	private Context context;
	public List<CheckMemberSnsInfo> members;
	/**
	 * Starts as the same list object as members.
	 */
	public List<CheckMemberSnsInfo> allMembers;
	private ListViewImgLoader imgLoader;
	private CheckSwitchListener switchListener;
	public boolean selectMode = false;
	int viewCreateCount = 0;
	int bindCount = 0;
	public CheckMemberSnsAdapter(Context context, List<CheckMemberSnsInfo> members) {
        this.members = members;
        this.allMembers = members;
        this.context = context;
        this.imgLoader = new ListViewImgLoader();
        this.imgLoader.setCacheSize(1048576);
        this.imgLoader.setMaxTasks(10);
    }
	
	public void setSwitchListener(CheckSwitchListener switchListener) {
		this.switchListener = switchListener;
	}
	@Override
	public int getCount() {
		int count = 0;
		if(members != null && members.size() > 0) {
			Log.i("memberlist", "getCount()---------->" + members.size());
			count = members.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		if(members != null && members.size() > 0) {
			object = members.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout is its own tag, so a recycled convertView maps straight back to its
		// CheckItemLayout.
		CheckItemLayout itemview = null;
		if(convertView == null) {
			viewCreateCount++;
			itemview = new CheckItemLayout(context);
			convertView = itemview;
			convertView.setTag(itemview);
			Log.i("memberlisttag", "convertView == null---------->" + viewCreateCount );
		}else {
			itemview = (CheckItemLayout) convertView.getTag();
		}
		itemview.bindData(members.get(position));
		return convertView;
	}
	
	private class CheckItemLayout extends RelativeLayout{
		private CircleCheckBox checkBox;
		private ImageView identifyTagView;
		private ImageView avatarView;
		private ImageView sexView;
		private TextView nameView,timeView;
		private CheckMemberSnsInfo memberInfo;
		private String currentAvatarUrl;
		
		public CheckItemLayout(Context context) {
			this(context, null);
		}

		public CheckItemLayout(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public CheckItemLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initViews(context);
		}
		
		private void initViews(final Context context) {
			// Each row is a fixed scaleDp(136) tall and fills the parent's width.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    Utils.scaleDp(136));
			RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.check_member_sns_item_layout, null);
			this.addView(itemLayout, params);
			
			avatarView = (ImageView) itemLayout.findViewById(R.id.check_userimage);
			nameView = (TextView) itemLayout.findViewById(R.id.check_username);
			timeView = (TextView) itemLayout.findViewById(R.id.check_time);
			checkBox = (CircleCheckBox) itemLayout.findViewById(R.id.ischeck);
			sexView = (ImageView) itemLayout.findViewById(R.id.check_sex);
			identifyTagView = (ImageView) itemLayout.findViewById(R.id.identify_tag);
			checkBox.setOnCheckedChangeListener(new CircleCheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(boolean isChecked) {
					if(isChecked) {
						Utils.animateView(checkBox);
						if(switchListener != null) switchListener.onChecked(memberInfo);
					}else {
						if(switchListener != null) switchListener.onUnchecked(memberInfo);
					}
				}
			});
		}
		
		private void bindData(CheckMemberSnsInfo info) {
			bindCount++;
			Log.i("memberlisttag", "setData----------->" + bindCount);
			if(info == null) {
				Log.i("memberlisttag", "info == null || info == tagInfo");
			}else {
				// A full rebind happens only when a different object is bound, compared by
				// identity. Rebinding the same object only refreshes the check state and
				// clickability and leaves the avatar and texts as they are.
				if(info == null || memberInfo == null || memberInfo != info) {
					memberInfo = info;
					loadAvatar(avatarView, info.avatar);
					nameView.setText(info.account);
					timeView.setText(info.bindTime);
					// Any nickName other than the string compared here shows the female icon.
					if(info.nickName.equals("男")){
						sexView.setImageResource(R.drawable.user_male_icon);						
					}else{
						sexView.setImageResource(R.drawable.user_female_icon);						
					}
					// Host (1) and manager (2) rows show a role tag and get a gray, non-clickable
					// box, and snsCount is forced to 1 on the member itself so they count as
					// selected. Only ordinary members (0) take their check state from snsCount,
					// and only for the values 0 and 1.
					if (info.userType == 1) {
						identifyTagView.setBackgroundResource(R.drawable.circle_host);
						identifyTagView.setVisibility(VISIBLE);
						checkBox.setGray(true);
						checkBox.setBoxClickable(false);
						info.snsCount = 1;
					}else if(info.userType == 2) {
						identifyTagView.setBackgroundResource(R.drawable.circle_manager);
						identifyTagView.setVisibility(VISIBLE);
						checkBox.setGray(true);
						checkBox.setBoxClickable(false);
						info.snsCount = 1;
					}else if(info.userType == 0){
						identifyTagView.setVisibility(INVISIBLE);
						checkBox.setGray(false);
						checkBox.setBoxClickable(true);
						if (info.snsCount == 0) {
							checkBox.setChecked(false);
						}else if (info.snsCount == 1){
							checkBox.setChecked(true);
						}
					}
					if(info.snsFlag == 1) {
						checkBox.setGray(true);
						checkBox.setBoxClickable(false);
					}
					
					updateClickable(info);
				}else {
					if(info.userType == 0){
						if (info.snsCount == 0) {
							checkBox.setChecked(false);
						}else if (info.snsCount == 1){
							checkBox.setChecked(true);
						}
					}
					if(info.snsFlag == 1 || info.userType > 0) {
						checkBox.setGray(true);
						checkBox.setBoxClickable(false);
					}
					
					updateClickable(info);
				}
				
				// Reapplied after updateClickable, which can re-enable a box with snsCount 0, so
				// members with snsFlag 1 stay locked in both branches.
				if(info.snsFlag == 1) {
					checkBox.setGray(true);
					checkBox.setBoxClickable(false);
				}
			}
		}

		/**
		 * In selectMode, unselected ordinary members without snsFlag 1 are disabled and drawn at
		 * 30% alpha. Selected rows return to full alpha and stay clickable only for ordinary
		 * members. Outside selectMode, only snsCount 0 rows are re-enabled and made opaque; other
		 * rows keep their earlier state.
		 */
		private void updateClickable(CheckMemberSnsInfo info) {
			if(selectMode) {
				if(info.snsCount == 0 && info.userType == 0 && info.snsFlag != 1) {
					checkBox.setBoxClickable(false);
					this.setAlpha(0.3f);
				}else if(info.snsCount == 1) {
					checkBox.setBoxClickable(info.userType == 0);
					this.setAlpha(1f);
				}
			}else {
				if(info.snsCount == 0){
					checkBox.setBoxClickable(true);
					this.setAlpha(1f);
				}
			}
		}
		
		private void loadAvatar(final ImageView avatar, final String url) {
            if(!TextUtils.isEmpty(url)) {
            	// Skips the request when the row already shows this url. Otherwise it clears the
            	// old image and shows the placeholder first, so a recycled row does not show the
            	// previous member's avatar.
            	if(!url.equals(currentAvatarUrl)) {
            		avatar.setImageBitmap(null);
            		avatar.setBackgroundResource(R.drawable.notice_user_img_bg);
            		currentAvatarUrl = url;
            		imgLoader.loadImage(avatar.hashCode(), url, Utils.scaleDp(200), new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String key, int process, int max) {
                        }

                        @Override
                        public void onLoaded(String key, String path, Bitmap bitmap) {
                            // Applies the bitmap only when the callback's key equals the requested
                            // url, after cropping it to a circle.
                            if(bitmap != null && key.equals(url)) {
                            	Bitmap b = BitmapUtil.toCircle(bitmap);
                                avatar.setImageBitmap(b);
                            }
                        }
                    });
            	}
            }else {
            	// Clearing currentAvatarUrl makes the next non-empty url load even if it matches
            	// the previous one.
            	currentAvatarUrl = null;
            	avatar.setImageBitmap(null);
            	avatar.setBackgroundResource(R.drawable.notice_user_img_bg);
            }
        }
	}
	
	public void pauseImageLoading() {
		if(imgLoader != null) imgLoader.pause();
	}
	
	public void resumeImageLoading() {
		if(imgLoader != null) imgLoader.resume();
	}
	
	public interface CheckSwitchListener {
		void onChecked(CheckMemberSnsInfo item);
		void onUnchecked(CheckMemberSnsInfo item);
	}

}

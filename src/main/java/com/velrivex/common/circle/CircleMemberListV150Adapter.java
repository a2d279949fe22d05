/*
 * Shows the members of one circle in a ListView, one row per member, with each row's view tree
 * built in code rather than from XML. The adapter and its rows share one member list: the
 * constructor takes the container's memberList itself, so removing a row also changes that list.
 * Each row's more button opens a bottom popup with a manager action, a remove action, or both,
 * depending on the member's permission values, and each action asks for confirmation first. The
 * chosen request runs on a new thread. Its result goes through the adapter's Handler, and only the
 * result "0" counts as success; any other non-null result is shown as the tip text.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleMemberListV150Adapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	private List<CircleInfo.CircleMemberInfo> members;
	/**
	 * Each adapter instance has its own loader, and pauseImages/releaseImages act on that
	 * instance's loader.
	 */
	private ListViewImgLoader imageLoader;
	private OnClickManagerListener managerListener;
	/**
	 * Created together with the adapter, so it posts to that thread's Looper. Server results come
	 * back through it, so the views and shared counts are changed on that thread only.
	 */
	private Handler handler = new Handler();
	/**
	 * -2 and -1 are the values Android's LayoutParams uses for wrap_content and match_parent.
	 */
	private static final int WRAP_CONTENT = -2;
	private static final int MATCH_PARENT = -1;
	/**
	 * Holds the shared member list and managerCount. The row callbacks change managerCount in
	 * place after each successful manager change or removal.
	 */
	private CircleInfo.CircleMemberContainer memberContainer;
	private String circleId;
	/**
	 * memberContainer must not be null. members ends up as memberContainer.memberList itself, not
	 * a copy.
	 */
	public CircleMemberListV150Adapter(Context context,  CircleInfo.CircleMemberContainer memberContainer, String circleId) {
		this.context = context;
		imageLoader = new ListViewImgLoader();
		members = new ArrayList<CircleInfo.CircleMemberInfo>();
		members = memberContainer.memberList;
		this.memberContainer = memberContainer;
		this.circleId = circleId;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	/**
	 * Recycles rows: a new MemberListItem is its own tag. Every call then binds again with the
	 * current position, so click handlers index members correctly after scrolling.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberListItem item;
		if (convertView == null) {
			item = new MemberListItem(context, position);
			item.setTag(item);
			convertView = item;
		} else {
			item = (MemberListItem) convertView.getTag();
		}
		item.bind(members.get(position), position);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	public void setOnClickManagerListener(OnClickManagerListener l){
		this.managerListener = l;
	}

	/**
	 * A single row. bind sets role, removable, actionText and confirmMessage from the member's
	 * permission values, and the more-button handler reads them later.
	 */
	@SuppressWarnings("unused")
	class MemberListItem extends RelativeLayout{
		private ImageView avatarView;
		private TextView nameView;
		private TextView joinTimeView;
		private TextView postCountView;
		private TextView followCountView;
		private TextView replyCountView;
		private RelativeLayout container;
		private ImageView moreButton;
		private CircleInfo.CircleMemberInfo memberInfo;
		private ImageView roleBadge;
		private ImageView genderIcon;
		/**
		 * actionText labels the manager button in the popup. confirmMessage is the text of the
		 * confirmation dialog that follows.
		 */
		private String  actionText;
		private String  confirmMessage;
		// 管理操作：0为无   1为可取消管理员   2为可设为管理员
		private int role = 0;
		/**
		 * Stays 0 until a member is bound. The click listener ignores every click while it is 0.
		 */
		private int memberId;
		private int position;
		// 0为不可移除   1为可移除
		private int removable = 0;

		public MemberListItem(Context context, int position) {
			super(context);
			initLayout(context);

		}

		public MemberListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initLayout(context);
		}

		public MemberListItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initLayout(context);
		}
		/**
		 * Builds the row: a white content area 246 scaled units tall, with the avatar frame on the
		 * left, a text column at left margin 152, the more button on the right, and a divider
		 * along the bottom.
		 */
		private void initLayout(Context context){
//			 绘制外层布局
			RelativeLayout contentLayout = new RelativeLayout(context);
			 LayoutParams relativeParams = new LayoutParams(MATCH_PARENT, Utils.scaleDp(246));
			contentLayout.setBackgroundColor(0xffffffff);
			addView(contentLayout, relativeParams);

//			绘制头像外层布局
			 android.widget.FrameLayout avatarLayout = new android.widget.FrameLayout(context);
			 relativeParams = new LayoutParams(WRAP_CONTENT, Utils.scaleDp(105));
			relativeParams.leftMargin = Utils.scaleDp(32);
			relativeParams.topMargin = Utils.scaleDp(20);
			contentLayout.addView(avatarLayout, relativeParams);


//			绘制头像
			avatarView = new ImageView(context);
			android.widget.FrameLayout.LayoutParams frameParams = new android.widget.FrameLayout.LayoutParams(Utils.scaleDp(96), Utils.scaleDp(96));
			avatarView.setOnClickListener(clickListener);
			// 48 is Gravity.TOP, so the 96-unit avatar sits at the top of the 105-unit frame.
			frameParams.gravity = 48;
			avatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			avatarLayout.addView(avatarView, frameParams);


//          绘制标记
			 roleBadge = new ImageView(context);
			 frameParams = new android.widget.FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			roleBadge.setVisibility(View.INVISIBLE);
			// 81 is Gravity.BOTTOM | CENTER_HORIZONTAL, so the badge is centred on the frame's
			// bottom edge, 9 scaled units below the avatar's bottom.
			frameParams.gravity = 81;
			avatarLayout.addView(roleBadge, frameParams);


//			绘制名字布局
			 LinearLayout infoLayout = new LinearLayout(context);
			 relativeParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			// The same left margin as the divider, so the divider starts under the text column
			// rather than under the avatar.
			relativeParams.leftMargin = Utils.scaleDp(152);
			relativeParams.topMargin = Utils.scaleDp(46);
			infoLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.addView(infoLayout, relativeParams);

//			绘制名称及性别布局
			 LinearLayout nameLayout = new LinearLayout(context);
			 LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			nameLayout.setGravity(Gravity.CENTER_VERTICAL);
			nameLayout.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(nameLayout, nameLayoutParams);


//			绘制名称
			nameView = new TextView(context);
			// Sample text that stays if bind returns before setting the name, for example when the
			// member is null or ignored.
			nameView.setText("name");
			nameView.setSingleLine(true);
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			nameView.setMaxWidth((int) getResources().getDimension(R.dimen.custom_nickname_width));
			nameView.setTextColor(0xff333333);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			nameView.setOnClickListener(clickListener);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			nameLayout.addView(nameView, nameParams);

//			绘制性别
			genderIcon = new ImageView(context);
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			itemParams.leftMargin = Utils.scaleDp(10);
			nameLayout.addView(genderIcon, itemParams);

//			绘制加入日期布局
			 LinearLayout joinTimeLayout = new LinearLayout(context);
			itemParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			itemParams.topMargin = Utils.scaleDp(6);
			joinTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(joinTimeLayout, itemParams);

//			绘制加入日期左方提示。
			TextView joinTimeLabel = new TextView(context);
			joinTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			joinTimeLabel.setTextColor(0xff777777);
			joinTimeLabel.setText("加入时间：");
			LinearLayout.LayoutParams joinTimeLabelParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			joinTimeLayout.addView(joinTimeLabel, joinTimeLabelParams);

//			绘制加入日期
			joinTimeView = new TextView(context);
			joinTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			joinTimeView.setTextColor(0xff777777);
			// Sample date. bind replaces it with joinTime, or with "0" when joinTime is null.
			joinTimeView.setText("2016.12.22");
			LinearLayout.LayoutParams joinTimeParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			joinTimeLayout.addView(joinTimeView, joinTimeParams);


//			绘制发帖布局
			LinearLayout postLayout = new LinearLayout(context);
			LinearLayout.LayoutParams postLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			postLayoutParams.topMargin = Utils.scaleDp(4);
			postLayout.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(postLayout, postLayoutParams);

//			绘制发帖左方提示
			TextView postLabel = new TextView(context);
			postLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			postLabel.setTextColor(0xff777777);
			postLabel.setText("发帖数：");
			LinearLayout.LayoutParams postLabelParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			postLayout.addView(postLabel, postLabelParams);

//			绘制发帖数目
			postCountView = new TextView(context);
			postCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			postCountView.setTextColor(0xff777777);
			postCountView.setText("1");
			LinearLayout.LayoutParams postCountParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			postLayout.addView(postCountView, postCountParams);


//			绘制跟帖布局
			LinearLayout followLayout = new LinearLayout(context);
			LinearLayout.LayoutParams followLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			followLayoutParams.topMargin = Utils.scaleDp(4);
			followLayout.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(followLayout, followLayoutParams);

//			绘制跟帖数左方提示
			TextView followLabel = new TextView(context);
			followLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			followLabel.setTextColor(0xff777777);
			followLabel.setText("跟帖数：");
			LinearLayout.LayoutParams followLabelParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			followLayout.addView(followLabel, followLabelParams);

//			绘制跟帖数
			followCountView = new TextView(context);
			followCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			followCountView.setTextColor(0xff777777);
			followCountView.setText("1");
			LinearLayout.LayoutParams followCountParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			followLayout.addView(followCountView, followCountParams);

//			绘制评论布局
			LinearLayout replyLayout = new LinearLayout(context);
			LinearLayout.LayoutParams replyLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			replyLayoutParams.topMargin = Utils.scaleDp(4);
			replyLayout.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(replyLayout, replyLayoutParams);

//			绘制评论左方提示
			TextView replyLabel = new TextView(context);
			 LinearLayout.LayoutParams replyLabelParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			replyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			replyLabel.setTextColor(0xff777777);
			replyLabel.setText("评论数：");
			replyLayout.addView(replyLabel, replyLabelParams);

//			绘制评论数
			replyCountView = new TextView(context);
			LinearLayout.LayoutParams replyCountParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			 replyCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			replyCountView.setTextColor(0xff777777);
			replyCountView.setText("1");
			replyLayout.addView(replyCountView, replyCountParams);


//			绘制更多布局
			LinearLayout moreLayout = new LinearLayout(context);
			moreLayout.setOrientation(LinearLayout.VERTICAL);
			moreLayout.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams moreLayoutParams = new RelativeLayout.LayoutParams(  WRAP_CONTENT, WRAP_CONTENT);
			// Pins the more button to the row's right edge, whatever the width of the text column.
			moreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			moreLayoutParams.topMargin = Utils.scaleDp(38);
			moreLayoutParams.rightMargin = Utils.scaleDp(25);
			contentLayout.addView(moreLayout, moreLayoutParams);

//			绘制更多按钮
			moreButton = new ImageView(context);
			moreButton.setBackgroundResource(R.drawable.framework_member_manage_more_btn);
			moreButton.setOnClickListener(clickListener);
			// Hidden until bind finds a manager action or a remove permission.
			moreButton.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams moreButtonParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			moreLayout.addView(moreButton, moreButtonParams);

//			绘制分割线
			View divider = new View(context);
			// -1 is match_parent, minus the left margin of 152.
			RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(-1, Utils.scaleDp(1));
			dividerParams.leftMargin = Utils.scaleDp(152);
			dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			divider.setBackgroundColor(-1710619);
			contentLayout.addView(divider, dividerParams);

		}
		private String avatarUrl;

		/**
		 * position is stored before the early return. Click handlers index
		 * members with it, so it must follow the row's current slot even when nothing else is
		 * redrawn.
		 */
		public void bind(CircleInfo.CircleMemberInfo info, int position){
			this.position = position;
			// Returns without redrawing when the same object is bound again. That is why the
			// manager callbacks below update this row's badge and texts themselves.
			if (info == null || info == memberInfo || info.ignored || info == null) {
				return;
			}
			memberInfo = info;
			memberId = info.userId;
			if (info.nickname != null){
				nameView.setText(info.nickname);
			}else {
				nameView.setText("");
			}
			// Identity 1 gets the host badge and 2 the manager badge. Any other non-zero value
			// leaves the badge as the previously bound member had it.
			if (info.identity == 0){
				roleBadge.setVisibility(INVISIBLE);
			}else if (info.identity == 1){
				roleBadge.setVisibility(VISIBLE);
				roleBadge.setBackgroundResource(R.drawable.circle_host);
			}
			else if (info.identity == 2){
				roleBadge.setVisibility(VISIBLE);
				roleBadge.setBackgroundResource(R.drawable.circle_manager);
			}
			// Cleared first so that a recycled row does not keep the previous member's gender
			// icon.
			genderIcon.setImageDrawable(null);
			if (info.sex != null){
				// Only "男" and "女" set the icon. For any other value, or null, no icon is
				// shown.
				if(info.sex.equals("男")){
					genderIcon.setImageResource(R.drawable.user_male_icon);
				}else if(info.sex.equals("女")){
					genderIcon.setImageResource(R.drawable.user_female_icon);
				}
			}
			avatarView.setImageBitmap(null);
			avatarUrl = null;
			avatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			if (info.avatarUrl != null){
				// The image was cleared above, so a new request is made for this member's URL.
				if(!info.avatarUrl.equals(avatarUrl)){
					avatarUrl = info.avatarUrl;
					// The request is keyed by the avatar view's hash code and asks for a
					// 128-scaled-unit image.
					imageLoader.loadImage( avatarView.hashCode(), info.avatarUrl, Utils.scaleDp(128), new DnImg.OnDnImgListener(){
						@Override
						public void onProgress(String s, int i, int i1) {

						}

						@Override
						public void onLoaded(String url, String s1, Bitmap bitmap) {
							// The bitmap is used only if it is non-null and its URL matches this
							// member's avatarUrl. It is cropped to a circle before display.
							if(bitmap != null && url.equals(info.avatarUrl)){
								Bitmap b = BitmapUtil.toCircle(bitmap);
								avatarView.setImageBitmap(b);
							}
						}
					});
				}
			}else{
				avatarView.setImageBitmap(null);
				avatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			}
			// Each missing text field shows "0" instead of keeping the previous row's value.
			if(info.joinTime != null){
				joinTimeView.setText(info.joinTime);
			}
			else{
				joinTimeView.setText("0");
			}
			if(info.postCount != null){
				postCountView.setText(info.postCount );
			}else{
				postCountView.setText("0" );
			}
			if(info.followCount != null){
				followCountView.setText(info.followCount );
			}else{
				followCountView.setText("0" );
			}
			if(info.commentCount != null){
				replyCountView.setText(info.commentCount );
			}else{
				replyCountView.setText("0" );
			}
			// managerAction 1 offers revoking and 2 offers appointing. Values other than 0, 1 and
			// 2 leave role and the texts unchanged.
			if (info.permission.managerAction == 0) {
				role = 0;
			}else if (info.permission.managerAction == 1) {
				role = 1;
				actionText = "取消管理员";
				confirmMessage = "确定取消此管理员";
			}else if(info.permission.managerAction == 2){
				role = 2;
				actionText = "设为管理员";
				confirmMessage = "确认设置该成员为管理员？";
			}
			if (info.permission.canRemove == 0) {
				removable = 0;
			}else if(info.permission.canRemove == 1){
				removable = 1;
			}
			// Example: with managerAction 2 and canRemove 0, the button is shown, and the popup
			// holds only the appoint action.
			if (removable == 0 &&  info.permission.managerAction == 0 ) {
				moreButton.setVisibility(INVISIBLE);
			}else{
				moreButton.setVisibility(VISIBLE);
			}


		}
		/**
		 * Captures the bound member as target, so the result is applied to that member even if the
		 * row has been rebound meanwhile. If building the JSON fails, the error is printed and the
		 * request is still sent. A null result shows nothing.
		 */
		private void setAsManager(){
			final CircleInfo.CircleMemberInfo target = memberInfo;
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject object = new JSONObject();
					try {
						object.put("quan_id",circleId);
						object.put("manager_id",memberId);
						object.put("access_token", Configure.getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String result =  ServiceUtils.setCircleManager(object);
					if(result != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(result.equals("0")){
									// On success the member is marked revocable (1) and gets
									// identity 2. managerCount goes up by one, and that count is
									// what the limit check of 3 in the popup reads.
									target.permission.managerAction = 1;
									DialogUtils.showTips(getContext(),"设置成功",0,1);
									// The row's views change only while this row still shows the
									// target member.
									if(memberInfo == target){
										actionText = "取消管理员";
										confirmMessage = "确定取消此管理员";
										role = 1;
										roleBadge.setVisibility(VISIBLE);
										roleBadge.setBackgroundResource(R.drawable.circle_manager);
									}
									memberContainer.managerCount++;
									target.identity = 2;

								}
								else{
									DialogUtils.showTips(getContext(),result,0,0);
								}
							}
						});
					}
				}
			}).start();
		}
		/**
		 * Mirrors setAsManager with the cancel call. On success, action 2 makes the member
		 * appointable again, identity 0 clears the role, and managerCount goes down by one.
		 */
		private void revokeManager(){
			final CircleInfo.CircleMemberInfo target = memberInfo;
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject object = new JSONObject();
					try {
						object.put("quan_id",circleId);
						object.put("manager_id",memberId);
						object.put("access_token", Configure.getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String result =  ServiceUtils.cancelCircleManager(object);
					if(result != null){
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(result.equals("0")){
									target.permission.managerAction = 2;
									DialogUtils.showTips(getContext(),"取消管理员成功",0,1);
									if(memberInfo == target){
										actionText = "设为管理员";
										confirmMessage = "确认设置该成员为管理员？";
										role = 2;
										roleBadge.setVisibility(INVISIBLE);
									}
									memberContainer.managerCount--;
									target.identity = 0;
									if(managerListener!=null){
										// indexOf gives -1 if the target is no longer in the
										// shared list.
										managerListener.onManagerChanged(members.indexOf(target));
									}
								}
								else{
									DialogUtils.showTips(getContext(),result,0,0);
								}
							}
						});
					}
				}
			}).start();

		}
		/**
		 * Sends the current user's uid and the target member's id. Unlike the manager calls, it
		 * always posts back, and the null check happens on the handler thread.
		 */
		private void removeMember(){
			final CircleInfo.CircleMemberInfo target = memberInfo;
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject object = new JSONObject();
					try {
						object.put("quan_id",circleId);
						object.put("user_id",Configure.getUid());
						object.put("target_id",memberId);
						object.put("access_token", Configure.getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String result =  ServiceUtils.removeCircleMember(object);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(result != null){
								if(result.equals("0")){
									DialogUtils.showTips(getContext(),"删除成功",0,1);
									// Checked before the removal, on the removed member, so
									// managerCount stays matched to the
									// list.
									if(target.permission.managerAction == 1){
										memberContainer.managerCount--;
									}
									// Removes this member from the shared list, then redraws so
									// later rows move up.
									members.remove(target);
									// Redraws so that each remaining row binds again at its new
									// position. Click handlers rely on that position.
									notifyDataSetChanged();

								}else{
									DialogUtils.showTips(getContext(),result,0,0);
								}
							}
						}
					});
				}
			}).start();
		}
		/**
		 * Shared by the avatar, name and more button. It tells the source apart by comparing the
		 * clicked view with these fields.
		 */
		private OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (memberId == 0) {
					return;
				}
				if (view == avatarView || view == nameView) {
					// 打开该成员的个人主页
					IPage page = PageLoader.loadPage(1280175, MemberListItem.this.getContext());
					CommunityLayout.instance.openPage(page,1);
					page.callMethod("setData", String.valueOf(memberId));
				} else if (view == moreButton) {
					final BottomDialogPage page = new BottomDialogPage(context);
					// Reads the permission from the list entry at the current position, which bind
					// keeps up to date, instead of from the cached role.
					if(members.get(position).permission.managerAction != 0){

						final CustomAlertDialog dialog = new CustomAlertDialog(context,null);
						dialog.setMessage("",confirmMessage);
						dialog.setEnsureButton("确认",new OnClickListener(){
							@Override
							public void onClick(View view) {
								// The call is chosen when the user confirms, from the permission
								// value at that moment, so a change made by an earlier callback is
								// respected.
								if(members.get(position).permission.managerAction == 1){
									revokeManager();
								}
								else if(members.get(position).permission.managerAction == 2){
									setAsManager();
								}
								dialog.dismiss();
							}
						});
						dialog.setCancelButton("取消",new OnClickListener(){
							public void onClick(View v){
								dialog.dismiss();
							}
						});
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog1) {
								dialog.dismiss();
							}
						});
						page.addCustomBtn(actionText, false, new OnClickListener(){
							public void onClick(View view){
								CommunityLayout.instance.closePopupPage(page);
								// Example: with managerCount at 3, appointing (action 2) shows the
								// limit tip instead of the dialog, while revoking (action 1) still
								// goes ahead.
								if(memberContainer.managerCount >= 3 && members.get(position).permission.managerAction == 2){
									DialogUtils.showTips(MemberListItem.this.getContext(), "最多只能设置3个管理员", 0, 0);
								}
								else
									dialog.show();
							}
						});

					}
					// removable is the value bind cached. The remove action is added beside the
					// manager action when both apply.
					if (removable == 1) {
						final CustomAlertDialog dialog = new CustomAlertDialog(context,null);
						dialog.setMessage("", "确认将该成员从圈子移除？");
						dialog.setEnsureButton("确认",new OnClickListener(){
							@Override
							public void onClick(View view) {
								removeMember();
								dialog.dismiss();
							}
						});
						dialog.setCancelButton("取消",new OnClickListener(){
							public void onClick(View v){
								dialog.dismiss();
							}
						});
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog1) {
								dialog.dismiss();
							}
						});
						page.addCustomBtn("移除", false, new OnClickListener(){
							public void onClick(View view){
								CommunityLayout.instance.closePopupPage(page);
								dialog.show();
							}
						});

					}

					// Shows the popup with whatever buttons were added above.
					CommunityLayout.instance.showPopupWith(page, false, false);
				}

			}
		};
	}


	/**
	 * Forwards to this adapter's own loader. The null check covers the field, though the
	 * constructor always sets it.
	 */
	public void pauseImages(){
		if(imageLoader != null){
			imageLoader.pause();
		}
	}
	/**
	 * Calls release on this adapter's loader. Rows that bind later still call loadImage on that
	 * same instance.
	 */
	public void releaseImages(){
		if(imageLoader != null){
			imageLoader.release();
		}
	}

	/**
	 * Called with the member's position in the list after a manager has been revoked successfully.
	 */
	public interface OnClickManagerListener{
		 /**
		  * Receives members.indexOf of the revoked member, or -1 if it has already left the list.
		  */
		 void onManagerChanged(int index);
	}


}

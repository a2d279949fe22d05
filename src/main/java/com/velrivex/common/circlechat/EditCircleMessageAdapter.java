/*
 * Supplies an Android list with rows for circle notifications that can be put into an edit mode
 * with per-row check boxes. getView reuses a recycled row only when it is the inner row type, then
 * hands it the item at that position through bindData. Each row inflates one layout, wires a
 * single click handler to its avatars, body and agree and refuse labels, and forwards every click
 * or check change to one adapter-wide listener along with the item it currently shows. All rows
 * share the adapter's image loader and fade animation. If no listener has been set, clicks and
 * check changes only update the row's own visuals.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;

import java.util.List;

/**
 * 圈通知编辑管理单项（所有单项通用）
 */

public class EditCircleMessageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public and read directly by getCount, getItem and getView, so a caller that changes this
	 * list must refresh the list view before the next layout pass.
	 */
	public List<PageDataInfo.CircleMessageInfo> items;

	/**
	 * Fades from fully transparent to opaque over 200 ms. It is not kept after it ends, so the
	 * check box returns to its normal state.
	 */
	private AlphaAnimation fadeInAnimation;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;

	private OnEditCircleMsgItemClickListener clickListener;

	public interface OnEditCircleMsgItemClickListener {
		public void onItemClick(PageDataInfo.CircleMessageInfo data, View redSpot);
		public void onAgreeClick(PageDataInfo.CircleMessageInfo data, View agreebtn, View refusebtn, TextView reqReason, LinearLayout l, View readspot);
		public void onRefuseClick(PageDataInfo.CircleMessageInfo data, View agreebtn, View refusebtn, TextView reqReason, LinearLayout l, View readspot);
		public void onItemChecked(PageDataInfo.CircleMessageInfo data);
		public void onItemUnchecked(PageDataInfo.CircleMessageInfo data);
		public void onAvatarClick(PageDataInfo.CircleMessageInfo data, View redSpot);
	}

	public void setOnCircleMsgItemClickListener(OnEditCircleMsgItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public EditCircleMessageAdapter(Context context, List<PageDataInfo.CircleMessageInfo> items) {
		this.context = context;
		this.items = items;

		// Assigns the field declared at the end of the class. All rows load through it with at
		// most 10 tasks at a time and a cache size of 1024 × 1024 = 1,048,576.
		imageLoader = new ListViewImgLoader();
		imageLoader.setMaxTaskCount(10);
		imageLoader.setCacheSize(1024 * 1024);

		fadeInAnimation = new AlphaAnimation(0f, 1.0f);
		fadeInAnimation.setDuration(200);
		fadeInAnimation.setFillAfter(false);

		//Animation属性为相对自身的位置移动
		//fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, // left to right
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0); // unchanged
		// RELATIVE_TO_SELF -1 places the start one full own width to the left of the laid-out
		// position, and the slide ends at 0, which is the laid-out position.
		slideInAnimation.setDuration(300);

		slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, // right to left
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0); // unchanged
		slideOutAnimation.setDuration(300);

		// Only the slide-in keeps its final transform after it ends. The slide-out snaps back when
		// it finishes.
		slideInAnimation.setFillAfter(true);
	}

	public int getCount() {
		// A null list and an empty list both give 0, so getView is never asked for a row in either
		// case.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	public Object getItem(int pos) {
		// A null list gives null. An index outside the list still throws, as List.get does.
		return items != null ? items.get(pos) : null;
	}

	public long getItemId(int pos) {
		// The position serves as the id, so an id follows the slot and not the item when the list
		// changes.
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View itemView;
		// Any other kind of recycled view is dropped, and a new row is built instead.
		if (convertView != null && (convertView instanceof CircleEditMessageItem)) {
			itemView = convertView;
		} else {
			itemView = new CircleEditMessageItem(context);
		}
		((CircleEditMessageItem) itemView).bindData(items.get(pos));
		return itemView;
	}

	/**
	 * A non-static inner class, so every row reads the adapter's current clickListener,
	 * fadeInAnimation and imageLoader.
	 */
	private class CircleEditMessageItem extends LinearLayout {
		private View itemView;
		public RoundedImageView avatar;
		private ImageView userAvatar; //用户
		private TextView nameText;
		private ImageView sexIcon;
		public CheckBox checkBox;
		public ImageView redSpot;

		private LinearLayout buttonLayout;

		private TextView agreeText;
		private TextView refuseText;
		private TextView timeText;
		private TextView joinReasonText;
		private TextView commentText;
		private TextView reqReasonText;

		public View line;
		/**
		 * The item last bound to this row. The listeners read it at click time, so a recycled row
		 * reports the item it now shows.
		 */
		private PageDataInfo.CircleMessageInfo info;

		public CircleEditMessageItem(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			setOrientation(VERTICAL);

			// Inflating with a null parent drops the root layout params from the XML, so addView
			// gives the root default LinearLayout params.
			itemView = LayoutInflater.from(context).inflate(R.layout.edit_circle_msg_new_layout, null);
			addView(itemView);

			avatar = (RoundedImageView) itemView.findViewById(R.id.edit_circle_message_quanicon);
			avatar.setCornerRadius(Utils.toCornerPixel(6));
			userAvatar = (ImageView) itemView.findViewById(R.id.edit_circle_message_iv);
			nameText = (TextView) itemView.findViewById(R.id.edit_name);
			sexIcon = (ImageView) itemView.findViewById(R.id.edit_user_sex);
			commentText = (TextView) itemView.findViewById(R.id.edit_message_comment);
			timeText = (TextView) itemView.findViewById(R.id.edit_message_time);

			checkBox = (CheckBox) itemView.findViewById(R.id.edit_circle_message_checkbox);
			redSpot = (ImageView) itemView.findViewById(R.id.edit_message_redspot);

			line = itemView.findViewById(R.id.edit_line);

			buttonLayout = (LinearLayout) itemView.findViewById(R.id.edit_message_btn_layout);
			joinReasonText = (TextView) itemView.findViewById(R.id.edit_message_jion_reason);
			reqReasonText = (TextView) itemView.findViewById(R.id.edit_message_req_reason);
			agreeText = (TextView) itemView.findViewById(R.id.edit_message_req_agree);
			refuseText = (TextView) itemView.findViewById(R.id.edit_message_req_refuse);
			Utils.applySkin(agreeText);
			Utils.applySkin(refuseText);
			// The skin text color replaces the agree and refuse colors only when one is set,
			// meaning it is not transparent.
			if(Utils.getSkinColor() != Color.TRANSPARENT){
				agreeText.setTextColor(Utils.getSkinColor());
				refuseText.setTextColor(Utils.getSkinColor());
			}

			// Also fires when bindData calls setChecked and the state actually changes. Binding a
			// row can therefore call onItemChecked or onItemUnchecked without any user tap.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) { //如果勾选
						CommunityLayout.skinPackageManager.applyDrawable(checkBox, R.drawable.cupid_check_btn_check);
						Utils.applySkin(checkBox);
						checkBox.startAnimation(fadeInAnimation);
						if (clickListener != null) {
							clickListener.onItemChecked(info);
						}
					} else {
						checkBox.setBackgroundResource(R.drawable.circle_msg_un_check);
						if (clickListener != null) {
							clickListener.onItemUnchecked(info);
						}
					}
				}
			});

			// One handler serves all five views and picks the callback by comparing the clicked
			// view's identity.
			OnClickListener itemClickListener = new OnClickListener() {
				public void onClick(View v) {
					if(v == userAvatar || v == avatar){
						if(clickListener != null){
							clickListener.onAvatarClick(info, redSpot);
						}
					}
					else if (v == itemView) {
						if (clickListener != null) {
							clickListener.onItemClick(info, redSpot);
						}
					} else if (v == agreeText) {
						if (clickListener != null) {
							clickListener.onAgreeClick(info, agreeText, refuseText, reqReasonText, buttonLayout, redSpot);
						}
					} else if (v == refuseText) {
						if (clickListener != null) {
							clickListener.onRefuseClick(info, agreeText, refuseText, reqReasonText, buttonLayout, redSpot);
						}
					}
				}
			};

			userAvatar.setOnClickListener(itemClickListener);
			avatar.setOnClickListener(itemClickListener);
			itemView.setOnClickListener(itemClickListener);
			agreeText.setOnClickListener(itemClickListener);
			refuseText.setOnClickListener(itemClickListener);
		}

		private boolean showButtons = true;

		public void bindData(PageDataInfo.CircleMessageInfo data) {
			if (data == null) {
				return;
			}
			//data  = info表示刷新当前item，解决view复用问题
			if (data != null && info != null && data == info) {
				// Values other than 0 and 1, for both checked and editing, leave whatever state
				// the previous item put on this row.
				if (data.checked == 0) {
					checkBox.setChecked(false);
				} else if (data.checked == 1) {
					checkBox.setChecked(true);
				}

				if (data.editing == 0) {
					hideCheckBox();
				} else if (data.editing == 1) {
					showCheckBox();
				}

			} else {
				info = data;

				if (data.checked == 0) {
					checkBox.setChecked(false);
				} else if (data.checked == 1) {
					checkBox.setChecked(true);
				}

				if (data.editing == 0) {
					hideCheckBox();
				} else if (data.editing == 1) {
					showCheckBox();
				}

				// Types 1 and 3 show the rounded image from imageUrl, named by linkUrl or footer.
				// Type 2 shows the sender's circle-cropped avatar and a sex icon. Any other type
				// keeps the previous item's avatar and name.
				if (data.type == 1) {
					userAvatar.setVisibility(View.INVISIBLE);
					avatar.setVisibility(View.VISIBLE);
					sexIcon.setVisibility(View.INVISIBLE);

					loadImage(avatar, data.imageUrl);
					nameText.setText(data.linkUrl);

				} else if (data.type == 2) {
					avatar.setVisibility(View.INVISIBLE);
					userAvatar.setVisibility(View.VISIBLE);
					sexIcon.setVisibility(View.VISIBLE);

					loadCircleAvatar(userAvatar, data.senderAvatar);
					nameText.setText(data.senderName);
					// Only the exact text "男" selects the male icon. Any other text gets the
					// female icon.
					if(data.content.equals("男")){
						sexIcon.setImageResource(R.drawable.user_male_icon);
					}else {
						sexIcon.setImageResource(R.drawable.user_female_icon);
					}


				} else if (data.type == 3) {
					userAvatar.setVisibility(View.INVISIBLE);
					avatar.setVisibility(View.VISIBLE);
					sexIcon.setVisibility(View.INVISIBLE);

					loadImage(avatar, data.imageUrl);
					nameText.setText(data.footer);
				}

				if(showButtons) {
					// A non-empty sourceId is shown as the join-reason text; otherwise that line
					// is removed from the layout.
					if(data.sourceId != null&&!TextUtils.isEmpty(data.sourceId)){
						joinReasonText.setVisibility(VISIBLE);
						joinReasonText.setText(data.sourceId);
					} else {
						joinReasonText.setVisibility(GONE);
					}

					// Hidden first, so a recycled row never keeps buttons from an item that has no
					// reviewType.
					buttonLayout.setVisibility(GONE);
					if(data.reviewType !=null&&!TextUtils.isEmpty(data.reviewType)){
						buttonLayout.setVisibility(View.VISIBLE);
						// Review type "0" shows statusText as a linkified reason with no buttons,
						// at an 8 px top margin. Any other non-empty value shows both buttons at a
						// 30 px margin.
						if("0".equals(data.reviewType)){
							// The cast requires the button layout's parent in the inflated layout
							// to be a RelativeLayout.
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
							params.topMargin = Utils.toScreenPixel(8);
							buttonLayout.setLayoutParams(params);

							reqReasonText.setVisibility(View.VISIBLE);
							reqReasonText.setText(data.statusText);
							applyClickSpan(reqReasonText);
							agreeText.setVisibility(View.GONE);
							refuseText.setVisibility(View.GONE);
						} else {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
							params.topMargin = Utils.toScreenPixel(30);
							buttonLayout.setLayoutParams(params);

							reqReasonText.setVisibility(View.GONE);
							agreeText.setVisibility(View.VISIBLE);
							refuseText.setVisibility(View.VISIBLE);

							// Type "1" labels the buttons "同意"/"拒绝" and type "2" labels them
							// "通过"/"拒绝". Any other value keeps the labels from the previous item.
							if("1".equals(data.reviewType)) {
								agreeText.setText("同意");
								refuseText.setText("拒绝");
							}else if ("2".equals(data.reviewType)){
								agreeText.setText("通过");
								refuseText.setText("拒绝");
							}
						}
					}
				}
				commentText.setText(data.circleId);
				timeText.setText(data.createTime);
				// The red spot is shown only when isRead is exactly "0". Null or any other value
				// hides it.
				if("0".equals(data.isRead)) {
					redSpot.setVisibility(View.VISIBLE);
				} else {
					redSpot.setVisibility(View.GONE);
				}

				// Linkifies circleId, which is shown as the comment text. Links in it open through
				// the same URL handler as the request reason.
				applyClickSpan(commentText);
			}
		}
		/**
		 * Colors links with the skin colors when a skin color is set. A link click reaches
		 * CommunityLayout.instance.handleUrl only when its first argument has a non-empty string
		 * form.
		 */
		private void applyClickSpan(final TextView text) {
			ClickSpanBuilder builder = ClickSpanBuilder.create();
			if(Utils.getSkinColor() != Color.TRANSPARENT) {
				builder.setLinkColor(Utils.getSkinColor()).setHighlightColor(Utils.getSkinSecondaryColor());
			}
			builder.linkify(text)
					.setonClickListener(new OnSomethingClickListener() {
						@Override
						public void onItemClick(View v, Object... args) {
							if (args != null && args[0] != null && args[0].toString().length() > 0) {
								CommunityLayout.instance.handleUrl(args[0].toString());
							}
						}
					});
		}

		/**
		 * Edit mode puts the check box where the time text was and moves both avatars to a 22 px
		 * left margin. hideCheckBox undoes this with a 30 px margin.
		 */
		public void showCheckBox() {
			checkBox.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) userAvatar.getLayoutParams();
			params1.leftMargin = Utils.toScreenPixel(22);
			userAvatar.setLayoutParams(params1);

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
			params2.leftMargin = Utils.toScreenPixel(22);
			avatar.setLayoutParams(params2);
		}

		public void hideCheckBox() {
			checkBox.setVisibility(View.GONE);
			timeText.setVisibility(VISIBLE);

			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) userAvatar.getLayoutParams();
			params1.leftMargin = Utils.toScreenPixel(30);
			userAvatar.setLayoutParams(params1);

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
			params2.leftMargin = Utils.toScreenPixel(30);
			avatar.setLayoutParams(params2);
		}

		/**
		 * Clearing the bitmap first stops a recycled row from showing the previous item's picture.
		 * The loader task is keyed by the view's hashCode.
		 */
		private void loadCircleAvatar(final ImageView imageView, final String url) {
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(R.drawable.notice_user_img_bg);
			if (!TextUtils.isEmpty(url)) {
				imageLoader.loadImage(imageView.hashCode(), url, 100,
						new DnImg.OnDnImgListener() {
							public void onProgress(String arg0, int arg1, int arg2) {
							}

							public void onLoaded(String src, String filepath, Bitmap bmp) {
								// The loaded src is compared with the url from this call, and a
								// result that does not match it is ignored. A matching bitmap is
								// cropped to a circle before it is shown.
								if (bmp != null && src.equals(url)) {
									Bitmap toCircle = BitmapUtil.toCircle(bmp);
									imageView.setImageBitmap(toCircle);
								}
							}
						});
			} else {
				imageView.setBackgroundResource(R.drawable.notice_user_img_bg);
			}
		}

		/**
		 * Works like loadCircleAvatar but shows the bitmap uncropped over the circle-icon
		 * background. An empty url switches to the user-image background.
		 */
		private void loadImage(final ImageView imageView, final String url) {
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(R.drawable.circle_page_icon_bg);
			if (!TextUtils.isEmpty(url)) {
				imageLoader.loadImage(imageView.hashCode(), url, 100,
						new DnImg.OnDnImgListener() {
							public void onProgress(String arg0, int arg1, int arg2) {
							}

							public void onLoaded(String src, String filepath, Bitmap bmp) {
								if (bmp != null && src.equals(url)) {
									imageView.setImageBitmap(bmp);
								}
							}
						});

			} else {
				imageView.setBackgroundResource(R.drawable.notice_user_img_bg);
			}
		}

	}

	/**
	 * A single loader owned by the adapter and shared by every row.
	 */
	private ListViewImgLoader imageLoader;
}

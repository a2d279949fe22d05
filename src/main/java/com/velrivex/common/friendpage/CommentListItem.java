/*
 * Builds one comment row entirely in code and binds a comment record to it. The constructors build
 * a header with avatar, a name column with author, optional reply target and time, a hidden delete
 * button and like label, and then an indented content area showing either text or a picture.
 * setData fills these for each comment and loads the avatar and any picture through the shared
 * image loader, ignoring results that arrive after the row was rebound. btnDel, llayout11 and
 * contentLayout are public so the list adapter can attach its listeners.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.MasterImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

public class CommentListItem extends BasePage {
	private int matchParent = LayoutParams.MATCH_PARENT;
	private int wrapContent = LayoutParams.WRAP_CONTENT;
    public LinearLayout llayout;
    private LinearLayout headerLayout;
    private MasterImageView avatarView;
    public LinearLayout llayout11;
    private LinearLayout nameLayout;
	private TextView nameText;
	private TextView replyText;
	private TextView replyNameText;
	private LinearLayout timeLayout;
	private ImageView timeIcon;
	private TextView timeText;
	private RelativeLayout deleteLayout;
	public Button btnDel;
	private TextView likeText;
	public RelativeLayout contentLayout;
	public TextView tvContent;//content
	private ImageView contentImage;//content
	private LinearLayout extraLayout;//extra layout

	/**
	 * URL of the avatar last requested; setData skips a new download while the same URL comes
	 * back, so rebinding a row to the same author keeps its image.
	 */
	private String avatarUrl;

	/**
	 * The comment currently bound; download callbacks compare against it to drop stale results,
	 * and the avatar click reads userId from it.
	 */
	private PageDataInfo.CmtInfo cmtInfo;


	//发送消息
	private Handler handler = new Handler(){
		// The handler is built with the no-argument constructor, so it runs on the looper of the
		// thread that created the item; changeContentBg sends 17 or 18 here instead of changing
		// the background inline.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 17){
				// cmtExtra "1" is the text type in setData, so the text view is recolored; any
				// other value recolors the image view. setData must have bound cmtInfo before a
				// message arrives.
				if(cmtInfo.cmtExtra.equals("1")){
					tvContent.setBackgroundColor(0xffffffff);
				}else{
					contentImage.setBackgroundColor(0xffffffff);
				}
			}else if(msg.what == 18){
				if(cmtInfo.cmtExtra.equals("1")){
					tvContent.setBackgroundColor(0xffffffff);
				}else{
					contentImage.setBackgroundColor(0xffffffff);
				}
			}
		}
	};

	/**
	 * Every constructor ends in loadPids, so the view tree exists before setData can be called.
	 */
	public CommentListItem(Context context) {
		super(context);
		loadPids(context);
	}

	public CommentListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public CommentListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	private void loadPids(Context context) {
		setBackgroundColor(0xffffffff);
		initLayout(context);
	}

	private void initLayout(Context context) {
		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(matchParent, wrapContent);
		llayout = new LinearLayout(context);
		llayout.setBackgroundColor(0xffffffff);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(pl);

		//header layout
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(matchParent, wrapContent);
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		params.topMargin = Utils.scaleDp(5);
		headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		headerLayout.setLayoutParams(params);

		// With margins, the avatar takes 28 + 73 + 16 = 117 scaled units of width. Focus is
		// disabled so it does not take focus from the list row.
		avatarView = new MasterImageView(context);
		LinearLayout.LayoutParams params00 = new LinearLayout.LayoutParams(Utils.scaleDp(73), Utils.scaleDp(73));
		params00.leftMargin = Utils.scaleDp(28);
		params00.rightMargin = Utils.scaleDp(16);
		avatarView.setFocusable(false);
		headerLayout.addView(avatarView, params00);

		// Width 0 with weight 1 gives this column all the horizontal space left after the avatar,
		// delete area and like label.
		LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(0, wrapContent);
		params10.weight = 1;
		llayout11 = new LinearLayout(context);
		llayout11.setOrientation(LinearLayout.VERTICAL);
		llayout11.setLayoutParams(params10);

		nameLayout = new LinearLayout(context);
		// Zero height with weight 1, as for the time row below, makes the name and time rows share
		// the column's height evenly.
		LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(wrapContent, 0);
		paramsName.weight = 1;
		nameLayout.setOrientation(LinearLayout.HORIZONTAL);
		nameLayout.setLayoutParams(paramsName);
		nameText = new TextView(context);
		LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		nameText.setText("");
		params11.rightMargin = Utils.scaleDp(12);
		nameText.setTextColor(0xff333333);
		nameText.getPaint().setFakeBoldText(true);
		nameText.setSingleLine(true);
		nameText.setEllipsize(TextUtils.TruncateAt.END);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.name_size));
		nameLayout.addView(nameText, params11);
		replyText = new TextView(context);
		LinearLayout.LayoutParams params11r = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		params11r.rightMargin = Utils.scaleDp(12);
		replyText.setText("回复");
		replyText.setTextColor(0xff808080);
		replyText.setVisibility(View.GONE);
		replyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.name_size));
		nameLayout.addView(replyText, params11r);
		replyNameText = new TextView(context);
		LinearLayout.LayoutParams params11re = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		params11re.rightMargin = Utils.scaleDp(10);
		// Capped at 240 scaled units and ellipsized, so a long target name is cut instead of
		// pushing the author's name off the row.
		replyNameText.setMaxWidth(Utils.scaleDp(240));
		replyNameText.setText("");
		replyNameText.setTextColor(0xff333333);
		replyNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.name_size));
		replyNameText.setVisibility(View.GONE);
		replyNameText.setSingleLine(true);
		replyNameText.setEllipsize(TextUtils.TruncateAt.END);
		replyNameText.getPaint().setFakeBoldText(true);
		nameLayout.addView(replyNameText, params11re);
		llayout11.addView(nameLayout);

		timeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paramstime = new LinearLayout.LayoutParams(wrapContent, 0);
		paramstime.weight = 1;
		timeLayout.setOrientation(LinearLayout.HORIZONTAL);
		timeLayout.setLayoutParams(paramstime);
		timeIcon = new ImageView(context);
		timeIcon.setVisibility(View.GONE);
		LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		params12.gravity = Gravity.CENTER_VERTICAL;
		timeIcon.setImageResource(R.drawable.comment_addtime_cion);

		timeLayout.addView(timeIcon, params12);
		timeText = new TextView(context);
		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		timeText.setText("");
		timeText.setTextColor(0xffBBBBBD);
		timeLayout.addView(timeText, params13);
		llayout11.addView(timeLayout);
		headerLayout.addView(llayout11);

		deleteLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params01 = new RelativeLayout.LayoutParams(wrapContent, matchParent);
		params01.rightMargin = 20;
		deleteLayout.setLayoutParams(params01);
		btnDel = new Button(context);
		RelativeLayout.LayoutParams del = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		del.rightMargin = 20;
		del.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnDel.setVisibility(View.GONE);
		btnDel.setBackgroundColor(0xffffffff);
		btnDel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		deleteLayout.addView(btnDel, del);
		headerLayout.addView(deleteLayout);

		likeText = new TextView(context);
		RelativeLayout.LayoutParams params04 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		params04.addRule(RelativeLayout.CENTER_VERTICAL);
		params04.rightMargin = 20;
		likeText.setVisibility(View.GONE);
		likeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		likeText.setText("赞");
		headerLayout.addView(likeText, params04);
		llayout.addView(headerLayout);

		//content description
		contentLayout = new RelativeLayout(context);
		contentLayout.setBackgroundResource(R.drawable.items_layout_bgk_selector);
		LinearLayout.LayoutParams params05 = new LinearLayout.LayoutParams(matchParent, wrapContent);
		params05.leftMargin = Utils.scaleDp(110);
		params05.rightMargin = Utils.scaleDp(32);
		contentLayout.setLayoutParams(params05);

		tvContent = new TextView(context);
		RelativeLayout.LayoutParams params06 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		params06.topMargin = Utils.scaleDp(15);
		params06.bottomMargin = Utils.scaleDp(50);
		params06.leftMargin = Utils.scaleDp(10);
		tvContent.setGravity(Gravity.CENTER_VERTICAL);
		tvContent.setTextColor(0xff4c4c4c);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvContent.setLineSpacing(Utils.scaleDp(15), 1.0f);
		contentLayout.addView(tvContent, params06);


		// Text and image share the content area: for type "1" setData shows the text, and for type
		// "2" it shows the image. The image box is a fixed 250 by 250, matching the 250 width that
		// the download requests.
		contentImage = new ImageView(context);
		RelativeLayout.LayoutParams params06c = new RelativeLayout.LayoutParams(Utils.scaleDp(250), Utils.scaleDp(250));
        params06c.leftMargin = Utils.scaleDp(120);
        params06c.topMargin = Utils.scaleDp(12);
		params06c.bottomMargin = Utils.scaleDp(20);
		contentImage.setVisibility(View.GONE);
		contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		contentLayout.addView(contentImage, params06c);

		llayout.addView(contentLayout);
		addView(llayout);
		initListeners(context);
	}

	private void initListeners(final Context context) {
		// The tap is counted first; the rest runs only if ViewOnClickAction.checkPermission
		// passes.
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TongJi.trackEventById(R.integer.秀详情_点击评论用户昵称);
				if ( ViewOnClickAction.checkPermission(R.integer.秀详情_点击评论用户昵称) ) {
					{
						CircleShenCeStat.trackClick( R.string.秀_秀所在页面_秀_点击评论用户昵称,R.string.页面_秀_秀详情页面);
					}

					// The page is opened before it receives the author's userId, and it still
					// opens, with no data, when no comment is bound.
					IPage Page = PageLoader.createPage(1280175,getContext());
					CommunityLayout.instance.openPage(Page,1);
					if (cmtInfo != null) {
						Page.callMethod("setData",cmtInfo.userId);
					}
				}
			}
		});
	}

	// 填充数据
	public void setData(final PageDataInfo.CmtInfo data, SmileyParser smileyParser, ListViewImgLoader imageLoader) {
		// A null record is ignored, and the row keeps whatever it showed before.
		if (null != data) {
			cmtInfo = data;

			nameText.setText(data.nickName);
			// Type "1" is text: smiley codes become images at size 32 only when the parser finds
			// one, otherwise the raw text is set. A type other than "1" or "2" leaves both views
			// as the previous binding set them.
			if ("1".equals(data.cmtExtra)) {
				tvContent.setVisibility(View.VISIBLE);
				contentImage.setVisibility(View.GONE);
				if (smileyParser.containsSmiley(data.content)) {
					tvContent.setText(smileyParser.parseSmiley(data.content, 32));
				} else {
					tvContent.setText(data.content);
				}
            } else if ("2".equals(data.cmtExtra)) {
				tvContent.setVisibility(View.GONE);
				contentImage.setVisibility(View.VISIBLE);
				// The picture first comes from the smiley parser, keyed by content and cmtFooter.
				// Only when that returns null is cmtTitle downloaded, and the view is cleared
				// meanwhile so a recycled row does not show an old picture.
				Bitmap bitmap = smileyParser.getSmileyBitmap(data.content, data.cmtFooter);
				if(bitmap != null){
					contentImage.setImageBitmap(bitmap);
				}else {
					contentImage.setImageBitmap(null);
					// The request is keyed by the image view's hashCode. The callback sets the
					// bitmap only while this same record object is still bound, so a row rebound
					// to another comment discards the late result.
					imageLoader.loadImage(contentImage.hashCode(), data.cmtTitle, Utils.scaleDp(250), new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int progress, int total) { }

						@Override
						public void onLoaded(String url, String localPath, Bitmap bitmap) {
							if(bitmap != null && cmtInfo == data){
								contentImage.setImageBitmap(bitmap);
							}
						}
					});
				}
            }

			timeText.setText(data.cmtTime);

			// A reply shows the label and the target name and narrows the author's name to 240
			// scaled units so both fit; otherwise both are hidden and the name may grow to 720.
			if (data.replyTo != null && !TextUtils.isEmpty(data.replyTo.nickName)) {
				replyText.setVisibility(View.VISIBLE);
				replyNameText.setVisibility(View.VISIBLE);
				nameText.setMaxWidth(Utils.scaleDp(240));
				replyNameText.setText(data.replyTo.nickName);
			} else {
				replyText.setVisibility(View.GONE);
				nameText.setMaxWidth(Utils.scaleDp(720));
				replyNameText.setVisibility(View.GONE);
			}

			// The badge and the avatar download change only when the icon URL differs from the
			// last one, so a row rebound to the same avatar keeps both. The badge shows only when
			// replyCount is exactly 1.
			if (!data.icon.equals(avatarUrl)) {
				if (cmtInfo.replyCount == 1) {
					avatarView.setMasterIconVisible(true);
				} else {
					avatarView.setMasterIconVisible(false);
				}

				avatarUrl = data.icon;
				avatarView.setImageBitmap(null);
				imageLoader.loadImage(avatarView.getHashCode(), data.icon, Utils.scaleDp(76), new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int progress, int total) {
					}

					@Override
					public void onLoaded(String url, String localPath, Bitmap bitmap) {
						if (null != bitmap) {
							// The loaded URL must match this record's icon, and a mismatch clears
							// the avatar. A matching bitmap is passed through BitmapUtil.toCircle
							// before display.
							if (data.icon.equals(url)) {
								Bitmap saveBmp = BitmapUtil.toCircle(bitmap);
								avatarView.setImageBitmap(saveBmp);
							} else {
								avatarView.setImageBitmap(null);
							}

						}
					}
				});
			}
		}
	}


	/**
	 * Sends 17 when selected and 18 otherwise; the background changes only when the handler
	 * processes the message.
	 */
	public void changeContentBg(boolean isSelect) {
		if(isSelect){
			handler.sendEmptyMessage(17);
		}else{
			handler.sendEmptyMessage(18);
		}
	}
	
	/**
	 * The confirm button gets the caller's listener unchanged, while cancel only dismisses the
	 * dialog; both button texts come from string resources.
	 */
	public void showDialog(Context context, String title, String msg, OnClickListener listener){
		final CustomGenericDialog dialog = new CustomGenericDialog(context);
		dialog.setTitleAndMessage(title, msg);
		dialog.setConfirmButton(context.getString(R.string.ensure), listener);
		dialog.setCancelButton(context.getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClose() {
		super.onClose();
	}
	
}

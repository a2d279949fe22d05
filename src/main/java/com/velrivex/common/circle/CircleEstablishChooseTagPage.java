/*
 * Lets the user pick one interest tag for a new circle and then submits the circle to the server.
 * setData stores the name, icon, cover URL, summary and join-check flag from the caller, then
 * starts CircleTagsTask, whose results are appended to tagList behind tagAdapter in a three-column
 * grid. A tag tap records selectedTagInfo, marks that grid item and enables the finish button. The
 * finish button runs EstablishCircleTask with the stored fields and the chosen tag id. On success
 * the page opens a page for the new circle, closes itself, notifies the
 * OnCreateCircleCompleteListener and dispatches a circle-list refresh event.
 */
package com.velrivex.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.OpusTagAdapter;
import com.velrivex.common.friendpage.OpusTagGridViewItemView;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleEstablishChooseTagPage extends BasePage
{
	/**按钮和标题在的上级容器*/
	private RelativeLayout actionBarLayout;

	/**页面名字*/
	private TextView titleView;

	/**返回按钮*/
	private ImageView backButton;

	/**完成按钮*/
	private TextView finishButton;

	/**列表里面的容器*/
	private LinearLayout contentLayout;

	/**tag容器*/
	private GridView tagGridView;

	/**
	 * Adapter over tagList; the same list instance is appended to when tags arrive, so
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	private OpusTagAdapter tagAdapter;

	/**
	 * Circle fields captured by setData and sent unchanged by EstablishCircleTask; they stay null
	 * if setData was never called.
	 */
	private String circleName;

	private String circleIcon;

	private String circleSummary;

	private String coverImageUrl;

	/**
	 * Built once in initialize, shown in EstablishCircleTask.onPreExecute and dismissed in
	 * onCircleSubmitted whatever the result.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Optional; when null the notification after a successful create is skipped.
	 */
	private OnCreateCircleCompleteListener createCompleteListener;

	/**选中的标签*/
	private OpusTagGridViewItemView selectedTagView = null;

	/**
	 * Backing list shared with tagAdapter; it is only ever appended to, never cleared.
	 */
	private List<PageDataInfo.InterestTagInfo> tagList = new ArrayList<>();

	/**
	 * The tag whose tagId is sent as qtag_id; null until the first tap, which the finish handler
	 * checks.
	 */
	private PageDataInfo.InterestTagInfo selectedTagInfo = null;

	/**
	 * Mapped to join_check 1 when true and 2 when false in the create request.
	 */
	private boolean joinNeedsCheck = false;

	/**标签是否被选中*/
	private boolean tagSelected = false;

	/**
	 * Every constructor builds the whole view tree through initialize; the circle data and the tag
	 * request come later through setData.
	 */
	public CircleEstablishChooseTagPage(Context context)
	{

		super(context);
		initialize(context);
	}

	public CircleEstablishChooseTagPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public CircleEstablishChooseTagPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}

	public void setOnCreateCircleCompleteListener(OnCreateCircleCompleteListener listener)
	{
		createCompleteListener = listener;
	}

	/**
	 * Stores the circle fields for the later create request and starts fetching tags. Each call
	 * starts another CircleTagsTask, and its results are appended to whatever tagList already
	 * holds rather than replacing it.
	 */
	public void setData(
			String circleName,
			String icon,
			boolean joinNeedsCheck,
			String coverImageUrl,
			String summary
	)
	{

		this.joinNeedsCheck = joinNeedsCheck;
		this.circleName = circleName;
		circleIcon = icon;
		this.coverImageUrl = coverImageUrl;
		this.circleSummary = summary;

		new CircleTagsTask().execute();
	}

	/**是 onCreate 三部曲之一。
	 * 里面进行创建和初始化。
	 * @param context*/
	public void initialize(Context context)
	{

		// Cancelable means the back key can close the dialog while the create request runs;
		// nothing here cancels the request itself.
		progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(R.drawable.progressbar_anim_dark);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("请稍后.....");

		setBackgroundColor(0xfff0f0f0);

		/** actionBarLayout 各控件的根布局 */
		{
			actionBarLayout = new RelativeLayout(context);
			// The id is needed because contentLayout is placed with RelativeLayout.BELOW this id;
			// without it the rule would have no anchor.
			actionBarLayout.setId(R.id.Circle_establish_choose_tag_actionbar);
			actionBarLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			addView(actionBarLayout, params);
		}
		/** actionBarLayout 的子级控件 */
		{
			//titile 的显示控件
			titleView = new TextView(context);
			titleView.setId(R.id.Circle_establish_choose_tag_title);
			titleView.setText("选择圈子类型");
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
			titleView.setTextColor(0xff666666);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			actionBarLayout.addView(titleView, params);

			//返回按钮
			backButton = new ImageView(context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_VERTICAL);
			params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backButton.setImageResource(R.drawable.framework_back_btn);
			actionBarLayout.addView(backButton, params1);

			//完成按钮
			finishButton = new TextView(context);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params2.addRule(RelativeLayout.CENTER_VERTICAL);
			params2.rightMargin = Utils.toPixels(33);
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
			finishButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Starts at half alpha (0x80) and not clickable; the tag click handler switches it to
			// the opaque 0xff96a8d0 once a tag is chosen.
			finishButton.setTextColor(0x8096a8d0);
			finishButton.setText("完成");
			finishButton.setClickable(false);
			actionBarLayout.addView(finishButton, params2);
		}

		//下面的内容容器
		{
			contentLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, actionBarLayout.getId());
			contentLayout.setPadding(Utils.toPixels(36), 0, Utils.toPixels(36), 0);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setLayoutParams(params);
		}
		//tag列表
		{
			tagGridView = new GridView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			tagGridView.setNumColumns(3);
			tagGridView.setVerticalScrollBarEnabled(false);
			tagGridView.setHorizontalSpacing(Utils.toPixels(55));
			tagGridView.setVerticalSpacing(Utils.toPixels(40));
			contentLayout.addView(tagGridView, params);

			// contentLayout is attached only after its grid child is added, so both join the page
			// together.
			addView(contentLayout);

			tagAdapter = new OpusTagAdapter(context, tagList);
			tagGridView.setAdapter(tagAdapter);
		}

		// Must run last: the listeners it registers reference tagAdapter, finishButton and
		// backButton, all created above.
		loadPids(context);
	}

	/**
	 * Registers the three click handlers: tag selection, finish and back.
	 */
	private void loadPids(Context context)
	{
		tagAdapter.setOnTagClickListener(new OpusTagAdapter.OnTagClickListener()
		{
			@Override
			public void onTagClick(View view, PageDataInfo.InterestTagInfo info)
			{
				// The first tap enables the finish button; later taps only move the selection.
				if (!tagSelected)
				{
					tagSelected = true;
					finishButton.setTextColor(0xff96a8d0);
					finishButton.setClickable(true);
				}

				selectedTagInfo = info;

				// Only one item shows its select icon: the previous item is cleared before the
				// tapped one is marked. Example: tapping A then B clears A's icon and sets B's,
				// leaving selectedTagView pointing at B.
				OpusTagGridViewItemView itemView = (OpusTagGridViewItemView)view;
				if (selectedTagView != null)
				{
					selectedTagView.setSelectIconShow(false);
				}
				itemView.setSelectIconShow(true);
				selectedTagView = (OpusTagGridViewItemView)view;
			}
		});

		//注册完成按钮监听
		finishButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// setOnClickListener marks the view clickable again, so this null check is what
				// stops a submit before any tag was chosen.
				if (selectedTagInfo == null)
				{
					DialogUtils.showTips(getContext(), "未选择分类", 0, 0);
				}
				else
				{
					// Argument order matters: doInBackground reads the name at index 0, icon at 1,
					// tag id at 2, cover URL at 3 and summary at 4.
					new EstablishCircleTask().execute
							(
									circleName,
									circleIcon,
									selectedTagInfo.tagId,
									coverImageUrl,
									circleSummary
							);

					CircleShenCeStat.trackEventRes(R.string.创建圈子_选择圈子类型页面_点击完成);
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes this page without sending anything.
				CommunityLayout.instance.hidePopup(CircleEstablishChooseTagPage.this);
			}
		});
	}

	@Override
	public void onStop()
	{
		// Stops pending tag image loads when the page stops; onPause and onResume below only
		// suspend and restart them.
		tagAdapter.cancelImageLoad();
		super.onStop();
	}

	@Override
	public void onPause()
	{
		if (tagAdapter != null)
		{
			tagAdapter.pauseImageLoad();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		if (tagAdapter != null)
		{
			tagAdapter.resumeImageLoad();
		}
		super.onResume();
	}

	@Override
	public void onClose()
	{
		if (tagAdapter != null)
		{
			tagAdapter.cancelImageLoad();
		}
		super.onClose();
	}

	/**得到圈子标签*/
	public class CircleTagsTask extends AsyncTask<Void,Void,ArrayList<PageDataInfo.InterestTagInfo>>
	{
		@Override
		protected ArrayList<PageDataInfo.InterestTagInfo> doInBackground(Void... params)
		{
			// Runs off the main thread; if putting the token fails, the error is printed and the
			// request is still sent with the JSON as built so far.
			JSONObject json = new JSONObject();
			try
			{
				json.put("access_token", Configure.getToken());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return ServiceUtils.getQuanTags(json);
		}

		@Override
		protected void onPostExecute(ArrayList<PageDataInfo.InterestTagInfo> tags)
		{
			onTagsLoaded(tags);
		}

		protected void onTagsLoaded(ArrayList<PageDataInfo.InterestTagInfo> tags)
		{
			// A null or empty result leaves tagList and the grid unchanged, with no message to the
			// user.
			if(tags != null && tags.size() > 0)
			{
				tagList.addAll(tags);
				tagAdapter.notifyDataSetChanged();
				super.onPostExecute(tags);
			}
		}
	}

	/**创建圈子*/
	private class EstablishCircleTask extends AsyncTask<String, Void, CircleInfo.YONSuccessInfo>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected CircleInfo.YONSuccessInfo doInBackground(String... params)
		{
			// Builds the create request from the positional execute arguments; a JSON error is
			// printed and the partly filled object is still sent.
			JSONObject json = new JSONObject();
			try
			{
				json.put("name", params[0]);
				json.put("qtag_id", params[2]);
				json.put("quan_icon", params[1]);
				// Example: joinNeedsCheck true sends join_check 1, false sends 2.
				if (joinNeedsCheck == true)
				{
					json.put("join_check", 1);
				}
				else
				{
					json.put("join_check", 2);
				}
				json.put("cover_img_url", params[3]);
				json.put("summary", params[4]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return ServiceUtils.createQuan(json);
		}

		@Override
		protected void onPostExecute(CircleInfo.YONSuccessInfo info)
		{
			onCircleSubmitted(info);
		}

		protected void onCircleSubmitted(CircleInfo.YONSuccessInfo successInfo)
		{
			// Dismissed first so the dialog closes on every outcome, including a null response.
			progressDialog.dismiss();

			if (successInfo != null)
			{
				// Code 0 is the only success value; any other code shows the server's message
				// instead.
				if (successInfo.code == 0)
				{
					TongJi.trackEventById(R.integer.圈子首页_创建圈子_下一步_完成创建成功_选择圈子兴趣类型);

					DialogUtils.showTips(getContext(), "创建成功", 0, 1);
					//进入圈子详情页
					IPage circlePage = PageLoader.createPage(1280091, getContext());
					CommunityLayout.instance.showPopup(circlePage);
					// The new circle's id from the response is handed to the page after it has
					// been shown; only then is this page closed, the listener notified and the
					// refresh broadcast.
					circlePage.callMethod("getCircleId", successInfo.circleId, "0x0001");
					CommunityLayout.instance.hidePopup(CircleEstablishChooseTagPage.this);
					if (createCompleteListener != null)
					{
						createCompleteListener.onCircleCreateComplete();
					}
					//刷新圈子列表数据
					Event.dispatch(EventId.REFRESH_CIRCLE_LIST);
				}
				else
				{
					TongJi.trackEventById(R.integer.圈子首页_创建圈子_下一步_完成创建失败_选择圈子兴趣类型);
					DialogUtils.showTips(getContext(), successInfo.message, 0, 0);
				}
			}
			else
			{
				// A null response gets a generic failure tip and the same failure statistic as a
				// non-zero code.
				TongJi.trackEventById(R.integer.圈子首页_创建圈子_下一步_完成创建失败_选择圈子兴趣类型);
				DialogUtils.showTips(getContext(), "创建失败", 0, 0);
			}
			super.onPostExecute(successInfo);
		}
	}

	/**
	 * Called only after a successful create, once this page has been hidden.
	 */
	public interface OnCreateCircleCompleteListener
	{
		void onCircleCreateComplete();
	}
}

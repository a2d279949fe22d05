/*
 * Registration step page that loads tags from the server one page at a time and shows each page as
 * rows of round icon tiles. The user toggles tiles, and the complete button sends the chosen tag
 * IDs together with the registered user ID. Each successful fetch appends a batch to tagBatches
 * and advances pageNumber. The previous and next buttons move batchIndex through the cached
 * batches, and pressing next on the last batch fetches a new page. Blocking service calls run on
 * worker threads, and their results are posted back through handler before any view is touched.
 * Selection flags live on the TagItemData objects kept in tagBatches, so they survive paging, and
 * completion gathers them from every batch.
 */
package com.velrivex.common.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegisterChooseTagsPage extends BasePage
{
	/**
	 * Static, so every instance shares one loader; initialize sets its cache size and load limit
	 * again each time a page is built.
	 */
	private static ListViewImgLoader imageLoader = new ListViewImgLoader();
	private ProgressDialog submitDialog;
	private TextView titleText;
	private TextView stepText;
	private TextView exitButton;
	private ImageView backButton;
	private int currentStep;
	private int totalStep;
	private RelativeLayout tagsContainer;
	private TextView completeButton;
	private OnLoginListener loginListener;
	/**
	 * Sent as user_id when tags are submitted; stays null until setRegisterUserId is called.
	 */
	private String registerUserId;
	/**
	 * Built without a Looper argument, so it posts to the thread that constructs the view; worker
	 * results reach the views through it.
	 */
	private Handler handler = new Handler();
	private ArrayList<ItemData> items = new ArrayList<ItemData>();
	/**
	 * Next server page to request; it only grows after a fetch that returns tags, so an empty or
	 * failed reply asks for the same page again.
	 */
	private int pageNumber = 1;
	/**
	 * Keeps the last non-empty server notice; it is shown as the title and as the toast when too
	 * few tags are chosen.
	 */
	private String minTagMessage = "";
	/**
	 * Minimum selection count from the server; zero or less lets the complete button finish
	 * without submitting anything.
	 */
	private int minTagCount;
	/**
	 * Changed only by user taps (setSelect with reset true); it controls just the complete button
	 * colours, using a fixed threshold of 5.
	 */
	private int selectedCount = 0; // 选中的有几个
	private LinearLayout prevButton; // 上一批按钮
	private LinearLayout nextButton; // 下一批按钮
	private ProgressDialog loadingDialog;
	/**
	 * One list per fetched page, in fetch order; the same objects are reused when re-rendering, so
	 * selection flags persist.
	 */
	private ArrayList<ArrayList<TagItemData>> tagBatches = new ArrayList<ArrayList<TagItemData>>(); // 存放所有tag的data
	/**
	 * Stays -1 until the first non-empty batch arrives.
	 */
	private int batchIndex = -1; // 当前页面tag的index
	/**
	 * Capacity of the first row and of every odd-numbered row built in addContantViewNew.
	 */
	private int firstRowSize = 5; // 奇数排放的数量
	/**
	 * Capacity of the even-numbered rows, which are also indented further.
	 */
	private int secondRowSize = 5; // 偶数排放的数量
	public RegisterChooseTagsPage(Context context)
	{
		super(context);
		initialize(context);
	}

	public RegisterChooseTagsPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}
	
	public RegisterChooseTagsPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Shows the loading dialog, asks the service for pageNumber on a new thread, then posts the
	 * reply to the UI thread. A non-empty reply becomes a new batch that is shown at once; error
	 * code 10001 shows the server's message, and any other failure shows a generic toast.
	 */
	public void getTagsData() {
		if(loadingDialog != null) {
			loadingDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject param = new JSONObject();
				try {
					param.put("page", pageNumber);
					// The blocking call stays on the worker thread; only the posted Runnable below
					// touches dialogs and views.
					final PageDataInfo.RegisterPageTagInfo pageInfo = ServiceUtils.getRegisterTags(param);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(loadingDialog != null) {
								loadingDialog.dismiss();
							}
							if(pageInfo != null && pageInfo.errorCode == 0) {
								if(!TextUtils.isEmpty(pageInfo.notice)) {
									// An empty notice keeps the previous message rather than
									// blanking the title.
									minTagMessage = pageInfo.notice;
								}
								minTagCount = pageInfo.minCount;

								titleText.setText(minTagMessage);
								if (pageInfo.tags != null && pageInfo.tags.size() > 0) {
									ArrayList<TagItemData> tempWrapData = new ArrayList<TagItemData>();
									// The batch is added before it is filled, and batchIndex jumps
									// to it, so the new page becomes the current one.
									tagBatches.add(tempWrapData);
									batchIndex = tagBatches.size() - 1;
									pageNumber++;
									int len = pageInfo.tags.size();
									for (int i = 0; i < len; i++) {
										TagItemData itemData = new TagItemData();
										itemData.info = pageInfo.tags.get(i);
										tempWrapData.add(itemData);

									}

									// Replaces whatever batch was on screen with the one just
									// fetched.
									addContantViewNew(getContext(), tempWrapData);
								}
								else{
									Toast.makeText(getContext(), "获取tag为空数组", Toast.LENGTH_SHORT).show();
								}
							}
							else if(pageInfo != null && pageInfo.errorCode == 10001) {
								Toast.makeText(getContext(), pageInfo.errorMsg, Toast.LENGTH_SHORT).show();
							}
							else {
								Toast.makeText(getContext(), "获取tags失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the whole view tree in code and starts the first fetch. The order matters: controlBar
	 * and completeButton get their IDs before the RelativeLayout rules (BELOW, ABOVE) that refer
	 * to them, and loadingDialog exists before getTagsData tries to show it.
	 */
	public void initialize(Context context)
	{
		// One megabyte cache and at most 20 concurrent loads for tag icons.
		imageLoader.setCacheSize(1024*1024);
		imageLoader.setMaxLoadCount(20);

		setBackgroundColor(0xFFF9C615);
		ImageView bg = new ImageView(context);
		bg.setPadding(0, 0, 0, Utils.getRealPixel(112));
		bg.setScaleType(ImageView.ScaleType.FIT_XY);
		bg.setBackgroundColor(0xFFFFFFFF);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(bg, lp);


		RelativeLayout controlBar = new RelativeLayout(context);
		controlBar.setId(R.id.register_choose_tags_topbar);
		controlBar.setBackgroundColor(0xff96a8d0);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(96));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(controlBar, lp);

		// 退出按钮
		exitButton = new TextView(context);
		exitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		exitButton.setTextColor(0xFFFFFFFF);
		exitButton.setText("退出");
		exitButton.setOnClickListener(clickListener);
		// Hidden until allowClose(true) is called.
		exitButton.setVisibility(GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = Utils.getRealPixel(20);
		controlBar.addView(exitButton, lp);

		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.back_btn_img_selector);
		backButton.setOnClickListener(clickListener);
		// Kept invisible; its click branch in clickListener does nothing.
		backButton.setVisibility(INVISIBLE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		controlBar.addView(backButton, lp);

		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		controlBar.addView(linear, lp);
		{
			// 标题
			titleText = new TextView(context);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
			titleText.setTextColor(0xFFFFFFFF);
			titleText.setText("");
			titleText.setOnClickListener(clickListener);

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER_HORIZONTAL;
			linear.addView(titleText, llp);

			// 步骤
			stepText = new TextView(context);
			stepText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
			stepText.setTextColor(0xFFFFFFFF);
			stepText.setText("");
			stepText.setOnClickListener(clickListener);

			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER_HORIZONTAL;
			linear.addView(stepText, llp);
		}

		// Emptied and refilled by addContantViewNew each time a batch is shown.
		tagsContainer = new RelativeLayout(context);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, controlBar.getId());
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(tagsContainer, lp);

		// 完成按钮
		completeButton = new TextView(context);
		completeButton.setId(R.id.register_choose_tags_complete);
		completeButton.setBackgroundColor(0xfff0f0f0);
		completeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		// Starts in the grey "not ready" colours; setSelect switches between these and the
		// highlighted ones.
		completeButton.setTextColor(0xffd9d9d9);
		completeButton.setGravity(Gravity.CENTER);
		completeButton.setText("完成");
		completeButton.setOnClickListener(clickListener);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScaledPixel(120));
		lp.addRule(ALIGN_PARENT_BOTTOM);
		completeButton.setLayoutParams(lp);
		addView(completeButton);

		//上一批 下一批
		LinearLayout preAndNextLayout = new LinearLayout(context);
		preAndNextLayout.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sits above the complete button, which needs its ID set first for this rule to resolve.
		lp.addRule(ABOVE,completeButton.getId());
		lp.addRule(CENTER_HORIZONTAL);
		lp.setMargins(0,0,0,Utils.getRealPixel(44));
		addView(preAndNextLayout,lp);

		//prevButton
		prevButton = new LinearLayout(context);
		prevButton.setOnClickListener(clickListener);
		prevButton.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams leftLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		leftLLP.gravity = Gravity.CENTER_VERTICAL;
		preAndNextLayout.addView(prevButton,leftLLP);

		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.register_page_choose_tag_arrow_left);
		LinearLayout.LayoutParams prevImgLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		prevImgLP.gravity = Gravity.CENTER_VERTICAL;
		prevButton.addView(img,prevImgLP);

		TextView prevTextView = new TextView(context);
		prevTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
		ColorStateList colorList = Utils.createColorStateList(0xff98a9d0,0x7f98a9d0);
		prevTextView.setTextColor(colorList);
		prevTextView.setText("上一批");
		LinearLayout.LayoutParams prevTVLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		prevTVLP.gravity = Gravity.CENTER_VERTICAL;
		prevTVLP.leftMargin = Utils.getScaledPixel(10);
		prevButton.addView(prevTextView,prevTVLP);

		//---------------------------------------------分割线-------------------------------------------------------------
		ImageView lineImg = new ImageView(context);
		lineImg.setImageResource(R.drawable.divierline);
		LinearLayout.LayoutParams lineImglp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lineImglp.leftMargin = Utils.getScaledPixel(38);
		lineImglp.rightMargin = Utils.getScaledPixel(38);
		lineImglp.gravity = Gravity.CENTER;
		preAndNextLayout.addView(lineImg,lineImglp);

		//nextButton
		nextButton = new LinearLayout(context);
		nextButton.setOnClickListener(clickListener);
		nextButton.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams nextButtonLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nextButtonLLP.gravity = Gravity.CENTER_VERTICAL;
		preAndNextLayout.addView(nextButton,nextButtonLLP);

		TextView nextTextView = new TextView(context);
		nextTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
		nextTextView.setTextColor(Utils.createColorStateList(0xff98a9d0,0x7f98a9d0));
		nextTextView.setText("下一批");
		LinearLayout.LayoutParams nextTVLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nextTVLP.gravity = Gravity.CENTER_VERTICAL;
		nextButton.addView(nextTextView,nextTVLP);


		ImageView nextImg = new ImageView(context);
		nextImg.setImageResource(R.drawable.register_page_choose_tag_arrow_right);
		LinearLayout.LayoutParams im = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		im.gravity = Gravity.CENTER_VERTICAL;
		im.leftMargin = Utils.getScaledPixel(10);
		nextButton.addView(nextImg,im);

		// Not cancelable, so it stays up until the fetch callback or onClose dismisses it.
		loadingDialog = new ProgressDialog(getContext());
		loadingDialog.setCancelable(false);
		loadingDialog.setTitle(null);
		loadingDialog.setMessage("正在获取Tag...");
		// Called last so the title and tag container already exist when the posted result touches
		// them.
		getTagsData();
	}

	/**
	 * Shared by every control on the page; it tells them apart by comparing the view reference.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == completeButton) {
				// Computed first; it is either the comma-joined IDs from all batches or the
				// sentinel "less".
				final String tagParams = getSelectedTagParamsNew();
				// With no server minimum the page closes and, only when a listener is set, login
				// config is saved and success is reported, all without a submit call.
				if(minTagCount <= 0) {
					CommunityLayout.instance.closePage(RegisterChooseTagsPage.this);
					if(loginListener != null) {
						Configure.setLoginTarget("login");
						Configure.saveConfig(getContext());

						loginListener.onLoginSuccess();
					}
				}
				else if(tagParams.equals("less")) {
					Toast tast = Toast.makeText(getContext(), minTagMessage, Toast.LENGTH_SHORT);
					tast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
					tast.show();
				}
				else { // 提交Tags
					// Kept in a field so the posted callback can dismiss it and clear the
					// reference.
					submitDialog = ProgressDialog.show(getContext(), "", "请稍后...");
					submitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					submitDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject param = new JSONObject();
							try {
								param.put("user_id", registerUserId);
								// Comma-joined IDs from getSelectedTagParamsNew, for example
								// "3,7,9".
								param.put("tag_id", tagParams);
								final PageDataInfo.ResultMessage message = ServiceUtils.submitRegisterTags(param);
								handler.post(new Runnable() {
									@Override
									public void run() {
										if(submitDialog != null) {
											submitDialog.dismiss();
											submitDialog = null;
										}
										// Only result 1 counts as success; totalStep 3 picks which
										// analytics event is recorded.
										if(message != null && message.result == 1) {
											if(totalStep == 3) {
												TongJi.trackEventById(R.integer.游客模式_确认_绑定手机号第三页_完成按钮);
											} else {
												TongJi.trackEventById(R.integer.注册页_下一步操作_完善信息页_下一步操作选tags页_完成操作);
											}
											// Config is saved before refreshAfterLogin and before
											// the listener is told of success.
											Configure.setLoginTarget("login");
											Configure.setUserRole("*");
											Configure.saveConfig(getContext());

											CommunityLayout.instance.refreshAfterLogin(getContext());

											if(loginListener != null) {
												loginListener.onLoginSuccess();
											}
										}
										else {
											Toast failToast = Toast.makeText(getContext(), "添加tag失败", Toast.LENGTH_SHORT);
											failToast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
											failToast.show();
										}
									}
								});
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
			else if(v == exitButton) {
				CommunityLayout.instance.closePage(RegisterChooseTagsPage.this);
			}
			else if(v == backButton) {

			}
			else if(v == prevButton){
				// Moves back only within batches already fetched; at index 0 it shows a toast
				// instead.
				if(batchIndex > 0) {
					batchIndex--;
					Log.d("cgfstag", "currentDatasIndex--->" + batchIndex);
					addContantViewNew(getContext(), tagBatches.get(batchIndex));
				}
				else{
					Toast.makeText(getContext(), "没有上一批", Toast.LENGTH_SHORT).show();
				}
			}
			else if(v == nextButton){
				// Shows a cached later batch if there is one, otherwise fetches a new page. With
				// two batches, index 0 moves to 1, while index 1 triggers getTagsData.
				if(batchIndex < tagBatches.size() -1){
					batchIndex ++;
					Log.d("cgfstag", "currentDatasIndex--->" + batchIndex);
					addContantViewNew(getContext(), tagBatches.get(batchIndex));
				}
				else {
					getTagsData();
				}
			}
		}
	};

	/**
	 * Clears the container and rebuilds a horizontal scroll holding a vertical stack of rows,
	 * filling each row up to its capacity. With 12 tags and both capacities 5, row 1 holds tags
	 * 0–4, row 2 holds 5–9 and row 3 holds 10–11.
	 */
	public void addContantViewNew(final Context context, ArrayList<TagItemData> datas){
		tagsContainer.removeAllViews();

		final HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams scrollViewLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tagsContainer.addView(scrollView,scrollViewLP);
		final LinearLayout scrollLinear = new LinearLayout(context);
        scrollLinear.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams scrollLinearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollView.addView(scrollLinear, scrollLinearParams);

		int length = 0;
		if(datas != null && datas.size() > 0) {
			// 计算个数
			int len = datas.size();
			length = len;
			int index = 0;
			while(length > 0) {
				if(index == 0) {
					length -= firstRowSize;
				}
				else if(index%2 == 1) {
					length -= firstRowSize;
				}
				else {
					length -= secondRowSize;
				}
				index++;
			}
			int topM = Utils.getScaledPixel(50);
			int leftM = Utils.getRealPixel(64);
			int leftM2 = Utils.getRealPixel(30);

			LinearLayout linear = new LinearLayout(getContext());
			linear.setOrientation(LinearLayout.HORIZONTAL);
			linear.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.topMargin = topM;
			linear.setLayoutParams(llp);
			scrollLinear.addView(linear);

			// At this point scrollLinear has one child, so the parity is odd and the first row
			// uses firstRowSize.
			boolean newLine = (scrollLinear.getChildCount()%2==0);
			int rowSize = (newLine?secondRowSize: firstRowSize);

			TagItemView itemView = new TagItemView(getContext());
			itemView.setInfo(datas.get(0));
			LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the very first tile gets this margin; later tiles in a row use leftM, and a new
			// row's first tile relies on the row's own margin.
			itemLP.leftMargin = Utils.getScaledPixel(30);
			itemView.setLayoutParams(itemLP);
			linear.addView(itemView);
			for(int i = 1; i < len; ++i) {
				if(linear.getChildCount() >= rowSize) {
					// The +1 counts the row about to be added; an even total marks it as an even
					// row, with secondRowSize capacity and a 124 indent that staggers it against
					// odd rows.
					newLine = ((scrollLinear.getChildCount()+1)%2==0);
					rowSize = (newLine?secondRowSize: firstRowSize);

					linear = new LinearLayout(getContext());
					linear.setOrientation(LinearLayout.HORIZONTAL);
					linear.setGravity(Gravity.CENTER_VERTICAL);
					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Odd rows after the first are inset by leftM2; every later row is spaced 25
					// below the previous one.
					llp.setMargins((newLine? Utils.getRealPixel(124): leftM2), Utils.getRealPixel(25), 0, 0);
					linear.setLayoutParams(llp);
					scrollLinear.addView(linear);

					TagItemView items = new TagItemView(getContext());
					items.setInfo(datas.get(i));
					items.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					linear.addView(items);
				}
				else {
					TagItemView itemViews = new TagItemView(getContext());
					itemViews.setInfo(datas.get(i));
					LinearLayout.LayoutParams itemLPS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					itemLPS.setMargins(leftM, 0, 0, 0);
					itemViews.setLayoutParams(itemLPS);
					linear.addView(itemViews);
				}
			}
		}
	}
	
	/**
	 * Joins the tag IDs of selected entries in items with commas, with no separator before the
	 * first; it returns an empty string when nothing is selected.
	 */
	public String getSelectedTagParams()
	{
		StringBuilder builder = new StringBuilder();
		int len = items.size();
		boolean first = true;
		for(int i = 0; i < len; ++i) {
			if(items.get(i).selected) {
				if(!first) {
					builder.append(",");
				}
				builder.append(items.get(i).info.tagId);
				first = false;
			}
		}
		return builder.toString();
	}

	/**
	 * 判断是否符号tag数量
     */
	public String getSelectedTagParamsNew() {
		// Walks every batch in fetch order, counting selected tags and joining their IDs. If tags
		// 3 and 7 are selected in batch 0 and tag 9 in batch 1, a minimum of 2 gives "3,7,9" and a
		// minimum of 5 gives "less".
		StringBuilder builder = new StringBuilder();
		int len = tagBatches.size();
		int num = 0;
		boolean first = true;
		for (int i = 0; i < len; ++i) {
			ArrayList<TagItemData> tempDatas = tagBatches.get(i);
			// Skips null batch entries.
			if(tempDatas != null){
				int tempLen = tempDatas.size();
				for(int j = 0; j < tempLen; j++){
					if(tempDatas.get(j).selected) {
						++num;
						if (!first) {
							builder.append(",");
						}
						builder.append(tempDatas.get(j).info.tagId);
						first = false;
					}
				}
			}
		}
		// A minimum of zero with nothing selected returns an empty string rather than "less".
		if(num < minTagCount){
			return "less";
		}
		else {
			return builder.toString();
		}
	}
	
	public void setRegisterUserId(String userId)
	{
		this.registerUserId = userId;
	}
	
	public void allowClose(boolean allow)
	{
		exitButton.setVisibility(allow? VISIBLE: GONE);
	}
	
	/**
	 * Shows "2/3" for step 2 of 3 and blank text when either value is zero or less; totalStep also
	 * decides the analytics event on submit.
	 */
	public void setStep(int step, int count)
	{
		currentStep = step;
		totalStep = count;
		String stepString = "";
		if(this.currentStep > 0 && this.totalStep > 0) {
			stepString = this.currentStep + "/" + this.totalStep;
		}
		stepText.setText(stepString);
	}
	
	public void setOnLoginListener(OnLoginListener listener)
	{
		loginListener = listener;
	}

	/**
	 * Returns true without closing the page or navigating anywhere.
	 */
	@Override
	public boolean onBack()
	{
		return true;
	}
	
	@Override
	public void onClose()
	{
		// Dismisses the loading dialog so it does not outlive the page.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onClose();
	}

	/**
	 * Element type of items, which getSelectedTagParams reads.
	 */
	public class ItemData
	{
		public PageDataInfo.RegisterPageTagData info;
		public boolean selected = false;
	}

	/**
	 * One object per tag; tiles hold a reference to it, so a tap writes straight into the batch
	 * that completion later reads.
	 */
	public class TagItemData
	{
		public PageDataInfo.RegisterPageTagData info;
		public boolean selected = false;
	}

	/**
	 * Tile showing a round icon, the tag name and a check mark, bound to one TagItemData through
	 * setInfo.
	 */
	public class TagItemView extends RelativeLayout
	{
		RoundedImageView icon;
		TextView tagText;
		ImageView selectedIcon;
		TagItemData data;

		public TagItemView(Context context)
		{
			super(context);
			initViews(context);
		}

		public TagItemView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initViews(context);
		}

		public TagItemView(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			initViews(context);
		}

		public void initViews(Context context)
		{
			// Toggles only once setInfo has bound data; reset true makes the tap count toward
			// selectedCount.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data != null) {
						setSelect(!data.selected, true);
					}
				}
			});

			icon = new RoundedImageView(context);
			icon.setId(R.id.register_choose_tags_item_icon);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			icon.setOval(true);
			// Square 128-unit icon area, drawn as an oval and centered above the name.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getScaledPixel(128), Utils.getScaledPixel(128));
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(icon, lp);

			tagText = new TextView(context);
			tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
			tagText.setTextColor(0xff999999);
			tagText.setText("tag");
			lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.BELOW, icon.getId());
				lp.setMargins(0, Utils.getRealPixel(7), 0, 0);
			addView(tagText, lp);

			selectedIcon = new ImageView(context);
			selectedIcon.setImageResource(R.drawable.register_page_choose_tag_selected);
			selectedIcon.setVisibility(GONE);
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(selectedIcon, lp);
		}

		public void setInfo(TagItemData data)
		{
			// Ignores null data or null info, leaving the placeholder "tag" text and making taps
			// do nothing.
			if(data != null && data.info != null) {
				this.data = data;
				tagText.setText(this.data.info.tagName);
				// reset false restores the saved check mark when a batch is redrawn, without
				// changing selectedCount.
				setSelect(this.data.selected, false);

				// Keyed by the icon view's hash code and using tagDesc as the image address; the
				// loaded bitmap is set into the icon.
				imageLoader.loadImage(icon.hashCode(), this.data.info.tagDesc, Utils.getScaledPixel(128), new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int p1, int p2) {}

					@Override
					public void onLoaded(String url, String path, Bitmap bmp) {
						icon.setImageBitmap(bmp);
					}
				});
			}
		}

		/**
		 * reset true marks a user tap and moves selectedCount by one; both branches then colour
		 * the complete button from the count. For example, with 4 selected, tapping a fifth gives
		 * 5 and the highlighted colours. Finally the flag is written into the data and the check
		 * mark is shown or hidden.
		 */
		public void setSelect(boolean selected, boolean reset)
		{
			if(selected){
				if(reset) {
					selectedCount++;
				}

				if(selectedCount >= 5){
					completeButton.setBackgroundColor(0xff96a8d0);
					completeButton.setTextColor(0xffffffff);
				}
				else{
					completeButton.setBackgroundColor(0xfff0f0f0);
					completeButton.setTextColor(0xffd9d9d9);
				}
			}
			else
			{	if(reset) {
					selectedCount--;
				}
				if(selectedCount <5){
					completeButton.setTextColor(0xffd9d9d9);
					completeButton.setBackgroundColor(0xfff0f0f0);
				}
				else{
					completeButton.setTextColor(0xffffffff);
					completeButton.setBackgroundColor(0xff96a8d0);
				}
			}
			// data is non-null here, because setInfo binds it before calling this method and the
			// click handler checks it.
			this.data.selected = selected;
			selectedIcon.setVisibility(selected? VISIBLE: GONE);
		}
	}
}

/*
 * Builds and runs a page for writing a new circle post, with a single-line title, a multi-line
 * body, an emoji panel and a grid of up to nine photos taken with the camera or picked from the
 * album. Title, body and photo cache keys are kept as one stored draft per circle: the page loads
 * it on a background thread, asks whether to keep it, and writes or deletes it on back, stop or
 * publish. The photo grid is the shared state: photo items always sit before the add-photo tile,
 * which stays the last child, so each photo count is the child count minus one. Flags such as
 * draftDecided, exiting, shouldSaveDraft and publishing carry the back-navigation decision from
 * dialogs to onBack and onStop.
 */
package com.velrivex.common.circle;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.permission.OnPermissionResult;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.EmojiPage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReleaseTopic2 extends BasePage
{
	private FrameLayout actionBar;
	private ImageView backButton;
	private TextView titleView;
	private TextView publishButton;
	private EditText titleEdit;
	private EditText contentEdit;
	private GridLayout photoGrid;
	private FrameLayout addPhotoContainer;
	private ImageView addPhotoIcon;
	private LinearLayout bottomPanel;
	private FrameLayout emojiBar;
	private Button emojiButton;
	private EmojiPage emojiPage;
	/**
	 * Request code passed to startActivityForResult in openCamera and matched in
	 * onActivityResult_2.
	 */
	private static final int REQUEST_CAPTURE = 1; //拍照
	/**
	 * Target file of the last camera request; openCamera sets it and onActivityResult_2 reads it,
	 * so the result handler depends on that order.
	 */
	private String imagePath;
	/**
	 * Limit compared against the grid child count, which includes the add tile: 9 photos plus the
	 * tile gives 10 children, which is more than 9, so the tile is hidden.
	 */
	private final int maxPhotos = 9;

	private static final int NO_VALUE = -2;
	/**
	 * Passed to addPhotoItem to mean "use the insert position as the item index".
	 */
	private static final int NO_INDEX = -1;
	private ProgressDialog progressDialog;
	/**
	 * Also sent as the draft key, written as a decimal string; -1 until setCircleId or
	 * setPostParams runs.
	 */
	private int circleId = -1;
	private DnImg imageLoader = new DnImg();

	/**
	 * Set by the emoji button; the layout listener shows the emoji panel while it is true and
	 * clears it once the keyboard shows again.
	 */
	private boolean emojiVisible = false;
	/**
	 * Flipped (not set) each time a dialog or back path decides the draft's fate; onBack then
	 * skips the save prompt.
	 */
	private boolean draftDecided = false;
	private Handler mainHandler = new Handler();

	private boolean canPublish = false;
	/**
	 * Stored row id of the loaded or saved draft; -1 means none is known yet, so saving must look
	 * one up or insert.
	 */
	public int tagDraftsId = -1;
	/**
	 * Checked by addPhotos before each item; when false the load stops and clears the grid
	 * instead.
	 */
	private boolean loadingPhotos = true;
	/**
	 * onStop writes a draft only while this is true and publishing is false.
	 */
	private boolean shouldSaveDraft = true;
	private boolean exiting = false;
	private boolean publishing = false;
	private boolean keyboardVisible = true;
	/**
	 * Each of the three constructors ends in loadPids, so views, listeners and the draft load are
	 * set up the same way however the page is made.
	 */
	public ReleaseTopic2(Context context)
	{
		super(context);
		loadPids(context);
	}

	public ReleaseTopic2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public ReleaseTopic2(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		loadPids(context);
	}

	private void loadPids(Context context)
	{
		// The progress dialog is only configured here; the draft prompt's discard button dismisses
		// it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(R.drawable.progressbar_anim_dark);// 设置提示的title的图标，默认是没有的
		progressDialog.setCancelable(true);
		progressDialog.setMessage("请稍后.....");
		TongJi.trackEventById(R.integer.圈子首页_圈子主页_发帖子页);
		// Views must exist before bindListeners attaches to them, and loadDraft runs last because
		// its posted callback writes into those views.
		initView(context);
		bindListeners(context);
		Event.addListener(refreshListener);
		loadDraft();
	}

	private void loadDraft()
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(200);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The query reads circleId after the 200 ms pause, so it uses whatever setCircleId
				// or setPostParams stored by then, and -1 if neither ran.
				final ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByCircle(DraftsDatabaseHelper.DEFAULT_DB_DIR, "" + circleId);
				// Results go back to the main thread because the edits and the grid may only be
				// changed there.
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						if (drafts != null && drafts.size() > 0)
						{
							// Only the first draft returned for the circle is restored.
							CircleInfo.DraftsInfo draft = drafts.get(0);
							titleEdit.setText(draft.title);
							contentEdit.setText(draft.content);
							tagDraftsId = draft.id;
							if (!TextUtils.isEmpty(draft.cachePaths))
							{
								// Photo keys are stored joined by ";" (see getPerserveInfo); for
								// example "a.jpg;b.jpg" splits into two items, while a value with
								// no ";" is one photo.
								if (draft.cachePaths.contains(";"))
								{
									String[] paths = draft.cachePaths.split(";");
									int count = paths.length;
									// The same paths serve as both source path and cache key.
									addPhotos(count, paths,copyPaths(paths));
								}
								else
								{
									addPhotos(1, new String[]{draft.cachePaths},copyPaths(new String[]{draft.cachePaths}));
								}
							}
							// The prompt appears only when the restored draft has some title, body
							// or photo; an all-empty row fills nothing and asks nothing.
							if (!TextUtils.isEmpty(draft.title)||!TextUtils.isEmpty(draft.content) ||!TextUtils.isEmpty(draft.cachePaths)){
								promptDraft();
							}
						}
					}
				});
			}
		});
		thread.start();
	}

	private void promptDraft()
	{
		final CustomAlertDialog dialog = new CustomAlertDialog(getContext(), null);
		dialog.setBoldMessage(false);
		dialog.setConfirmMode(true);
		String title = "";
		String message = "是否编辑上次未发布的内容";
		dialog.setMessage(title, message);
		dialog.setCancelButton("放弃", new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Discarding empties both edits and the grid, then deletes the stored draft for
				// the circle on a background thread.
				progressDialog.dismiss();
				// Makes any addPhotos run that reads this flag clear the grid and stop.
				loadingPhotos=false;
				titleEdit.setText("");
				contentEdit.setText("");
				clearPhotos();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run()
					{
						DraftsDatabaseHelper.deleteDraftsByCircle(""+circleId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
						// Reset so the next save looks up or inserts a draft instead of updating
						// the deleted row.
						tagDraftsId = -1;
					}
				});
				thread.start();
			}
		});
		String secondButtonText = "继续";
		// Keeping the draft only closes the dialog; the restored content stays as it is.
		dialog.setEnsureButton(secondButtonText, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Removes every photo item but leaves the add tile, then recomputes the publish state once.
	 */
	private void clearPhotos()
	{
		int count = photoGrid.getChildCount();
		ArrayList<View> views = new ArrayList(count);
		// Children are collected first and removed afterwards, because removing while indexing the
		// grid would shift later children down and skip some.
		for (int i = 0; i < count; i++)
		{
			View child = photoGrid.getChildAt(i);
			if (child != null && child instanceof PhotoItem)
			{
				views.add(child);
			}
		}
		for (int i=0;i<views.size();i++){
			((PhotoItem)views.get(i)).removeFromGrid(false);
		}
		updatePublishState();
	}

	public void initView(Context context)
	{
		// Detects the soft keyboard from layout changes and switches the bottom panel and the
		// emoji page to match.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				if (!keyboardVisible)
				{
					return;
				}
				// A height gap above 100 px is taken as an open keyboard; for example a 1920 px
				// root over a 1200 px page gives 720, so the emoji page is hidden.
				int keypadHeight = getRootView().getHeight() - getHeight();
				if (keypadHeight > 100)
				{
					emojiVisible = false;
					emojiPage.setVisibility(View.GONE);
					if (contentEdit.isFocused())
					{
						bottomPanel.setVisibility(VISIBLE);
					}
				}
				else
				{
					// With the keyboard closed, the panel and emoji page show only when the emoji
					// button asked for them; otherwise both hide.
					if (emojiVisible)
					{
						bottomPanel.setVisibility(VISIBLE);
						emojiPage.setVisibility(View.VISIBLE);
					}
					else
					{
						bottomPanel.setVisibility(View.GONE);
						emojiPage.setVisibility(View.GONE);
					}
				}
			}
		});

		this.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams viewContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout scrollContainer = new LinearLayout(context);
		scrollContainer.setLayoutParams(viewContainerParams);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		actionBar = (FrameLayout) inflater.inflate(R.layout.action_bar, null);
		scrollContainer.addView(actionBar);
		titleView = (TextView) actionBar.findViewById(R.id.action_bar_title);
		titleView.setText(R.string.circle_establish_topic);
		publishButton = (TextView) actionBar.findViewById(R.id.action_bar_btn);
		// Starts in the dimmed colour (the same colour as the enabled one at alpha 0x33) because
		// the empty form cannot be published yet.
		publishButton.setTextColor(0x3396A8D0);
		publishButton.setVisibility(View.VISIBLE);

		publishButton.setPadding(0, 0, Utils.scaleWidthPx(20), 0);
		publishButton.setText(R.string.circle_release_mytopic);
		publishButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		publishButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		backButton = (ImageView) actionBar.findViewById(R.id.action_bar_back);
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleBackClick();
			}
		});
		LinearLayout.LayoutParams topDividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(1));
		View topDivider = new View(context);
		topDivider.setBackgroundColor(0xfff0f0f0);
		scrollContainer.addView(topDivider, topDividerParams);
		LinearLayout.LayoutParams postTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		postTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
		titleEdit = (android.widget.EditText) LayoutInflater.from(context).inflate(R.layout.custom_edittext, null, false);
		titleEdit.setPadding(Utils.scaleWidthPx(26), Utils.scaleWidthPx(26), Utils.scaleWidthPx(26), Utils.scaleWidthPx(26));
		titleEdit.setSingleLine();
		titleEdit.setHint("请输入标题");
		titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		titleEdit.setTextColor(Color.BLACK);
		// Caps the title at 30 characters; the title watcher shows a tip once that length is
		// reached.
		titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

		scrollContainer.addView(titleEdit, postTitleParams);
		LinearLayout.LayoutParams contentDividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(1));
		contentDividerParams.leftMargin = Utils.scaleWidthPx(26);
		View contentDivider = new View(context);
		contentDivider.setBackgroundColor(0xfff0f0f0);
		scrollContainer.addView(contentDivider, contentDividerParams);
		LinearLayout.LayoutParams postContentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		postContentParams.gravity = Gravity.CENTER_HORIZONTAL;
		contentEdit = new EditText(context);
		contentEdit.setPadding(Utils.scaleWidthPx(26), Utils.scaleWidthPx(30), Utils.scaleWidthPx(26), Utils.scaleWidthPx(26));
		contentEdit.setHint("请输入内容");
		contentEdit.setTextColor(Color.BLACK);
		contentEdit.setEnabled(true);
		contentEdit.setVerticalScrollBarEnabled(true);
		contentEdit.setMinLines(6);
		contentEdit.setMaxLines(6);
		contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		contentEdit.setGravity(Gravity.TOP);
		contentEdit.setHintTextColor(0xffb2b2b2);
		contentEdit.setBackgroundColor(Color.WHITE);


		scrollContainer.addView(contentEdit, postContentParams);
		LinearLayout.LayoutParams photoGridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		photoGridParams.setMargins(Utils.scaleWidthPx(26),Utils.scaleWidthPx(10),Utils.scaleWidthPx(26), 0);
		photoGrid = new GridLayout(context);
		// Four columns by three rows give 12 cells, enough for nine photos plus the add tile.
		photoGrid.setColumnCount(4);
		photoGrid.setRowCount(3);
		scrollContainer.addView(photoGrid, photoGridParams);
		addPhotoContainer = new FrameLayout(context);
		addPhotoContainer.setBackgroundColor(Color.WHITE);
		GridLayout.LayoutParams addPhotoFlParams = new GridLayout.LayoutParams();
		addPhotoContainer.setLayoutParams(addPhotoFlParams);
		// The add tile is the grid's first child and, since photos are always inserted before it,
		// it stays the last child.
		photoGrid.addView(addPhotoContainer);
		addPhotoIcon = new ImageView(context);
		addPhotoIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams bundleParams2 = new FrameLayout.LayoutParams(Utils.scaleWidthPx(156), Utils.scaleWidthPx(156));
		addPhotoIcon.setImageResource(R.drawable.create_post_page_add_photo_icon);
		addPhotoContainer.addView(addPhotoIcon, bundleParams2);
		LinearLayout.LayoutParams bottomPanelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomPanel = new LinearLayout(context);
		bottomPanel.setOrientation(LinearLayout.VERTICAL);
		// Hidden until the body gains focus or the emoji button is used.
		bottomPanel.setVisibility(GONE);
		scrollContainer.addView(bottomPanel, bottomPanelParams);
		LinearLayout.LayoutParams emojiBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		emojiBar = new FrameLayout(context);
		emojiBar.setBackgroundColor(0xffcdcdcd);
		bottomPanel.addView(emojiBar, emojiBarLayoutParams);
		FrameLayout.LayoutParams emojiBtnLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		emojiBtnLayoutParams.gravity = Gravity.LEFT;
		emojiBtnLayoutParams.leftMargin = Utils.scaleWidthPx(10);
		emojiButton = new Button(context);
		emojiButton.setText("表情");
		emojiButton.setOnClickListener(clickListener);
		emojiBar.addView(emojiButton, emojiBtnLayoutParams);
		LinearLayout.LayoutParams emojiPageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		emojiPage = new EmojiPage(context);
		emojiPage.setVisibility(View.GONE);
		bottomPanel.addView(emojiPage, emojiPageLayoutParams);
		this.addView(scrollContainer);
	}

	/**
	 * Enables publishing when the title is non-empty and there is body text or at least one photo,
	 * and sets the button colour to match.
	 */
	private void updatePublishState()
	{
		// Subtracts the add tile; with one photo the grid has 2 children, so the count is 1. The
		// null guard gives 0 when the grid has not been built yet.
		int photoCount = photoGrid != null ? photoGrid.getChildCount() - 1 : 0;
		// Untrimmed text is tested here, while the publish click trims title and body and checks
		// them again.
		if (!TextUtils.isEmpty(titleEdit.getText()) && (!TextUtils.isEmpty(contentEdit.getText().toString()) || photoCount > 0))
		{
			publishButton.setTextColor(0xff96a8d0);
			canPublish = true;
		}
		else
		{
			publishButton.setTextColor(0x3396A8D0);
			canPublish = false;
		}
	}

	private void bindListeners(Context context)
	{
		addPhotoContainer.setOnClickListener(clickListener);
		publishButton.setOnClickListener(clickListener);
		emojiPage.setOnItemChooseListener(new EmojiPage.OnItemChooseListener()
		{
			@Override
			public void onEmojiChoose(EmojiInfo emoji)
			{
				// The emoji text is appended at the end of the body and the whole body is parsed
				// again into a spanned string that then replaces the text.
				SmileyParser smileyParser = new SmileyParser(getContext());
				CharSequence oldText = contentEdit.getText();
				String str = oldText + emoji.text;
				CharSequence spanned = smileyParser.parse(str);
				contentEdit.setText(spanned);
				contentEdit.requestFocus();
			}

			@Override
			public void onDelete()
			{
				// The delete entry takes one character off, as the delete key does.
				contentEdit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
			}

			public void onPanelClose()
			{
				emojiPage.setVisibility(View.GONE);
				contentEdit.requestFocus();
			}
		});
		titleEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Trimmed length is compared, and since the filter stops input at 30 characters
				// this fires when the limit is hit.
				if(s.toString().trim().length() >= 30){
					DialogUtils.showTips(getContext(), "标题不可以超过30个字!", 0, 0);
				}
				updatePublishState();
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		contentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				updatePublishState();
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		contentEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// While the body is focused the emoji bar is shown; losing focus hides both the
				// bar and the emoji page.
				if (!keyboardVisible)
				{
					return;
				}
				if (contentEdit.isFocused())
				{
					bottomPanel.setVisibility(View.VISIBLE);
				}
				else
				{
					emojiPage.setVisibility(View.GONE);
					bottomPanel.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Shared by the emoji button, the add tile and the publish button; each branch checks which
	 * view was clicked.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (v == emojiButton)
			{
				// Hiding the keyboard makes the layout listener see a closed keyboard, and with
				// emojiVisible set it then shows the emoji page.
				Utils.hideKeyboard((Activity) getContext());
				emojiVisible = true;
			}

			if (v == addPhotoContainer)
			{
				Utils.hideKeyboard((Activity) getContext());
				final BottomPopuWindow popup = new BottomPopuWindow(getContext());
				popup.addButton("拍照", false, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						popup.dismiss();
						// Opens the camera directly when permission is held, otherwise asks first
						// and opens it only on grant; a denial does nothing.
						if (PermissionUtil.from((Activity) CommunityLayout.appContext).isGranted(Manifest.permission.CAMERA))
						{
							openCamera();
						}
						else
						{
							CommunityLayout.instance.requestPermissions(getContext(), new String[]{Manifest.permission.CAMERA.toString()}, new OnPermissionResult() {
								@Override
								public void onGranted()
								{
									openCamera();
								}

								@Override
								public void onDenied()
								{
								}
							});
						}
					}
				});

				popup.addButton("从手机相册选择", false, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						popup.dismiss();
						openAlbum();
					}
				});
				popup.show(ReleaseTopic2.this);
			}
			else if (v == publishButton)
			{
				// Clicks while the button is dimmed are ignored.
				if (!canPublish)
				{
					return;
				}
				String title = titleEdit.getText().toString().trim();
				String content = contentEdit.getText().toString().trim();
				// Photo items occupy grid positions 0 to count-1, ahead of the add tile.
				final int photoCount = photoGrid.getChildCount() - 1;
				final AliyunUploadManager.MultiUploadData uploadData = new AliyunUploadManager.MultiUploadData();
				uploadData.photos = new ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo>();
				for (int i=0;i<photoCount;i++){
					View child = photoGrid.getChildAt(i);
					if (child != null && child instanceof PhotoItem){
						PageDataInfo.AliyunUploadPhotoResultInfo info = new PageDataInfo.AliyunUploadPhotoResultInfo();
						// Each entry pairs a photo's source path with its cache key.
						info.photoUrl = ((PhotoItem) child).sourcePath;
						info.response = ((PhotoItem) child).cacheKey;
						uploadData.photos.add(info);
					}
				}
				if (TextUtils.isEmpty(title))
				{
					DialogUtils.showTips(getContext(), "请填写标题", 0, 0);
					return;
				}
				if(title.length()>30){
					DialogUtils.showTips(getContext(), "标题不可以超过30个字!", 0, 0);
					return;
				}
				// No body and no photo ends the publish without a message.
				if (TextUtils.isEmpty(content) && photoCount <= 0)
				{
					return;
				}
				Utils.hideKeyboard((Activity) getContext());
				// Set before leaving so onStop does not write the content back as a draft.
				publishing = true;
				// The stored draft for the circle is deleted before the page is closed.
				discardDraft();
				{
					String currentTime = System.currentTimeMillis() + "";
					String tagDraftsIdString = currentTime + Math.random();
					CommunityLayout.instance.hidePopup(ReleaseTopic2.this);
				}
			}
		}
	};

	public void setCircleId(int circleId)
	{
		this.circleId = circleId;
	}

	/**
	 * @param evaluate 帖子内容
	 */
	public void setPostParams(int postType, boolean isTagTitle, String topicTitle, String evaluate, final String[] photos)
	{
		circleId = postType;
		final String title = topicTitle;
		final String content = evaluate;
		titleEdit.setText(title);
		contentEdit.setText(content);
		if(isTagTitle == false){//不可编辑标题
			titleView.setText("编辑帖子");
		}else{//可编辑标题
			titleView.setText(R.string.circle_establish_topic);
		}
		if (photos != null)
		{
			int count = photos.length;
			for (int i = 0; i < count; i++)
			{
				// Each photo is inserted before the add tile, with its path used as both source
				// and cache key; the photo count is not capped here.
				PhotoItem photoItem = new PhotoItem(getContext());
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				addPhotoContainer.setLayoutParams(params);
				int index = photoGrid.getChildCount() - 1;
				photoItem.setLocalData(photos[i],i,photos[i]);
				photoGrid.addView(photoItem, index);
			}
			updatePublishState();
			// Same add-tile rule as refreshAddButton: hidden above nine photos, otherwise shown
			// with the icon for an empty or non-empty grid.
			int childCount = photoGrid.getChildCount();
			if (childCount > maxPhotos)
			{
				addPhotoContainer.setVisibility(View.GONE);
			}
			else
			{
				addPhotoContainer.setVisibility(View.VISIBLE);
				if (photoGrid.getChildCount() > 1)
				{
					addPhotoIcon.setImageResource(R.drawable.create_post_page_added_photo_icon);
				}
				else
				{
					addPhotoIcon.setImageResource(R.drawable.create_post_page_add_photo_icon);
				}
			}
		}
	}

	@Override
	public Object callMethod(String method, Object... args)
	{
		return super.callMethod(method, args);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		// Handles only the camera request; everything else goes to the parent.
		if (requestCode == REQUEST_CAPTURE)
		{
			File file = new File(imagePath);
			// The file is scanned into the media store even if the capture was cancelled.
			Utils.scanMediaFile(getContext(), imagePath);
			if (resultCode == Activity.RESULT_OK && file.exists())
			{
				String keyPath = normalizePath(imagePath);
				// NO_INDEX makes the new item take its grid position as its index.
				addPhotoItem(imagePath,NO_INDEX,keyPath);
				refreshAddButton();
				// true marks the result as handled so the parent is not asked.
				return true;
			}
		}
		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	private String[] copyPaths(String[] photos)
	{
		// Copies element by element, so the key array is a separate array holding the same
		// strings.
		String[] paths = new String[photos.length];
		for (int i = 0; i < photos.length; i++)
		{
			paths[i] = photos[i];
		}
		return paths;
	}

	// The cache key of a photo is its path unchanged
	private String normalizePath(String imagePath)
	{
		new String();
		return imagePath;
	}

	/**
	 * @param number      需要添加的图片数目
	 * @param paths       图片本地路径
	 * @param keyPaths    对应图片的key
	 */
	private void addPhotos(int number, String[] paths, String[] keyPaths)
	{
		for (int i = 0; i < number; i++)
		{
			// A load cancelled through loadingPhotos clears what was added, re-arms the flag for
			// the next load and skips the add-tile refresh.
			if(loadingPhotos == false){
				clearPhotos();
				loadingPhotos =true;
				return;
			}
			addPhotoItem(paths[i],i,keyPaths[i]);
		}
		refreshAddButton();
	}

	/**
	 * Inserts one photo item just before the add tile; with 2 photos the grid has 3 children, so
	 * the new item goes to position 2.
	 */
	private void addPhotoItem(String sourcePath,int index,String cacheKey)
	{
		PhotoItem photoItem = new PhotoItem(getContext());
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		addPhotoContainer.setLayoutParams(params);
		int photoIndex = photoGrid.getChildCount() - 1;
		if (index == NO_INDEX)
		{
			photoItem.setLocalData(sourcePath, photoIndex,cacheKey);
		}
		else
		{
			photoItem.setLocalData(sourcePath,index,cacheKey);
		}
		photoGrid.addView(photoItem, photoIndex);
	}

	/**
	 * Shows or hides the add tile by photo count, picks its icon, then refreshes the publish
	 * state.
	 */
	private void refreshAddButton()
	{
		int childCount = photoGrid.getChildCount();
		// More than maxPhotos children means nine photos plus the tile, so no more can be added.
		if (childCount > maxPhotos)
		{
			addPhotoContainer.setVisibility(View.GONE);
		}
		else
		{
			addPhotoContainer.setVisibility(View.VISIBLE);
			// More than one child means at least one photo beside the tile, which selects the
			// second icon.
			if (photoGrid.getChildCount() > 1)
			{
				addPhotoIcon.setImageResource(R.drawable.create_post_page_added_photo_icon);
			}
			else
			{
				addPhotoIcon.setImageResource(R.drawable.create_post_page_add_photo_icon);
			}
		}
		updatePublishState();
	}

	/**
	 * 打开浏览相册页面
	 */
	private void openAlbum()
	{
		final ArrayList<String> photos = new ArrayList<>();
		// The current photos' cache keys are passed to the picker, which is limited to maxPhotos
		// choices.
		int childCount = photoGrid.getChildCount() - 1;
		for (int i = 0; i < childCount; i++)
		{
			View child = photoGrid.getChildAt(i);
			if (child != null && child instanceof PhotoItem)
			{
				photos.add(((PhotoItem) child).cacheKey);
			}
		}
		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
		picker.setChooseMaxNumber(maxPhotos);
		picker.setQuitWithoutDialog(true);
		picker.setBackIcon(true);
		picker.setMode(1, false);
		picker.setDoBackListener(photos, true, null);
		picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener()
		{
			@Override
			public void onCancelClick(View v)
			{

			}
		});
		picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener()
		{
			@Override
			public void onImagesChosen(String[] imagepaths)
			{
				CommunityLayout.instance.hidePopup(picker);
				if (imagepaths == null || imagepaths.length == 0)
				{
					DialogUtils.showTips(getContext(), "选图异常！", 0, 0);
					return;
				}
				// Only the first chosen file is checked for existence and a non-zero size.
				File f1 = new File(imagepaths[0]);
				if (f1.exists() && f1.length() != 0)
				{
				}
				else
				{
					DialogUtils.showTips(getContext(), "无法加载此图！", 0, 0);
					return;
				}
				// The picker's result replaces the grid: existing photos are cleared and all
				// chosen paths are added again.
				clearPhotos();
				int width = imagepaths.length;
				loadingPhotos = true;
				addPhotos(width,imagepaths, copyPaths(imagepaths));
			}
		});
		CommunityLayout.instance.showPopupAnimated(picker, true);
	}

	/**
	 * 打开照相功能
	 */
	private void openCamera()
	{
		// Creates the camera cache folder when missing and names the file by the current time to
		// the second.
		File imageFile = new File(Utils.getExternalStoragePath() + Constant.cameraImageCacheDir);
		if (!imageFile.exists())
		{
			imageFile.mkdirs();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String fileName = sdf.format(new Date());
		imagePath = imageFile + File.separator + fileName + ".jpg";
		File file = new File(imagePath);
		// A shot taken within the same second reuses the name, so any existing file is deleted
		// first.
		if (file.exists())
		{
			file.delete();
		}
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		// The camera writes its image straight to imagePath via EXTRA_OUTPUT.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		((Activity) getContext()).startActivityForResult(intent, REQUEST_CAPTURE);
	}

	/**
	 * Handles the header back button: an empty form leaves at once, anything else asks whether to
	 * save a draft.
	 */
	private void handleBackClick()
	{
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		int photoCount = photoGrid.getChildCount() - 1;
		// Handle backclick
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && photoCount <= 0)
		{
			discardDraft();
			// These flags are set before navigating so that onBack, if it runs next, passes
			// straight through without a prompt or a save.
			exiting = true;
			shouldSaveDraft = false;
			draftDecided = !draftDecided;
			CommunityLayout.instance.onBack();
		} else {
			showSaveDraftDialog(getContext(),"","是否保存草稿",new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					saveDraftAndExit();
				}
			});
		}
	}

	/**
	 * Handles system back: leaves when a draft decision was already made or the form is empty,
	 * otherwise shows the save prompt and consumes the event.
	 */
	@Override
	public boolean onBack()
	{
		Log.i("drafttag","onBack()");
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		int photoCount = photoGrid.getChildCount() - 1;
		// Handle backclick
		Utils.hideKeyboard((Activity) getContext());
		boolean handled;
		// Trimmed title and body are checked, so whitespace-only text counts as empty.
		if (draftDecided || (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && photoCount <= 0))
		{
			// The draft is deleted here only when no exit path has already run.
			if (!exiting)
			{
				exiting = false;
				discardDraft();
			}
			shouldSaveDraft = false;
			handled=super.onBack();
		}
		else
		{
			showSaveDraftDialog(getContext(),"","是否保存草稿",new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					saveDraftAndExit();
				}
			});
			// Returning true keeps the page open until the dialog's buttons decide.
			handled = true;
		}
		return handled;
	}
	/**
	 * Snapshots the form on the main thread, writes it on a background thread, then returns to the
	 * main thread to mark the exit and go back.
	 */
	private void saveDraftAndExit(){
        final CircleInfo.DraftsInfo draft = getPerserveInfo();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                setPerserveInfo(draft);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
						// The flags are set only after the write finishes, so onBack and onStop
						// neither prompt nor save again.
						exiting = true;
						shouldSaveDraft = false;
						draftDecided = !draftDecided;
                        CommunityLayout.instance.onBack();
                    }
                });
            }
        });
        thread.start();
	}
	/**
	 * The confirm button runs the given listener; the cancel button deletes the draft and leaves
	 * without saving.
	 */
	private void showSaveDraftDialog(Context context, String title, String message, OnClickListener leftListener)
	{
		final CustomAlertDialog dialog = new CustomAlertDialog(context, null);
		dialog.setBoldMessage(false);
		dialog.setConfirmMode(true);
		dialog.setMessage(title, message);
		dialog.setEnsureButton("是", leftListener);
		dialog.setCancelButton("否", new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				discardDraft();
				exiting = true;
				shouldSaveDraft = false;
				draftDecided = !draftDecided;
				CommunityLayout.instance.onBack();
			}
		});
		dialog.show();
	}

	@Override
	public void onStop()
	{
		Log.i("drafttag","onStop");
		// Saves the form as a draft whenever the page stops, unless an exit path already decided
		// or a publish is under way.
		if(shouldSaveDraft == true&& publishing==false){
			publishing = false;
			// The snapshot is read on the calling thread because the views must not be touched
			// from the worker thread.
			final CircleInfo.DraftsInfo draft = getPerserveInfo();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					setPerserveInfo(draft);
				}
			});
			thread.start();
		}
		super.onStop();
	}

	@Override
	public void onClose()
	{
		if (refreshListener != null)
		{
			Event.removeListener(refreshListener);
		}
		// Drops queued main-thread callbacks such as the draft restore, so none of them runs after
		// the page is closed.
		mainHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}

	/**
	 * Builds a draft from the trimmed title and body, the photos' cache keys joined by ";", the
	 * circle id, the user id and the known row id.
	 */
	private CircleInfo.DraftsInfo getPerserveInfo(){
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		int photoCount = photoGrid.getChildCount() - 1;
		String cacheimg = "";
		if (photoCount>0)
		{
			for(int i=0;i<photoCount;i++){
				View child = photoGrid.getChildAt(i);
				if (child != null && child instanceof PhotoItem)
				{
					cacheimg = cacheimg + ((PhotoItem) child).cacheKey + ";";
				}
			}
			// Removes the trailing separator; keys a and b give "a;b;" and then "a;b".
			if (cacheimg.endsWith(";"))
			{
				cacheimg = cacheimg.substring(0, cacheimg.length() - 1);
			}
		}
		String currentTime = System.currentTimeMillis() + "";
		// The tag id is the current time in milliseconds followed by a random fraction.
		String tagDraftsIdString = currentTime + Math.random();
		Log.i("drafttag","cacheimg"+cacheimg);
		CircleInfo.DraftsInfo draft = new CircleInfo.DraftsInfo();
		draft.cachePaths = cacheimg;
		draft.circleId = ""+circleId;
		draft.userId = Configure.getUid();
		draft.content = content;
		draft.title =title;
		draft.id = tagDraftsId;
		draft.tagId = tagDraftsIdString;
		return draft;
	}

	/**
	 * Runs on a background thread: updates the known row, or adopts the id of an existing draft
	 * for the circle and updates it, or else inserts a new one.
	 */
	private void setPerserveInfo(final CircleInfo.DraftsInfo draft)
	{
		if (tagDraftsId != -1)
		{
			Log.i("drafttag","update");
			DraftsDatabaseHelper.updateDraft(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
		}
		else
		{
			ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByCircle(DraftsDatabaseHelper.DEFAULT_DB_DIR, "" + circleId);
			if (drafts != null && drafts.size() > 0)
			{
				Log.i("drafttag","queryData");
				tagDraftsId = drafts.get(0).id;
				draft.id = tagDraftsId;
				DraftsDatabaseHelper.updateDraft(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
			}
			else
			{
				Log.i("drafttag","add");
				DraftsDatabaseHelper.insertDraft(DraftsDatabaseHelper.DEFAULT_DB_DIR, draft);
			}
		}
	}

	/**
	 * Deletes every stored draft for the circle on a background thread; without a known id it
	 * queries first and deletes only when some exist.
	 */
	private void discardDraft()
	{
		if (tagDraftsId != -1)
		{
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					DraftsDatabaseHelper.deleteDraftsByCircle("" + circleId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
				}
			});
			thread.start();
		}
		else
		{
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByCircle(DraftsDatabaseHelper.DEFAULT_DB_DIR, "" + circleId);
					if (drafts != null && drafts.size() > 0)
					{
						DraftsDatabaseHelper.deleteDraftsByCircle("" + circleId, DraftsDatabaseHelper.DEFAULT_DB_DIR);
					}
				}
			});
			thread.start();
		}
	}

	private Event.OnEventListener refreshListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId id, Object[] params)
		{
			// params[0] is a grid child index, which matches the index the image browser was
			// opened with because photos come before the add tile.
			if (id == EventId.REFRESH_RELEASE_TOPIC && params.length > 0)
			{
				int index = (int) params[0];
				View view = photoGrid.getChildAt(index);
				if (view != null && view instanceof PhotoItem)
				{
					((PhotoItem) view).removeFromGrid(true);
				}
			}
		}
	};

	/**
	 * One thumbnail cell in the grid, holding the source path and cache key that drafts, the
	 * picker and the browser use.
	 */
	private class PhotoItem extends FrameLayout
	{
		private ImageView photoView;
		private ImageView closeBtn;
		private String sourcePath;//下载到本地的路径
		private String cacheKey;//本地缓存的key，唯一标识
		private String remoteUrl;//远程的url

		public PhotoItem(Context context, AttributeSet attrs, int defStyleAttr)
		{
			super(context, attrs, defStyleAttr);
			initViews(context);
		}

		public PhotoItem(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initViews(context);
		}

		public PhotoItem(Context context)
		{
			super(context);
			initViews(context);
		}

		public void initViews(Context context)
		{
			FrameLayout.LayoutParams photoFlParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			FrameLayout photoFl = new FrameLayout(context);
			// Right and bottom padding leave a gap between cells in the grid.
			photoFl.setPadding(0, 0, Utils.scaleWidthPx(12),Utils.scaleWidthPx(12));
			photoFl.setLayoutParams(photoFlParams);
			addView(photoFl);
			photoView = new ImageView(context);
			photoView.setBackgroundColor(Color.GRAY);
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(Utils.scaleWidthPx(156), Utils.scaleWidthPx(156));
			photoParams.gravity = Gravity.CENTER;
			photoView.setLayoutParams(photoParams);
			photoFl.addView(photoView);
			closeBtn = new ImageView(context);
			closeBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Removes this cell and updates the add tile by the same rule as
					// refreshAddButton, but leaves the publish state unchanged.
					photoGrid.removeView(PhotoItem.this);
					int childCount = photoGrid.getChildCount();
					if (childCount > maxPhotos)
					{
						addPhotoContainer.setVisibility(View.GONE);
					}
					else
					{
						addPhotoContainer.setVisibility(View.VISIBLE);
						if (photoGrid.getChildCount() > 1)
						{
							addPhotoIcon.setImageResource(R.drawable.create_post_page_added_photo_icon);
						}
						else
						{
							addPhotoIcon.setImageResource(R.drawable.create_post_page_add_photo_icon);
						}
					}
				}
			});
			// Starts hidden and is never shown in this class.
			closeBtn.setVisibility(GONE);
			closeBtn.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
			FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			closeParams.gravity = Gravity.TOP|Gravity.RIGHT;
			closeBtn.setLayoutParams(closeParams);
			photoFl.addView(closeBtn);

		}

		/**
		 * Removes this cell, updates the add tile, and refreshes the publish state only when
		 * update is true.
		 */
		public void removeFromGrid(boolean update)
		{
			photoGrid.removeView(this);
			int childCount = photoGrid.getChildCount();
			if (childCount > maxPhotos)
			{
				addPhotoContainer.setVisibility(View.GONE);
			}
			else
			{
				addPhotoContainer.setVisibility(View.VISIBLE);
				if (photoGrid.getChildCount() > 1)
				{
					addPhotoIcon.setImageResource(R.drawable.create_post_page_added_photo_icon);
				}
				else
				{
					addPhotoIcon.setImageResource(R.drawable.create_post_page_add_photo_icon);
				}
			}
			if (update)
			{
				updatePublishState();
			}
		}

		/**
		 * @param path     本机路径
		 * @param index
		 * @param cacheKey
		 */
		public void setLocalData(String path,int index, String cacheKey)
		{
			sourcePath = path;
			this.cacheKey = cacheKey;
			// The file is decoded at a sampled size near 200 scaled px instead of full resolution.
			photoView.setImageBitmap(Utils.decodeSampledBitmap(sourcePath,Utils.scaleWidthPx(200)));
			photoView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Utils.hideKeyboard((Activity) getContext());
					ImageBrowserNoTitle browser = new ImageBrowserNoTitle(getContext());
					final ArrayList<String> photoPaths = new ArrayList<>();
					int clickIndex = 0;
					browser.setDownloadDir(Utils.getExternalStoragePath() + Constant.localPageImageCacheDir);
					int childCount = photoGrid.getChildCount();
					// Lists every photo's source path in grid order and records this cell's grid
					// position as the start index for the browser.
					for (int i = 0; i < childCount; i++)
					{
						View child = photoGrid.getChildAt(i);
						if (child != null && child instanceof PhotoItem)
						{
							photoPaths.add(((PhotoItem) child).sourcePath);
						}
						if (child == PhotoItem.this)
						{
							clickIndex=i;
						}
					}
					String[] paths = new String[photoPaths.size()];
					for (int i=0;i<paths.length;i++){
						paths[i] = photoPaths.get(i);
					}
					browser.setImages(paths,clickIndex);
					browser.setDialogText("确认要删除这张照片");
					CommunityLayout.instance.showPopup(browser);
				}
			});
		}

		public void loadRemoteThumb(String url)
		{
			remoteUrl = url;
			// Loads a remote thumbnail at 130 scaled px and shows the bitmap when the loader
			// reports it loaded; progress updates are ignored.
			imageLoader.load(url, Utils.scaleWidthPx(130), new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int progress, int total)
				{

				}

				@Override
				public void onLoaded(String url, String filepath, Bitmap srcPic)
				{
					photoView.setImageBitmap(srcPic);
				}
			});
		}
	}
}

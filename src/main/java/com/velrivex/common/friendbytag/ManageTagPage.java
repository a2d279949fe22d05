package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.UserTag;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every constructor stores the context and then calls initViews, so each way of creating the page
 * builds the same view tree.
 */
public class ManageTagPage extends BasePage
{
	LinearLayout rootView;
	LinearLayout levelOneTagList;
	LinearLayout levelTwoTagList;
	LayoutInflater inflater;
	ImageView backButton;
	TextView titleText;
	LinearLayout toGexingLayout;
	ListView tagListView;
	ScrollView leftScroll;
	RelativeLayout titleBar;
	TextView toGexingText;
	ImageView toGexingImage;

	Context context;
	private List<PageDataInfo.UserTag> levelOneTags = new ArrayList<PageDataInfo.UserTag>();
	/**
	 * Level-two tags shown in the right list. It is rebuilt whenever a category is chosen, and the
	 * adapter reads it directly by row position.
	 */
	private List<PageDataInfo.UserTag> currentTags = new ArrayList<PageDataInfo.UserTag>();
	/**
	 * Runs parallel to currentTags with one entry per row. An entry is true while an add or remove
	 * request for that row is in flight, so a second tap on the same row is ignored until the
	 * worker posts it back to false.
	 */
	private ArrayList<Boolean> checkedFlags = new ArrayList<Boolean>();

	/**
	 * Tags the user already has. isTagAdded searches this list to decide each row's button state.
	 * GetTag assigns the caller's own list here rather than a copy, so adds and removes also
	 * change that list.
	 */
	private List<PageDataInfo.UserTag> addedTags;
	/**
	 * Kept in step with addedTags on every add and remove. This is the list sent with
	 * REFRESH_AFTER_EDIT_TAG when the page closes.
	 */
	private List<PageDataInfo.UserTag> selectedTags = new ArrayList<PageDataInfo.UserTag>();
	private PageDataInfo.TagList tagList;

	MyTagAdapter tagAdapter;
	private	ListViewImgLoader imageLoader = new ListViewImgLoader();

	/**
	 * currentPosition is the index of the highlighted level-one view. It starts at 0 to match the
	 * first view, which populateLevelOneTags highlights.
	 */
	int previousPosition;
	int currentPosition = 0;
	int selectedPosition = 0;
	/**
	 * Row last tapped in the right list. TAG_ADD_DEL events act on currentTags at this index, so
	 * they need a row to have been tapped first, because the value starts at -1.
	 */
	int selectedItem = -1;

	/**
	 * Set by any successful add or remove. onClose dispatches the selection only when this is
	 * true.
	 */
	boolean dataChanged = false;

	View divider;
	final int typeIam = 2;
	final int typeLike = 1;
	int pageType = typeIam;

	boolean flagW = false;
	/**
	 * True when the chosen category has customFlag "yes", or was appended through
	 * REFRESH_MANAGE_TAG. It decides which ReqData calls the add and remove paths make, and
	 * whether added tags go to the front of the lists.
	 */
	boolean isLevelTwoSelected = false;
	/**
	 * Cleared first in onClose, so refresh messages and events that arrive late no longer touch
	 * the views.
	 */
	boolean isActive = true;
	private String userId = Configure.getUid();
	ProgressDialog loadingDialog;
	ProgressDialog waitDialog;
	
	@Override
	public boolean onBack()
	{
		return super.onBack();
	}

	public ManageTagPage(Context context) 
	{
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews()
	{
		inflater = LayoutInflater.from(this.context);
		// The layout is inflated with no parent, so its root layout params are not applied; the
		// MATCH_PARENT params below supply them when the view is added.
		rootView = (LinearLayout)inflater.inflate(R.layout.manege_tag, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootView, lp);
		setTag(true);
		backButton 		= (ImageView)rootView.findViewById(R.id.back);
		titleText 		= (TextView)rootView.findViewById(R.id.pageTitle);
		toGexingLayout 	= (LinearLayout)rootView.findViewById(R.id.to_gexing);
		titleBar		= (RelativeLayout) rootView.findViewById(R.id.titleBar);
		toGexingText	= (TextView) rootView.findViewById(R.id.to_gexing_text);
		toGexingImage	= (ImageView) rootView.findViewById(R.id.to_gexing_img);
		// The wait dialog cannot be cancelled, so it blocks the page during each add or remove
		// request until a Handler dismisses it.
		waitDialog		=new ProgressDialog(this.context);
		waitDialog.setMessage("请稍后...");
		waitDialog.setCancelable(false);
		// Must run after the title views are found, because loadPids sets listeners and text on
		// backButton, titleText and toGexingLayout.
		loadPids(this.context);
		applyTheme();
	}
	private void applyTheme(){
		// A skin color of 0 leaves the layout's own text color unchanged.
		if(Utils.getSkinColor() != 0){
			toGexingText.setTextColor(Utils.getSkinColor());	
		}

		Utils.applySkinColor(getContext(), backButton);
		Utils.applySkinColor(getContext(), toGexingImage);

		CommunityLayout.skinPackageManager.applyDrawable(toGexingImage, R.drawable.circle_page_create_icon);
		// Runs after the skin colors, so a custom title bar's colors override them on the title,
		// the text and both icons.
		if (Utils.isCustomTitleBar()) {
			titleBar.setBackgroundColor(Utils.getTitleBarColor());
			titleText.setTextColor(Utils.getTitleBarTextColor());
			toGexingText.setTextColor(Utils.getTitleBarTextColor());

			Utils.applyTitleBarIconColor(getContext(), backButton);
			Utils.applyTitleBarIconColor(getContext(), toGexingImage);
		}
	}
	/**
	 * Must run before the first refresh, because populateLevelOneTags reads tagList's custom tag
	 * lists. The pageType used here is the argument, not the field. If the tag list for that type
	 * is null or empty, addedTags and selectedTags are left as they were.
	 */
	public void GetTag(PageDataInfo.TagList lst, int pageType) {
		this.tagList = lst;
		ArrayList<PageDataInfo.UserTag>  mTags;
		if (pageType == typeIam) {
			 mTags=(ArrayList<PageDataInfo.UserTag>) lst.iamTags;
		}else{
			 mTags=(ArrayList<PageDataInfo.UserTag>) lst.likeTags;
		}
		if(mTags != null && mTags.size() > 0 ){
			this.addedTags = mTags;
			this.selectedTags.clear();
			for(PageDataInfo.UserTag  tag:  this.addedTags){
				this.selectedTags.add(tag);
			}
		}
	}

	/**
	 * Matches by exact name, not by tagId. Returns false when addedTags is null or empty.
	 */
	protected boolean isTagAdded(String name) {
		boolean flag = false;
		if(this.addedTags != null && addedTags.size() > 0){
			for(int i=0; i<addedTags.size(); i++){
				if (addedTags.get(i).name.equals(name)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	/**
	 * Java runs field initializers right after super(...) and before the constructor body, so this
	 * listener already exists when loadPids registers it.
	 */
	private EventListener eventListener = new EventListener();

	private Handler refreshHandler;
	
	public ManageTagPage(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public ManageTagPage(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Decoded once for the whole page and shown in every row until that row's icon loads. onClose
	 * recycles it.
	 */
	private	Bitmap      	defaultAvatar   =	BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);

	void loadPids(Context context)
	{
		levelOneTagList = (LinearLayout) rootView.findViewById(R.id.level_one_taglist);
		levelTwoTagList = (LinearLayout) rootView.findViewById(R.id.level_two_taglist);
		tagListView = (ListView) rootView.findViewById(R.id.taglistview);
		leftScroll = (ScrollView) rootView.findViewById(R.id.left_scroll);
		tagAdapter = new MyTagAdapter();
		divider = rootView.findViewById(R.id.div);
		// The image loader gets a 1 MB memory cache and at most 20 concurrent tasks.
		imageLoader.setMemoryCacheSize(1024 * 1024);
		imageLoader.setMaxTaskCount(20);
		Event.addListener(eventListener);

		// Any message triggers a full refresh, and the message contents are ignored.
		// populateLevelOneTags only builds the left column when it is empty, so a later refresh
		// only reattaches the adapter and replays the animation.
		refreshHandler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				if(isActive){
					divider.setVisibility(View.VISIBLE);
					populateLevelOneTags();
					tagListView.setAdapter(tagAdapter);
					animateTagList();
				}
			}
		};

		Mylistener listener = new Mylistener();
		backButton.setOnClickListener(listener);
		if (pageType == typeIam) {
			titleText.setText("管理我是");
		}else if (pageType == typeLike){
			titleText.setText("管理我喜欢");
		}
		toGexingLayout.setOnClickListener(listener);
		// The create-custom entry stays half transparent and disabled until populateLevelOneTags
		// finds that no custom tags exist for the type.
		toGexingLayout.setEnabled(false);
		toGexingLayout.setAlpha(0.5f);
		initListener(context);

		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped row is recorded before the detail page opens, so a later TAG_ADD_DEL
				// event applies to this row.
				selectedItem = position;
				if(position < currentTags.size()){
					ImageView btn = (ImageView)view.findViewById(R.id.sameinteresting);
					IPage page=null;
					page = PageLoader.loadPage(1280053, ManageTagPage.this.context);
					CommunityLayout.main.popupPage(page,true);
					Map<String,String> tagex = new HashMap<String,String>();
					tagex.put("tagid",currentTags.get(position).tagId);
					tagex.put("tagname",currentTags.get(position).name);
					// Passes the row button's current "+" or "-" tag, which the adapter keeps set
					// to the row's added state.
					tagex.put("add_state",btn.getTag().toString());
					page.callMethod("setParams",tagex);
					// Tells the opened page the type and whether the current category is custom,
					// as "yes" or "no".
					page.callMethod("setData", pageType, isLevelTwoSelected ? "yes" : "no");
				}
			}
		});
		// Shown as soon as the page is built. ReqTagListTask.showTags dismisses it whether or not
		// tags arrive.
		loadingDialog = new ProgressDialog(this.context);
		loadingDialog.setMessage("正在努力加载...");
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	/**
	 * Sends the page type to ServiceUtils.getUserTags2 on a new thread; the result is not kept.
	 */
	private void getSignalTag() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject param = new JSONObject();
				try {
					param.put("type", pageType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ServiceUtils.getUserTags2(param);
			}
		}).start();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Updates the title, then starts the load. The argument 0 makes the first category's level-two
	 * tags fill the right list.
	 */
	public void setPageType(int pageType) {
		this.pageType = pageType;
		if (this.pageType == typeIam) {
			titleText.setText("管理我是");
		}else if (this.pageType == typeLike){
			titleText.setText("管理我喜欢");
		}
		new ReqTagListTask(0).execute(new Void[] {});
	}

	public void initListener(Context context){

	}

	/**
	 * 二级标签出现的动画
	 */
	protected void animateTagList() {
		int deltaHeight = levelTwoTagList.getHeight();

		// With false, each animation keeps its own interpolator. The list slides up 100 px over
		// 600 ms while fading from half to full opacity over 800 ms, and with fillAfter false it
		// ends in its normal state.
		AnimationSet animationSet = new AnimationSet(false);
		TranslateAnimation transAnim = new TranslateAnimation(0, 0, 100, 0);
		transAnim.setDuration(1200/2);
		transAnim.setFillAfter(false);
		animationSet.addAnimation(transAnim);
		AlphaAnimation alphaAnim = new AlphaAnimation(.5f, 1f);
		alphaAnim.setDuration(1600/2);
		alphaAnim.setFillAfter(false);
		animationSet.addAnimation(alphaAnim);
		levelTwoTagList.startAnimation(animationSet);
	}

	private void populateLevelOneTags(){
		// Builds the column only when it has no children, so repeated refresh messages never
		// duplicate the categories.
		if(levelOneTagList.getChildCount() <= 0){
			// One animation instance is shared by every category view, so they all slide in from
			// the left together over 800 ms and slow down near the end.
			TranslateAnimation transAnim = new TranslateAnimation(-Utils.toPixel(114), 0, 0, 0);
			transAnim.setDuration(1600/2);
			transAnim.setFillAfter(false);
			transAnim.setInterpolator(new DecelerateInterpolator());
			int count = levelOneTags.size();
			// The create-custom entry is enabled only when the tag list has no custom tags for the
			// current type.
			if(pageType == typeIam){
				if(tagList.iamCustomTags != null && tagList.iamCustomTags.size() > 0){
					toGexingLayout.setAlpha(0.5f);
					toGexingLayout.setEnabled(false);
				}
				else{
					toGexingLayout.setAlpha(1f);
					toGexingLayout.setEnabled(true);
				}
			}
			else{	
				if(tagList.likeCustomTags != null && tagList.likeCustomTags.size() > 0){
					toGexingLayout.setAlpha(0.5f);
					toGexingLayout.setEnabled(false);
				}
				else{
					toGexingLayout.setAlpha(1f);
					toGexingLayout.setEnabled(true);
				}
			}
			for(int i=0; i<count; i++){
				TextView tagName = new TextView(context);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.toPixel(114));
				// The index is stored as the view's tag; the click handler parses it back and uses
				// it as both the category index and the child index.
				tagName.setTag(i);
				tagName.setPadding(5, 5, 5, 5);
				tagName.setText(levelOneTags.get(i).name);
				tagName.setTextColor(Color.BLACK);
				tagName.setGravity(Gravity.CENTER);
				tagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

				// Only the first view starts highlighted, which matches the initial
				// currentPosition of 0.
				if(i == 0){
					tagName.setBackgroundColor(0xFFF5F5F5);
				}
				else{
					tagName.setBackgroundColor(Color.WHITE);
				}
				tagName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						selectedPosition = Integer.parseInt(v.getTag().toString());
						currentTags.clear();
						checkedFlags.clear();
						// Rebuilds the right list from the chosen category and resets every
						// in-flight flag, so flags for the old rows never apply to the new ones.
						for(UserTag tag : levelOneTags.get(selectedPosition).secondTags){
							currentTags.add(tag);
							checkedFlags.add(false);
						}
						if("yes".equals(levelOneTags.get(selectedPosition).customFlag)){
							isLevelTwoSelected = true;
						}
						else{
							isLevelTwoSelected = false;
						}

						tagAdapter.notifyDataSetChanged();
						tagListView.setSelection(0);
						// Removes the old highlight by treating currentPosition as a child index.
						// This holds because each view's tag equals its position in the column.
						previousPosition = currentPosition;
						((TextView) levelOneTagList.getChildAt(previousPosition)).setBackgroundColor(Color.WHITE);
						currentPosition = Integer.parseInt(v.getTag().toString());
						((TextView)v).setBackgroundColor(0xFFF5F5F5);
						// Posted so the scroll runs after layout, when v has its height. Example:
						// with height 100 and position 3, delta is 60 and target is 2*102+60 =
						// 264. At position 0 the target is -42, which is clamped to 0.
						leftScroll.post(new Runnable(){
								@Override
								public void run()
								{
									int delta = (int) (v.getHeight() * 0.6);
									int target = (currentPosition - 1) * (v.getHeight() + 2) + delta;
									if(target <= 0){
										target = 0;
									}
									leftScroll.smoothScrollTo(0, target);
								}  
							});
						
						animateTagList();
					}					
				});
				levelOneTagList.addView(tagName, llp);
				tagName.startAnimation(transAnim);
			}
		}
	}

	@Override
	public void onClose()
	{
		// Marked inactive first, so Handler messages or events that arrive during teardown are
		// ignored.
		isActive = false;
		
		if(defaultAvatar != null){
			defaultAvatar.recycle();
		}
		// Only a successful add or remove sets dataChanged, so closing without edits dispatches
		// nothing.
		if(dataChanged){
			Event.dispatch(EventId.REFRESH_AFTER_EDIT_TAG, selectedTags);
		}
		if(eventListener != null){
			Event.removeListener(eventListener);
		}
		if(refreshHandler != null){
			refreshHandler.removeCallbacksAndMessages(null);
		}
		imageLoader.release();
		// The context is cleared after teardown, so nothing that runs later can use it through
		// this page.
		context = null;
		super.onClose();
	}

	class EventListener implements Event.OnEventListener {
		@Override
		public void onEvent(com.velrivex.framework.EventId eventId,Object[] params) {
			if(isActive){
			if(eventId == EventId.TAG_ADD_DEL){
				// params[0] is parsed as an int. A value of 1 adds the tapped row's tag and any
				// other value removes it, both using selectedItem.
				int type = Integer.parseInt(params[0].toString());
				// A null or empty list is replaced with a fresh one before any change is applied
				// to it.
				if(addedTags == null || addedTags.size() <= 0){
					addedTags = new ArrayList<PageDataInfo.UserTag>();
				}
				if(type == 1){
					// The name check keeps the same tag from being added twice to addedTags and
					// selectedTags.
					if(!isTagAdded(currentTags.get(selectedItem).name)){
						dataChanged = true;
						if(isLevelTwoSelected){
							currentTags.get(selectedItem).customFlag = "yes";
						}
						else{
							currentTags.get(selectedItem).customFlag = "no";
						}
						selectedTags.add(currentTags.get(selectedItem));
						addedTags.add(currentTags.get(selectedItem));
					}
				}
				else{
					if(isTagAdded(currentTags.get(selectedItem).name)){
						dataChanged = true;
						// Removal matches on tagId, although the presence check above matched on
						// name.
						for(int i=0; i< addedTags.size(); i++){
							if(currentTags.get(selectedItem).tagId.equals(addedTags.get(i).tagId)){
								addedTags.remove(addedTags.get(i));
							}
						}
						for(int i=0; i< selectedTags.size(); i++){
							if(currentTags.get(selectedItem).tagId.equals(selectedTags.get(i).tagId)){
								selectedTags.remove(selectedTags.get(i));
							}
						}
					}
				}
				// Redraws the rows so each button reflects the updated addedTags.
				tagAdapter.notifyDataSetChanged();
			}

			// Appends one new category at the bottom of the left column; its click behaves like a
			// custom category.
			if(eventId == EventId.REFRESH_MANAGE_TAG && isActive){
				final PageDataInfo.UserTag userTag = (PageDataInfo.UserTag)params[0];
				TextView tagName = new TextView(context);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.toPixel(114));
				// The tag is the current child count, so it equals the view's index, just as
				// populateLevelOneTags sets it.
				tagName.setTag(levelOneTagList.getChildCount());
				tagName.setPadding(5, 5, 5, 5);
				tagName.setText(userTag.name);
				tagName.setTextColor(Color.BLACK);
				tagName.setGravity(Gravity.CENTER);
				tagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				tagName.setBackgroundColor(Color.WHITE);

				// Once a custom category exists, the create-custom entry is dimmed and disabled.
				toGexingLayout.setAlpha(0.5f);
				toGexingLayout.setEnabled(false);
				tagName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						selectedPosition = Integer.parseInt(v.getTag().toString());
						currentTags.clear();
						checkedFlags.clear();
						// Only the first level-two tag of the appended category is shown, and the
						// category counts as custom.
						currentTags.add(userTag.secondTags.get(0));
						checkedFlags.add(false);
						isLevelTwoSelected = true;
						tagAdapter.notifyDataSetChanged();
						tagListView.setSelection(0);
						previousPosition = currentPosition;
						((TextView) levelOneTagList.getChildAt(previousPosition)).setBackgroundColor(Color.WHITE);
						currentPosition = Integer.parseInt(v.getTag().toString());
						((TextView)v).setBackgroundColor(0xFFF5F5F5);
						leftScroll.post(new Runnable(){
					           @Override
					           public void run()
							   {
									int delta = (int) (v.getHeight() * 0.6);
									int target = (currentPosition - 1) * (v.getHeight() + 2) + delta;
									if(target <= 0){
										target = 0;
									}
									leftScroll.smoothScrollTo(0, target);
								}  
							});

						animateTagList();
					}					
				});
				levelOneTagList.addView(tagName, llp);
			}
		}
		}
	}

	class ViewHolder {
		ImageView picture;
		TextView tagName;
		ImageView sameInterestingIcon;
		ImageView badge;
	}

	class MyTagAdapter extends BaseAdapter{

		@Override
		public int getCount() 
		{
			return currentTags.size();
		}

		@Override
		public Object getItem(int position) {
			return currentTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: the holder is built once per inflated view and read back from the
			// view's tag afterwards.
			if(null == convertView) {
				convertView = inflater.inflate(R.layout.manage_tag_item, null);
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView.findViewById(R.id.mypicture);
				holder.tagName = (TextView) convertView.findViewById(R.id.tagname);
				holder.sameInterestingIcon = (ImageView) convertView.findViewById(R.id.sameinteresting);
				convertView.setTag(holder);
				Log.i("wxf", "convertView="+position+"-holder.avatar-->"+holder.picture.hashCode());
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Records which position this image view now shows; setimagedata's callback compares
			// against it to drop stale images.
			holder.picture.setTag(position);
			holder.picture.setImageBitmap(defaultAvatar);
			setimagedata(currentTags.get(position).tagIcon,holder.picture,position);
			holder.tagName.setText(currentTags.get(position).name);
			// A final copy of the holder, so the Handler inside the click listener can clear the
			// button's color filter.
			final ViewHolder clickedHolder = holder;
			
			holder.sameInterestingIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					boolean flag = false;
					// The permission key depends on both the page type and whether the tap would
					// add ("+") or remove ("-") the tag.
					if (pageType == typeLike) {
						if("+".equals(v.getTag().toString().trim())){
							flag = ViewOnClickAction.checkPermission(R.integer.我的_编辑_我喜欢_编辑_喜欢_页面_添加tag);
						}
						else{
							flag = ViewOnClickAction.checkPermission(R.integer.我的_编辑_我喜欢_编辑_喜欢_页面_取消添加tag);
						}
					}else {
						if("+".equals(v.getTag().toString().trim())){
							flag = ViewOnClickAction.checkPermission(R.integer.我的_编辑_我是_编辑_我是_页面_添加tag);
						}
						else{
							flag = ViewOnClickAction.checkPermission(R.integer.我的_编辑_我是_编辑_我是_页面_取消添加tag);
						}
					}
					 if (flag) {
						// Created inside the click, so it runs on the UI thread. Message 291 turns
						// the button into the added "-" state, and message 564 turns it back into
						// the "+" state with the type's icon.
						final Handler handler = new Handler(){
							@Override
							public void handleMessage(Message msg)
							{
								if(msg.what == 291){
									if (waitDialog!=null) {
										waitDialog.dismiss();
									}
									v.setTag("-");
									clickedHolder.sameInterestingIcon.clearColorFilter();
									((ImageView)v).setImageResource(R.drawable.added_tag_icon);
								}
								else if(msg.what == 564){
									if (waitDialog!=null) {
										waitDialog.dismiss();
									}
									v.setTag("+");
									Utils.applySkinColor(getContext(), (ImageView)v);
									if (pageType == typeIam) {
										((ImageView)v).setImageResource(R.drawable.add_tag_pink_icon);
									}else {
										((ImageView)v).setImageResource(R.drawable.add_tag_icon);
									}
								}
							}
						};

						// A tap while this row's request is still in flight is only logged.
						if(checkedFlags.get(position)){
							Log.i("wxf",""+checkedFlags.get(position));
						}
						else{
							checkedFlags.set(position, true);
							waitDialog.show();
							new Thread(new Runnable(){
								@Override
								public void run()
								{
									if(addedTags == null || addedTags.size() <= 0){
										addedTags = new ArrayList<PageDataInfo.UserTag>();
									}
									// A "+" button means the tag is not added yet, so this branch
									// adds it.
									if("+".equals(v.getTag().toString().trim())){
										boolean reqFlag = false;
										// A custom category calls ReqData.deleteTag, and a normal
										// one calls ReqData.updateUserTag with the user id; both
										// return success as a boolean.
										if(isLevelTwoSelected){
											reqFlag = ReqData.deleteTag(currentTags.get(position).tagId,String.valueOf(pageType));
										}
										else{
											reqFlag = ReqData.updateUserTag(userId,currentTags.get(position).tagId, String.valueOf(pageType));
										}

										if(reqFlag){
											dataChanged = true;
											if(isLevelTwoSelected){
												currentTags.get(position).customFlag = "yes";
												// Tags from a custom category are inserted at the
												// front of both lists; others are appended at the
												// end.
												selectedTags.add(0, currentTags.get(position));
												addedTags.add(0, currentTags.get(position));
											}
											else{
												currentTags.get(position).customFlag = "no";
												selectedTags.add(currentTags.get(position));
												addedTags.add(currentTags.get(position));
											}
											handler.sendEmptyMessage(291);
										}
										else{
											handler.post(new Runnable(){
												@Override
												public void run()
												{
													if (waitDialog!=null) {
														waitDialog.dismiss();
													}
													DialogUtils.showTips(getContext(),"添加标签失败，请检查您的网络", 0, 0);
												}
											});
										}
									}
									else{

										// A "-" button removes the tag: a custom category calls
										// verifyTag, and a normal one calls fetchEditTagInfo.
										if(isLevelTwoSelected){
											boolean urlFlag = ReqData.verifyTag(currentTags.get(position).tagId,String.valueOf(pageType));

											if(urlFlag){
												dataChanged = true;
												for(int i=0; i< addedTags.size(); i++){
													if(currentTags.get(position).tagId.equals(addedTags.get(i).tagId)){
														addedTags.remove(addedTags.get(i));
													}
												}
												for(int i=0; i< selectedTags.size(); i++){
													if(currentTags.get(position).tagId.equals(selectedTags.get(i).tagId)){
														selectedTags.remove(selectedTags.get(i));
													}
												}
												handler.sendEmptyMessage(564);
											}
											else{
												handler.post(new Runnable(){
													@Override
													public void run()
													{
														if (waitDialog!=null) {
															waitDialog.dismiss();
														}
														DialogUtils.showTips(getContext(),"删除标签失败，请检查您的网络", 0, 0);
													}
												});
											}
										}
										else{
											// A null result counts as failure. A failure with an
											// errorMessage shows that message, otherwise a generic
											// network tip is shown.
											final PageDataInfo.EditTagInfo info = ReqData.fetchEditTagInfo(currentTags.get(position).tagId,String.valueOf(pageType));
											final boolean urlFlag =info!=null?info.success:false;

											if(urlFlag){
												dataChanged = true;
												for(int i=0; i< addedTags.size(); i++){
													if(currentTags.get(position).tagId.equals(addedTags.get(i).tagId)){
														addedTags.remove(addedTags.get(i));
													}
												}
												for(int i=0; i< selectedTags.size(); i++){
													if(currentTags.get(position).tagId.equals(selectedTags.get(i).tagId)){
														selectedTags.remove(selectedTags.get(i));
													}
												}
												handler.sendEmptyMessage(564);
											}
											else{
												handler.post(new Runnable(){
															@Override
															public void run() {
																if (waitDialog!=null) {
																	waitDialog.dismiss();
																}
																if (info!=null&&info.errorMessage!=null) {
																	DialogUtils.showTips(context,""+info.errorMessage,0, 0);
																}else {
																	DialogUtils.showTips(context,"网络错误，请检查网络" ,0, 0);
																}
															}
														});
											}
										}
									}
									// Posted after every outcome to free the row. The size check
									// covers a category switch that shrank checkedFlags while the
									// request ran.
									handler.post(new Runnable(){
										@Override
										public void run()
										{
											if(position < checkedFlags.size()){
												checkedFlags.set(position, false);
											}
										}
									});
								}
							}).start();
						}
					}
				}
			});
			// Clears any skin filter a recycled view kept from a "+" state, before the state for
			// this row is applied.
			holder.sameInterestingIcon.clearColorFilter();
			// The button state comes from addedTags on every redraw, so it stays correct after
			// adds, removes and view recycling.
			if(isTagAdded(currentTags.get(position).name)){
				holder.sameInterestingIcon.setTag("-");
				holder.sameInterestingIcon.setImageResource(R.drawable.added_tag_icon);
			}
			else{
				holder.sameInterestingIcon.setTag("+");
				if (pageType == typeIam) {
					Utils.applySkinColor(getContext(), holder.sameInterestingIcon);
					holder.sameInterestingIcon.setImageResource(R.drawable.add_tag_pink_icon);
				}else {
					Utils.applySkinColor(getContext(), holder.sameInterestingIcon);
					holder.sameInterestingIcon.setImageResource(R.drawable.add_tag_icon);
				}
			}

			return convertView;
		}
	}

	class Mylistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back){
				// Back hides this popup through CommunityLayout. The framework's close path then
				// reaches onClose, which dispatches any changes.
				CommunityLayout.main.hidePopup(ManageTagPage.this);
			}
			else if (id == R.id.to_gexing){
				IPage page=null;
				// Opens a different page id for each type and passes the type on to it.
				page = PageLoader.loadPage(pageType == typeIam ? 1280242 : 1280243, context);
				page.callMethod("setPageType", pageType);
				CommunityLayout.main.popupPage(page,true);
			}
		}
	}

	class ReqTagListTask extends AsyncTask<Void, Void, List<UserTag>>{
		/**
		 * Index of the category whose level-two tags fill the right list when the load finishes.
		 */
		int position;
		ReqTagListTask(int i)
		{
			this.position = i;
		}

		@Override
		protected List<UserTag> doInBackground(Void... args) {
			return requestTags(args);
		}

		@Override
		protected void onPostExecute(List<UserTag> tags) {
			showTags(tags);
		}

		protected List<UserTag> requestTags(Void... args) {
			return ReqData.fetchUserTags(pageType);
		}
		protected void showTags(List<UserTag> tags) {
			if(loadingDialog != null)
				loadingDialog.dismiss();
			// A null or empty result still dismisses the loading dialog, but leaves the lists
			// unchanged and the columns unbuilt.
			if(null != tags && tags.size() > 0) {
				currentTags.clear();
				checkedFlags.clear();
				// The category list is set only on the first successful load; later loads refill
				// only the right list.
				if(levelOneTags.size() <= 0){
					levelOneTags = tags;
				}

				// Fills currentTags from the category at position, with one false in-flight flag
				// per row.
				for(UserTag tag : tags.get(position).secondTags){
					currentTags.add(tag);
					checkedFlags.add(false);
				}

				tagListView.setBackgroundColor(Color.WHITE);
				// refreshHandler ignores the message code, so 291 only triggers the refresh.
				refreshHandler.sendEmptyMessage(291);
				super.onPostExecute(tags);
			}
		}

	}

	/**
	 * A null url leaves the default avatar in place. The loader is keyed by the view's hashCode.
	 */
	public void setimagedata(String url,final ImageView imageView, final int position) {

		if(url != null) {
			imageLoader.loadImage(imageView.hashCode(),url, 300, new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String imageUrl, int current, int total)
						{
							
						}

						@Override
						public void onLoaded(String s, String path, Bitmap b)
						{
							Log.i("wxf","-holder.avatar-->"+imageView.hashCode());
							// The image is applied only if the url matches and the view still
							// shows this position, so a recycled row never receives another row's
							// image.
							if(url.equals(s) && (Integer)imageView.getTag() == position){
								b = BitmapUtil.processAvatar(b);
								imageView.setImageBitmap(b);
							}
						}
					});
		}
	}
}

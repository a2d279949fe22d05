/*
 * Popup page that lists blocked users and lets the user unblock them. The constructors build the
 * layout, wire the adapters and call setParams. setParams fetches the list on a background thread
 * and posts the results through a Handler to the thread that created the page; the adapter reads
 * the same list object that the page fills. Unblocking also calls the server off that thread and
 * edits the list only after success. Avatars load through the adapter's own ListViewImgLoader,
 * which onClose releases.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlacklistPage extends BasePage
{
	private TitleBarView titleBar;
	private MergeAdapter mergeAdapter;
	private LayoutInflater inflater;
	private PullupRefreshListview listView;
	private BlackListAdapter adapter;
	/**
	 * Created with the page, so posted runnables run on the thread that built it; all list and
	 * adapter changes happen there.
	 */
	private Handler handler = new Handler();
	/**
	 * One list is shared with BlackListAdapter. The page mutates it and then calls
	 * notifyDataSetChanged.
	 */
	private List<PageDataInfo.BlackListInfo> blacklist = new ArrayList<PageDataInfo.BlackListInfo>();
	
	private LinearLayout headerLayout;
	private TextView headerText;

	public BlacklistPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}
	
	public BlacklistPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public BlacklistPage(Context context)
	{
		super(context);
		loadPids(context);
	}

	@Override
	public void setParams(HashMap<String, String> params)
	{
		// params is not read. Each call starts a new fetch and appends the result without clearing
		// the list, so a second call would list every entry twice.
		new Thread(new Runnable()
		{	
			@Override
			public void run()
			{
				final List<PageDataInfo.BlackListInfo> blackList = ReqData.fetchBlackList();
				if (blackList != null && blackList.size() > 0)
				{
					handler.post(new Runnable()
					{	
						@Override
						public void run()
						{
							// The whole list comes in one request, so both branches switch paging
							// off and stop the loading indicator, even on an empty or null result.
							listView.setHasMore(false);
							listView.finishLoading();
							blacklist.addAll(blackList);
							adapter.notifyDataSetChanged();
						}
					});
				}
				else
				{
					handler.post(new Runnable()
					{	
						@Override
						public void run()
						{
							listView.setHasMore(false);
							listView.finishLoading();
						}
					});
				}
			}
		}).start();
	}
	
	private void loadPids(Context context)
	{
		this.setBackgroundColor(0xfff0f0f0);
		inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.page_blacklist, null);
		addView(root);

		titleBar = (TitleBarView) root.findViewById(R.id.title_blacklist_page);
		titleBar.setTitle("黑名单");
		titleBar.setOnBackBtnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CommunityLayout.main.closePopupPage(BlacklistPage.this);
			}
		});
		
		// The merge adapter places a header strip 20 real pixels tall above the blacklist rows.
		mergeAdapter = new MergeAdapter();
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerText = new TextView(context);
		headerText.setBackgroundColor(0xffffff);
		LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
		headerLayout.addView(headerText, textLp);
		mergeAdapter.addView(headerLayout);
		listView = (PullupRefreshListview) root.findViewById(R.id.lv_blacklist);
		adapter = new BlackListAdapter(getContext(), blacklist);
		mergeAdapter.addAdapter(adapter);
		listView.setAdapter(mergeAdapter);
		
		// The entry is read at click time and captured, so later shifts in the list do not change
		// which user gets unblocked.
		adapter.setRemoveClikListener(new OnSomethingClickListener(){

			@Override
			public void onItemClick(View v, Object... params)
			{
				TongJi.trackEventById(R.integer.我的_设置_隐私管理_黑名单_解除黑名单);
				final int position = (Integer)params[0];
				final PageDataInfo.BlackListInfo info = blacklist.get(position);
				new Thread(new Runnable()
				{	
					@Override
					public void run()
					{
						// This runs on the background thread. The response is handed to the page
						// thread before any list or UI change.
						final PageDataInfo.ResultMessage message = ReqData.unblockUser(info.userId);
						handler.post(new Runnable()
						{	
							@Override
							public void run()
							{
								if (message.errorCode == 0)
								{
									// The entry may already be gone while the request was running.
									// Removal happens only if the entry is still in the list.
									if (blacklist.remove(info))
									{
										adapter.notifyDataSetChanged();
									}
									// Success and failure both show the request's message and
									// differ only in the last argument of showTips.
									DialogUtils.showTips(getContext(), message.requestId, 0, 1);
								}
								else
								{
									DialogUtils.showTips(getContext(), message.requestId, 0, 0);
								}
							}
						});
					}
				}).start();
			}
		});
		
		// Pulling up only restarts the loading indicator. No request is made here, and after the
		// first fetch hasMore is false.
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener(){

			@Override
			public void onLoadMore()
			{
				listView.startLoading();
			}
			
		});
		
		// The fetch starts as soon as the view is built, before any caller passes parameters.
		setParams(null);
		
		setupMoreButton();
	}

	/**
	 * Shows the home button in the title bar when the app type is not 1.
	 */
	private void setupMoreButton()
	{
		if(Community.appType != 1)
		{
			titleBar.setMoreBtnVisibility(true);
			titleBar.setBtnMoreIcon(R.drawable.framework_home_icon);
			titleBar.setOnMoreBtnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					CommunityLayout.main.clearPopups();
					CommunityLayout.main.onBack();
				}
			});
		}
	}
	
    @Override
    public void onClose()
    {
        // Frees the avatar loader before the base class finishes closing.
        if (adapter != null)
        {
            adapter.release();
        }
        super.onClose();
    }
	
	/**
	 * Binds each BlackListInfo to an inflated row with an avatar, a sex icon, a name, an optional
	 * reason and a remove button. Clicks go to the page's listener with the row position.
	 */
	class BlackListAdapter extends BaseAdapter
	{
		private List<PageDataInfo.BlackListInfo> blacklist;
		private LayoutInflater inflater;
		private OnSomethingClickListener removeClickListener;
		private ListViewImgLoader imgLoader=null;
		public BlackListAdapter(Context context, List<PageDataInfo.BlackListInfo> blacklist)
		{
			this.blacklist = blacklist;
			inflater = LayoutInflater.from(context);
			imgLoader = new ListViewImgLoader();
			// 3 * 1024 * 1024 bytes gives a 3 MiB memory cache for avatars, with up to 10 queued
			// requests.
			imgLoader.setMemoryCacheSize(3 * 1024 * 1024);
			imgLoader.setQueueSize(10);
		}

		@Override
		public int getCount()
		{
			return blacklist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Styling is applied only when a row is inflated. Recycled rows keep it and only get
			// new data below.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.mypage_item_heimingdan, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar_blacklist);
				holder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_sex_blacklist);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_heimd);
				holder.signText = (TextView) convertView.findViewById(R.id.tv_sign_heimd);
				holder.removeButton = (RelativeLayout) convertView.findViewById(R.id.btn_remove_blacklist);
				CommunityLayout.skinPackageManager.applyDrawable(holder.removeButton,R.drawable.remove_blacklist_selector);
				Utils.applyThemeBackground(holder.removeButton);
				holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.name_size));
				holder.nameText.getPaint().setFakeBoldText(true);
				holder.signText.setTextSize(getResources().getDimension(R.dimen.sign_size));
				holder.signText.setTextColor(0xff808080);
				holder.signText.setSingleLine();
				holder.signText.setEllipsize(TextUtils.TruncateAt.END);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameText.setText(blacklist.get(position).nickName);
			// isEmpty covers both null and "", so either one hides the reason line.
			if (TextUtils.isEmpty(blacklist.get(position).reason))
			{
				holder.signText.setVisibility(View.GONE);
			}
			else
			{
				holder.signText.setVisibility(View.VISIBLE);
				holder.signText.setText(blacklist.get(position).reason);
			}
			// An avatar field equal to that literal selects the male icon; any other value, null
			// included, selects the female one.
			if ("男".equals(blacklist.get(position).avatar))
			{
				holder.sexIcon.setImageResource(R.drawable.user_male_icon);
			}
			else
			{
				holder.sexIcon.setImageResource(R.drawable.user_female_icon);
			}
			
			// The default picture and the new tag are set before loading, so a recycled row never
			// shows the previous user's avatar while the new one downloads.
			holder.avatar.setImageResource(R.drawable.avatar_icon_default_bg);
			holder.avatar.setTag(position);
			final ViewHolder capturedHolder = holder;
			// Requests use the blackTime field as the image address, a size of 90 and the avatar
			// view's hash as the key.
			imgLoader.loadImage(holder.avatar.hashCode(),
							blacklist.get(position).blackTime, 90,
							new DnImg.OnDnImgListener() {

								@Override
								public void onProgress(String arg0, int arg1,
										int arg2) {

								}

								@Override
								public void onLoaded(String arg0, String arg1,
										Bitmap arg2) {
									// A result is used only if it arrived, the position still
									// exists, its address still matches that entry, and the view
									// is still tagged with that position. For example, a row
									// recycled from position 2 to 9 has tag 9, so a late image for
									// 2 is dropped.
									if(arg2 != null && blacklist.size()>position
											&& arg0.equals(blacklist.get(position).blackTime)
											&&((Integer)capturedHolder.avatar.getTag()==position)){
										capturedHolder.avatar
											.setImageBitmap((BitmapUtil
													.toCircle(arg2)));
										}
								}
							});

            // The listener is rebound on every bind, so the click reports this row's current
            // position. The page sets removeClickListener during setup, before any rows exist.
            holder.removeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeClickListener.onItemClick(v, position);
                }
            });
			return convertView;
		}

		public void setRemoveClikListener(OnSomethingClickListener listener)
		{
			removeClickListener = listener;
		}
		
		public void release() {
            // Releases the loader used by all rows; the page calls this from onClose.
            imgLoader.release();
        }
		
		/**
		 * Caches the row's child views on the row tag, so rebinding skips findViewById.
		 */
		class ViewHolder
		{
			public ImageView avatar;
			public ImageView sexIcon;
			public TextView nameText;
			public TextView signText;
			public RelativeLayout removeButton;
		}
	}
}

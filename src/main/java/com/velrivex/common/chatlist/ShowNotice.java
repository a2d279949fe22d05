/*
 * Shows a paged list of reply notices in a RecyclerView and keeps it filled from the server.
 * refreshShowNotice resets to page 1 and calls getShowNoticeData, which fetches one page on a
 * background thread and posts the result back through handler to setShowNotice. The list's
 * load-more callback calls the same fetch for the next page. setShowNotice fills the adapter's
 * items list in place, advances currentPage and clears unread counts. Row clicks come back from
 * ShowNoticeRecycleViewAdapter through its listener and open pages or URLs through
 * CommunityLayout.main.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.FriendPageBasePage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 秀动态
 */
public class ShowNotice extends FriendPageBasePage
{
	private FrameLayout actionBar;
	private LoadMoreRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ShowNoticeRecycleViewAdapter adapter;
	private LinearLayout.LayoutParams listParams;
	private TextView titleView;
	private ImageView backButton;
	/**
	 * Next page to request. It starts at 1, is reset to 1 by a refresh, and advances only when a
	 * page returns rows.
	 */
	private int currentPage = 1;
	private static final int PAGE_SIZE = 10;
	/**
	 * Not written by the fetch; each request hands its own result to setShowNotice.
	 */
	private List< PageDataInfo.ReplayPageInfo > noticeList = null;
	/**
	 * Created along with the view, so posted runnables run on the looper of the thread that built
	 * this view. Every update to the adapter and recyclerView after a fetch goes through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by refreshShowNotice and cleared by the first result setShowNotice applies afterwards.
	 * Only that result may clear the old rows and fire completeShowListener.
	 */
	private boolean refreshing = false;
	/**
	 * Bumped on each refresh. A fetch that finishes under an older value is dropped without
	 * touching the rows or currentPage.
	 */
	private int refreshGeneration = 0;
	/**
	 * Stays false until the first result is applied, so load-more cannot fire before any page has
	 * arrived.
	 */
	private boolean dataLoaded = false;
	public RefreshCompleteShowListener completeShowListener;
	/**
	 * Same values as the platform's MATCH_PARENT and WRAP_CONTENT layout constants.
	 */
	private static final int MATCH_PARENT = -1;
	private static final int WRAP_CONTENT = -2;

	public ShowNotice( Context context )
	{
		super( context );
		initialize( context );
	}

	public ShowNotice( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initialize( context );
	}

	public ShowNotice( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		initialize( context );
	}

	@Override
	public RecyclerView getRecyclerView()
	{
		return recyclerView;
	}

	/**
	 * Views must exist before bindListeners runs, because it sets listeners on recyclerView,
	 * backButton and adapter, which loadPids creates.
	 */
	public void initialize( Context context )
	{
		TongJi.trackEvent(R.integer.关心_秀动态);
		loadPids( context );
		bindListeners( context );
	}

	private void loadPids( Context context )
	{
		this.setBackgroundColor( 0xfff5f5f5 );

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT );
		layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
		// The action bar is added hidden. The list is laid out below it by id, so it still needs
		// an id while GONE.
		actionBar = ( FrameLayout )LayoutInflater.from( context ).inflate( R.layout.action_bar, null );
		actionBar.setId( R.id.chatlist_actionbar2 );
		actionBar.setVisibility( View.GONE );
		this.addView( actionBar, layoutParams );

		titleView = ( TextView )actionBar.findViewById( R.id.action_bar_title );
		titleView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );
		titleView.setText( "秀动态" );

		backButton = ( ImageView )actionBar.findViewById( R.id.action_bar_back );

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams( MATCH_PARENT, MATCH_PARENT );
		rl.addRule( RelativeLayout.BELOW, actionBar.getId() );
		LinearLayout mainLayout = new LinearLayout( context );
		mainLayout.setOrientation( LinearLayout.VERTICAL );
		this.addView( mainLayout, rl );

		listParams = new LinearLayout.LayoutParams( MATCH_PARENT, MATCH_PARENT );
		recyclerView = new LoadMoreRecyclerView( context );
		recyclerView.setIsNormalPro( false );
		layoutManager = new LinearLayoutManager( context );
		layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
		recyclerView.setLayoutManager( layoutManager );
		mainLayout.addView( recyclerView, listParams );

		// The adapter starts with an empty list. setShowNotice clears and fills adapter.items in
		// place rather than swapping in a new list.
		adapter = new ShowNoticeRecycleViewAdapter( context, new ArrayList< PageDataInfo.ReplayPageInfo >() );
		recyclerView.setAdapter( adapter );
	}

	//刷新
	public void refreshShowNotice()
	{
		refreshing = true;
		// Bumping the generation before the fetch makes any load-more still in flight discard its
		// result when it lands.
		refreshGeneration ++;
		currentPage = 1;
		getShowNoticeData();
	}

	public void getShowNoticeData()
	{
		// Captured on the calling thread and compared on the handler thread once the request ends.
		final int generation = refreshGeneration;
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				List< PageDataInfo.ReplayPageInfo > pageList = null;
				JSONObject jsonObject = new JSONObject();
				try
				{
					jsonObject.put( "user_id", Configure.getUid() );
					jsonObject.put( "page", currentPage );
					jsonObject.put( "page_size", PAGE_SIZE );
					jsonObject.put( "access_token", Configure.getToken() );

					pageList = ServiceUtils.getAboutArticles( jsonObject );
					// Holds the hand-off back 200 ms after a successful request. A thrown
					// exception skips this delay.
					Thread.currentThread().sleep( 200 );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				// This post sits outside the try, so it runs even when the request throws.
				// The load-more state is then always ended.
				final List< PageDataInfo.ReplayPageInfo > result = pageList;
				handler.post( new Runnable()
				{
					@Override
					public void run()
					{
						// A refresh started while this request ran makes its result stale. Only
						// the load-more spinner is stopped; the rows and currentPage are left to
						// the newer request.
						if( generation != refreshGeneration )
						{
							recyclerView.finishLoadMore();
							return;
						}
						setShowNotice( result );
					}
				} );
			}
		} ).start();
	}

	/**
	 * Applies one page on the handler thread. Null or empty input means the end of the list:
	 * hasMore becomes false and currentPage stays the same. On a refresh with rows, the old rows
	 * are cleared before the new ones are added. On a refresh with no rows, the old rows stay, and
	 * hasMore ends false even though it was set true just before.
	 */
	private void setShowNotice( List< PageDataInfo.ReplayPageInfo > noticeList )
	{
		dataLoaded = true;
		recyclerView.finishLoadMore();
		if( refreshing )
		{
			refreshing = false;
			recyclerView.setHasMore( true );
			if( completeShowListener != null )
			{
				completeShowListener.onRefreshComplete();
			}
			if( noticeList != null && noticeList.size() > 0 )
			{
				//请求数据之后 未读清零 并且清除本地未读
				NotificationDataUtils.getInstance().clearNotice5();
				adapter.items.clear();
			}
		}

		if( noticeList != null && noticeList.size() > 0 )
		{
			if( noticeList != null )
			{
				// Example: after pages 1 and 2 both return rows, currentPage is 3, which the next
				// load-more requests.
				currentPage ++;
				NotificationDataUtils.getInstance().clearNotice2();  //将未读模块的未读数清除
				adapter.items.addAll( noticeList );
				recyclerView.getAdapter().notifyDataSetChanged();
				//缓存秀动态消息列表中的昵称
				if( adapter.items.size() > 0 )
				{
					// The first row's nickName is cached in Configure. saveConfig runs only when
					// it differs from the stored value; TextUtils.equals treats two nulls as
					// equal.
					String oldNickName = adapter.items.get( 0 ).nickName;
					if( !TextUtils.equals( oldNickName, Configure.getShowNoticeNickName() ) )
					{
						Configure.setShowNoticeNickName( oldNickName );
						Configure.saveConfig( getContext() );
					}
				}

				// resetLoadMoreState runs 200 ms after the new rows are added.
				handler.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						recyclerView.resetLoadMoreState();
					}
				}, 200 );
			}
		}
		else
		{
			recyclerView.setHasMore( false );
		}

	}

	private void bindListeners( Context context )
	{
		//load more
		recyclerView.setOnLoadmoreListener( new LoadMoreRecyclerView.OnLoadmoreListener()
		{
			@Override
			public void onLoadMore()
			{
				if( dataLoaded )
				{
					// Calls made before the first page lands are ignored, not queued.
					getShowNoticeData();
					// Ended by finishLoadMore, which always runs once the fetch posts its
					// result.
					recyclerView.startLoadMore();
				}
			}
		} );

		backButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				CommunityLayout.main.onBack();
			}
		} );

		adapter.setOnclickShowListener( new ShowNoticeRecycleViewAdapter.OnclickShowListner()
		{
			@Override
			public void onReplyClick( PageDataInfo.ReplayPageInfo data )
			{
				CircleShenCeStat.trackEventRes( R.string.关心_秀动态_关心_秀动态页面_点击回复内容 );
				// Setting avatar to "1" makes the adapter hide this row's red spot when it binds
				// the item again. Items with a null nickName keep their value.
				if( data != null && data.nickName != null )
				{
					data.avatar = "1";
				}
				if( data != null )
				{
					openReply( data );
				}
			}

			@Override
			public void onAvatarClick( PageDataInfo.ReplayPageInfo replayInfo )
			{
				if( replayInfo == null || TextUtils.isEmpty( replayInfo.userId ) )
				{
					return;
				}
				CircleShenCeStat.trackEventRes( R.string.关心_秀动态_关心_秀动态页面_点击用户头像_昵称 );
				TongJi.trackEvent(R.integer.关心_秀动态页面_点击头像);
				// Loads page 1280175, hands it the clicked user's id through its setData method,
				// then opens it.
				IPage page = PageLoader.loadPage( 1280175, ShowNotice.this.getContext() );
				page.callMethod( "setData", replayInfo.userId );
				CommunityLayout.main.openPage( page, 1 );
			}

			@Override
			public void onContentClick( PageDataInfo.ReplayPageInfo data, View view )
			{
				CircleShenCeStat.trackEventRes( R.string.关心_秀动态_关心_秀动态页面_点击原内容 );
				if( data != null )
				{
					if( data != null && data.nickName != null )
					{
						data.avatar = "1";
						view.setVisibility( View.GONE );
					}
					if( data != null )
					{
						onOriginalClick( data );
					}
				}
			}

			@Override
			public void hideView( View view )
			{
				view.setVisibility( View.GONE );
			}
		} );
	}

	private void openReply( PageDataInfo.ReplayPageInfo replayInfo )
	{
		// An empty icon shows a deleted-comment tip. Otherwise icon is handed to handleUrl.
		if( TextUtils.isEmpty( replayInfo.icon ) )
		{
			DialogUtils.showTipsWithType( getContext(), "该评论已被删除，不能回复", 0, 0 );
		}
		else
		{
			CommunityLayout.main.handleUrl( replayInfo.icon );
		}
	}

	private void onOriginalClick( PageDataInfo.ReplayPageInfo replayInfo )
	{
		openOriginal( replayInfo );
	}

	private void openOriginal( PageDataInfo.ReplayPageInfo replayInfo )
	{
		// With an empty footer it pops up page 1280212. Otherwise it logs the click and hands
		// footer to handleUrl.
		if( TextUtils.isEmpty( replayInfo.footer ) )
		{
			IPage page = PageLoader.loadPage( 1280212, getContext() );
			CommunityLayout.main.popupPage( page, true );
		}
		else
		{
			TongJi.trackEvent(R.integer.关心_秀动态页面_点击原内容);
			CommunityLayout.main.handleUrl( replayInfo.footer );
		}

	}

	public LinearLayoutManager getLayoutManager()
	{
		return layoutManager;
	}

	public void setRefreshCompleteShowListener(  RefreshCompleteShowListener listener )
	{
		this.completeShowListener = listener;
	}
	public interface  RefreshCompleteShowListener
	{
		void onRefreshComplete();
	}

	@Override
	public void onPause()
	{
		// The adapter's image loader is paused, resumed and released in step with this page's
		// lifecycle, before the base class handles each call.
		if( adapter != null )
		{
			adapter.pauseImages();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		if( adapter != null )
		{
			adapter.resumeImages();
		}
		super.onResume();
	}

	@Override
	public void onClose()
	{
		if( adapter != null )
		{
			adapter.releaseImages();
		}
		super.onClose();
	}
}

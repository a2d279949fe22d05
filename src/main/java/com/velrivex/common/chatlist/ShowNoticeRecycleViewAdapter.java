/*
 * Binds reply notice rows to a RecyclerView. Items are read from the public items list, which the
 * owning page clears and fills in place before calling notifyDataSetChanged. Each row's
 * ShowNoticeHolder keeps the item last bound to it, so bindItem can skip an unchanged row and
 * start network images only when their URLs differ. Clicks in a row go through one handler to the
 * OnclickShowListner set by setOnclickShowListener. Images load through a single shared
 * ListViewImgLoader that the owner pauses, resumes and releases.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

public class ShowNoticeRecycleViewAdapter extends RecyclerView.Adapter
{
	private Context context;
	public List< PageDataInfo.ReplayPageInfo > items;
	private LayoutInflater inflater;

	private OnclickShowListner clickListener;
	private ListViewImgLoader imageLoader;

	public ShowNoticeRecycleViewAdapter( Context context, List< PageDataInfo.ReplayPageInfo > data )
	{
		this.context = context;
		this.items = data;
		// One loader serves every row, with its memory cache size set to 1024 * 1024 and at most
		// 12 cached entries.
		imageLoader = new ListViewImgLoader();
		imageLoader.setMemoryCacheSize( 1024 * 1024 );
		imageLoader.setMaxCacheCount( 12 );
		inflater = LayoutInflater.from( context );
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		LinearLayout itemlayout = ( LinearLayout )inflater.inflate( R.layout.show_notice_item, parent, false );
		return new ShowNoticeHolder( itemlayout );
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
	{
		PageDataInfo.ReplayPageInfo info = items.get( position );
		ShowNoticeHolder showHolder = ( ShowNoticeHolder )holder;
		// The holder records its position before bindItem runs.
		showHolder.position = position;
		bindItem( showHolder, info );
	}

	@Override
	public int getItemCount()
	{
		// A null list reports zero rows instead of throwing.
		return ( items != null ) ? items.size() : 0;
	}

	/**
	 * Looks up and styles the row's views once. Sizes come from Utils.scaleDp: the avatar is 70 by
	 * 70 and the content image 140 by 140.
	 */
	class ShowNoticeHolder extends RecyclerView.ViewHolder
	{
		private LinearLayout itemLayout;
		private int position;
		private ImageView userAvatar;
		private TextView userName;
		private TextView addTime;
		private TextView contentTitle;
		private TextView contentText;
		private ImageView contentImage;
		private ImageView redSpot;
		private LinearLayout ivLayout;
		private LinearLayout timeLayout;
		private ImageView contentAvatar;
		private TextView contentTextView;
		private ImageView kolIcon;
		private ImageView videoIcon;

		public ShowNoticeHolder( View itemView )
		{
			super( itemView );

			itemLayout = ( LinearLayout )itemView.findViewById( R.id.itemlayout );
			itemLayout.setOnClickListener( clickHandler );

			FrameLayout.LayoutParams userLayoutParams = new FrameLayout.LayoutParams( Utils.scaleDp( 70 ), Utils.scaleDp( 70 ) );
			userAvatar = ( ImageView )itemView.findViewById( R.id.show_re_user_iv );
			userAvatar.setLayoutParams( userLayoutParams );
			userAvatar.setOnClickListener( clickHandler );

			kolIcon = ( ImageView ) itemView.findViewById( R.id.show_notice_kol );

			userName = ( TextView )itemView.findViewById( R.id.show_re_user_name );
			userName.setTextSize( TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension( R.dimen.name_size ) );
			userName.getPaint().setFakeBoldText( true );

			addTime = ( TextView )itemView.findViewById( R.id.show_re_add_time );
			addTime.setTextSize( context.getResources().getDimension( R.dimen.time_size ) );

			contentTitle = ( TextView )itemView.findViewById( R.id.show_re_content_title );
			contentTitle.setTextSize( TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension( R.dimen.name_size ) );

			contentText = ( TextView )itemView.findViewById( R.id.show_re_content_str );
			contentText.setLineSpacing( Utils.scaleDp( 10 ), 1 );

			contentImage = ( ImageView )itemView.findViewById( R.id.show_re_content_img );

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( Utils.scaleDp( 140 ), Utils.scaleDp( 140 ) );
			contentAvatar = ( ImageView )itemView.findViewById( R.id.show_content_iv );
			contentAvatar.setLayoutParams( layoutParams );

			contentTextView = ( TextView )itemView.findViewById( R.id.show_content_str );
			contentTextView.setLineSpacing( Utils.scaleDp( 10 ), 1 );

			redSpot = ( ImageView )itemView.findViewById( R.id.show_replay_red_spot );

			ivLayout = ( LinearLayout )itemView.findViewById( R.id.show_iv_layout );
			ivLayout.setOnClickListener( clickHandler );

			timeLayout = ( LinearLayout )itemView.findViewById( R.id.show_time_layout );
			timeLayout.setOnClickListener( clickHandler );

			userName.setOnClickListener( clickHandler );

			videoIcon = ( ImageView ) itemView.findViewById( R.id.video_icon );
			videoIcon.setVisibility( View.GONE );
		}

		/**
		 * Item last bound to this holder. It is null until the first bind, so a click before then
		 * passes null to the listener.
		 */
		private PageDataInfo.ReplayPageInfo data;

		/**
		 * Field initializers run before the constructor body, so this listener already exists when
		 * the constructor attaches it.
		 */
		private View.OnClickListener clickHandler = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Avatar, name and time each call onAvatarClick. The image area calls
				// onContentClick with the red spot. The row itself calls onReplyClick and then
				// hideView on the red spot. Nothing happens when no listener is set.
				if( v == userAvatar )
				{
					if( clickListener != null )
					{
						clickListener.onAvatarClick( data );
					}
				}
				else if( v == ivLayout )
				{
					if( clickListener != null )
					{
						clickListener.onContentClick( data, redSpot );
					}

				}
				else if( v == itemLayout )
				{
					if( clickListener != null )
					{
						clickListener.onReplyClick( data );
						clickListener.hideView( redSpot );
					}
				}
				else if( v == userName )
				{
					if( clickListener != null )
					{
						clickListener.onAvatarClick( data );
					}
				}
				else if( v == timeLayout )
				{
					if( clickListener != null )
					{
						clickListener.onAvatarClick( data );
					}
				}

			}
		};

	}

	/**
	 * Fills a row from one item. Null input is skipped, and so is the item already bound to this
	 * holder, so notifyDataSetChanged over unchanged items does not reset texts or reload images.
	 */
	private void bindItem( final ShowNoticeHolder holder, final PageDataInfo.ReplayPageInfo data )
	{
		if( data != null && data != holder.data )
		{
			// contentTextView is cleared first. The name, time and title views are not cleared, so
			// they keep their old text when the new field is null.
			holder.contentTextView.setText( "" );
			if( data.artId != null )
			{
				SmileyParser parser = new SmileyParser( context );
				holder.contentTextView.setText( parser.parseSmiley( data.artId, 30 ) );
			}

			if( data.targetName != null )
			{
				// Names over 8 characters are cut: a 10-character name shows its first 8 plus
				// "...", 11 characters in all.
				if( data.targetName.length() > 8 )
				{
					String userName = data.targetName.substring( 0, 8 ) + "...";
					holder.userName.setText( userName );
				}
				else
				{
					holder.userName.setText( data.targetName );
				}
			}
			if( data.targetAvatar != null )
			{
				holder.addTime.setText( data.targetAvatar );
			}
			if( data.replyTime != null )
			{
				holder.contentTitle.setText( data.replyTime );
			}

			// likeCount 0 hides kolIcon but keeps its space, 1 shows it, and any other value
			// leaves the visibility from the previous bind.
			if( data.likeCount == 0 )
			{
				holder.kolIcon.setVisibility( View.INVISIBLE );
			}
			else if( data.likeCount == 1 )
			{
				holder.kolIcon.setVisibility( View.VISIBLE );
			}

			// avatar "0" shows the red spot, any other non-null value hides it, and null leaves it
			// as it was.
			if( data.avatar != null )
			{
				if( "0".equals( data.avatar ) )
				{
					holder.redSpot.setVisibility( View.VISIBLE );
				}
				else
				{
					holder.redSpot.setVisibility( View.GONE );
				}
			}

			// Both content views are reset before the circleId branch, so a circleId other than
			// "1" or "2" shows neither.
			holder.contentText.setText( "" );
			holder.contentText.setVisibility( View.GONE );
			holder.contentImage.setImageBitmap( null );
			holder.contentImage.setVisibility( View.GONE );
			holder.contentImage.setTag( null );
			// circleId "1" shows targetContent as text with smileys; "2" shows it as an image.
			if( "1".equals( data.circleId ) )
			{
				if( !TextUtils.isEmpty( data.targetContent ) )
				{
					holder.contentText.setVisibility( View.VISIBLE );
					SmileyParser parser = new SmileyParser( context );
					holder.contentText.setText( parser.parseSmiley( data.targetContent, 34 ) );
				}
				else
				{
					holder.contentText.setVisibility( View.GONE );
				}
			}
			else if( "2".equals( data.circleId ) )
			{
				if( !TextUtils.isEmpty( data.targetContent ) )
				{
					SmileyParser parser = new SmileyParser( context );
					// A smiley bitmap for targetContent is used when one exists. Otherwise the
					// image is fetched from extraText.
					Bitmap bmp = parser.getSmileyBitmap( data.targetContent );
					holder.contentImage.setVisibility( View.VISIBLE );
					if( bmp != null )
					{
						holder.contentImage.setImageBitmap( bmp );
					}
					else
					{
						// Tagging the view with the requested URL lets the callback drop a bitmap
						// that arrives after the row was rebound.
						holder.contentImage.setTag( data.extraText );
						imageLoader.loadImage( holder.contentImage.hashCode(), data.extraText, Utils.scaleWidthPx( 200 ), new DnImg.OnDnImgListener()
						{
							@Override
							public void onProgress( String url, int cur, int total )
							{
							}

							@Override
							public void onLoaded( String url, String local_path, Bitmap bitmap )
							{
								// Only a bitmap for the URL the row last asked for is applied.
								if( bitmap != null && url.equals( holder.contentImage.getTag() ) )
								{
									holder.contentImage.setImageBitmap( bitmap );
								}
							}
						} );
					}
				}
				else
				{
					holder.contentImage.setVisibility( View.GONE );
				}
			}

			// The avatar is reloaded unless the previously bound item has the same non-empty
			// targetId. For example, two items in a row with the same targetId keep the avatar
			// already shown.
			if( holder.data != null && !TextUtils.isEmpty( holder.data.targetId ) )
			{
				if( !holder.data.targetId.equals( data.targetId ) )
				{
					loadAvatar( holder.userAvatar, data.targetId );
				}
			}
			else
			{
				loadAvatar( holder.userAvatar, data.targetId );
			}


			holder.contentAvatar.setImageBitmap( null );
			holder.contentAvatar.setBackgroundColor( 0xffEDEDED );
			// artTitle is the thumbnail URL. The view shows grey until the image loads. Its tag is
			// set even when artTitle is empty, so a bitmap from an older request is rejected.
			holder.contentAvatar.setTag( data.artTitle );
			if( !TextUtils.isEmpty( data.artTitle ) )
			{
				imageLoader.loadImage( holder.contentAvatar.hashCode(), data.artTitle, Utils.scaleDp( 200 ), new DnImg.OnDnImgListener()
				{
					@Override
					public void onProgress( String url, int cur, int total )
					{
					}

					@Override
					public void onLoaded( String url, String local_path, Bitmap bitmap )
					{
						if( bitmap != null && url.equals( holder.contentAvatar.getTag() ) )
						{
							holder.contentAvatar.setImageBitmap( bitmap );
						}
					}

				} );
			}

			// readState 1 shows videoIcon, 0 hides it, and other values leave it unchanged.
			if( data.readState == 1 )
			{
				holder.videoIcon.setVisibility( View.VISIBLE );
			}
			else if( data.readState == 0 )
			{
				holder.videoIcon.setVisibility( View.GONE );
			}

			// Recorded last, so the avatar check above still compares against the previous item.
			holder.data = data;
		}
	}

	/**
	 * Blanks the view with a placeholder background, then fetches url at scaleDp(140) and shows it
	 * cropped to a circle by BitmapUtil.toCircle. An empty url leaves only the placeholder.
	 */
	private void loadAvatar( final ImageView view, final String url )
	{
		view.setImageBitmap( null );
		view.setBackgroundResource( R.drawable.notice_user_img_bg );
		if( !TextUtils.isEmpty( url ) )
		{
			imageLoader.loadImage( view.hashCode(), url, Utils.scaleDp( 140 ), new DnImg.OnDnImgListener()
			{
				@Override
				public void onProgress( String s, int i, int i1 )
				{
					//不显示进度条
				}

				@Override
				public void onLoaded( String s, String s1, Bitmap bitmap )
				{
					// Only a bitmap reported for the requested url is used; the view's tag is not
					// checked here.
					if( bitmap != null && s.equals( url ) )
					{
						Bitmap bitmap1 = BitmapUtil.toCircle( bitmap );
						view.setImageBitmap( bitmap1 );
					}
				}
			} );
		}
	}

	public void setOnclickShowListener( OnclickShowListner listener )
	{
		this.clickListener = listener;
	}

	public interface OnclickShowListner
	{
		void onReplyClick( PageDataInfo.ReplayPageInfo info );

		void onAvatarClick( PageDataInfo.ReplayPageInfo info );

		void onContentClick( PageDataInfo.ReplayPageInfo info, View view );

		void hideView( View view );
	}

	public void pauseImages()
	{
		// Each of the three lifecycle calls is forwarded to the image loader and skipped if the
		// loader is null.
		if( imageLoader != null )
		{
			imageLoader.pause();
		}
	}

	public void resumeImages()
	{
		if( imageLoader != null )
		{
			imageLoader.resume();
		}
	}

	public void releaseImages()
	{
		if( imageLoader != null )
		{
			imageLoader.release();
		}
	}
}

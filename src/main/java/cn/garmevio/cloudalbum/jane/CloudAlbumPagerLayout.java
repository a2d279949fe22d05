package cn.garmevio.cloudalbum.jane;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.jane.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The cloud album's photo browser (the album map of CloudAlbumConfigInit1): the album's photos
 * paged full screen from the one tapped, a title bar with back and a bottom group with save,
 * move and delete. A tap on a photo hides or shows both bars.
 */
public abstract class CloudAlbumPagerLayout extends RelativeLayout
{
	/** The names the page reads its ids under, each one a key of CloudAlbumConfig1. */
	public static class ResKeys extends CloudAlbumConfig1
	{
		public final String CLOUDALBUMPAGER_FULL_DIALOG_STYLE = KEY_DIALOG_STYLE;
		public final String CLOUDALBUMPAGER_FULL_ENTER_ANIM = KEY_PAGE_IN_ANIM;
		public final String CLOUDALBUMPAGER_FULL_SAVE_STL_BG = KEY_NORMAL_BTN_BG;
		public final String CLOUDALBUMPAGER_FULL_SAVE_MOVE_BG = KEY_ALBUM_BTN_BG;
		public final String CLOUDALBUMPAGER_FULL_TOP_BAR_ANIM_IN = KEY_SELECT_ALL_ANIM;
		public final String CLOUDALBUMPAGER_FULL_TOP_BAR_ANIM_OUT = KEY_CANCEL_ANIM;
		public final String CLOUDALBUMPAGER_FULL_BOTTOM_BAR_ANIM_IN = KEY_SELECT_ALL_ANIM;
		public final String CLOUDALBUMPAGER_FULL_BOTTOM_BAR_ANIM_OUT = KEY_UNSELECT_ALL_ANIM;
		public final String CLOUDALBUMPAGER_FULL_SAVE_DIALOG_LAYOUT = KEY_ALBUM_TIP_LAYOUT;
		public final String CLOUDALBUMPAGER_FULL_DIALOG_TIP_ID = KEY_ALBUM_TIP_CONTENT;
	}

	protected Context mContext;
	protected String uid;
	protected String token;
	protected Map<String, Integer> mRTypes;
	protected final ResKeys mResKeys = new ResKeys();
	protected Drawable mBackground;
	/** The album the photos are in. */
	protected String oldDirId;
	protected Handler mHandler = new Handler();
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected View mTittleLayout;
	protected View mBottomGroup;
	protected View mOperationBar;
	protected View mSaveToLocal;
	protected TextView mSaveToLocalText;
	protected View mMove;
	private final List<PhotoInfo> photos = new ArrayList<>();
	private ViewPager pager;
	private boolean barsHidden;

	public CloudAlbumPagerLayout(Context context)
	{
		super(context);
		mContext = context;
	}

	public void setPageData(Drawable bk, String folderId, PhotoInfo intentImageInfo, Map<String, List<PhotoInfo>> allImages, Map<String, Integer> ids)
	{
		mBackground = bk;
		oldDirId = folderId;
		mRTypes = ids;
		if (allImages != null)
		{
			for (List<PhotoInfo> group : allImages.values())
			{
				photos.addAll(group);
			}
		}
		if (intentImageInfo != null && !photos.contains(intentImageInfo))
		{
			photos.add(intentImageInfo);
		}
		setBackgroundColor(0xff000000);

		pager = new ViewPager(mContext);
		pager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return photos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public int getItemPosition(Object object)
			{
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				ImageView image = new ImageView(mContext);
				PhotoInfo photo = photos.get(position);
				mImageLoader.displayImage(photo.bigPhotoUrl != null ? photo.bigPhotoUrl : photo.photoUrl, image);
				image.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						barsHidden = !barsHidden;
						setContentVisible(barsHidden);
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pager.setCurrentItem(Math.max(0, photos.indexOf(intentImageInfo)));

		LinearLayout title = new LinearLayout(mContext);
		mTittleLayout = title;
		TextView back = new TextView(mContext);
		back.setText(R.string.cloudalbum_back);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});
		title.addView(back);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(ALIGN_PARENT_TOP);
		addView(title, titleParams);

		LinearLayout bottom = new LinearLayout(mContext);
		mBottomGroup = bottom;
		mOperationBar = bottom;
		mSaveToLocalText = new TextView(mContext);
		mSaveToLocalText.setText(R.string.cloudalbumpagerpage_start_download);
		mSaveToLocal = mSaveToLocalText;
		mSaveToLocal.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PhotoInfo photo = currentPhoto();
				saveToLocal(photo == null ? null : Collections.singletonList(photo));
			}
		});
		bottom.addView(mSaveToLocal, bottomCell(mSaveToLocalText));
		TextView move = new TextView(mContext);
		move.setText(R.string.cloudalbum_pager_move);
		mMove = move;
		mMove.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PhotoInfo photo = currentPhoto();
				if (photo != null)
				{
					startDownloadTask(photo.photoId);
				}
			}
		});
		bottom.addView(mMove, bottomCell(move));
		TextView delete = new TextView(mContext);
		delete.setText(R.string.cloudalbumpagerpage_delete_image);
		delete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOperationBar.setVisibility(GONE);
				showDeleteDialog();
			}
		});
		bottom.addView(delete, bottomCell(delete));
		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(bottom, bottomParams);

		updateButtonStyle();
		setHeaderBackground();
		playEnterAnimation();
	}

	// Each bottom label takes an equal share of the bar, its text centred.
	private static LinearLayout.LayoutParams bottomCell(TextView label)
	{
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.gravity = Gravity.CENTER;
		return params;
	}

	private PhotoInfo currentPhoto()
	{
		return photos.isEmpty() ? null : photos.get(pager.getCurrentItem());
	}

	/**
	 * Deletes the shown photo from its album on the server, then takes it out of the browser and
	 * asks the album to reload; with none left the page goes back.
	 */
	protected void deleteSelectedImages()
	{
		mOperationBar.setVisibility(VISIBLE);
		final PhotoInfo photo = currentPhoto();
		if (photo == null)
		{
			return;
		}
		AlbumRequest.addPhotosToFolderAsync(uid, token, oldDirId, photo.photoId, mHandler, new RequestCallback<BaseResponseInfo>()
		{
			@Override
			public void callback(BaseResponseInfo response)
			{
				if (response == null)
				{
					Toast.makeText(mContext, R.string.network_request_failed_check_network, Toast.LENGTH_SHORT).show();
				}
				else if (response.mCode == 205 || response.mCode == 216)
				{
					goToLogin();
				}
				else if (response.mCode == 0)
				{
					Toast.makeText(mContext, R.string.cloudalbuminnerlayout_delete_success, Toast.LENGTH_SHORT).show();
					photos.remove(photo);
					markRefreshNeeded();
					pager.getAdapter().notifyDataSetChanged();
					if (photos.isEmpty())
					{
						goBack();
					}
				}
			}
		});
	}

	protected abstract void setRefreshCallback(CloudAlbumRefreshInterface callback, boolean isAllowedPullToRefresh);

	protected abstract void goBack();

	protected abstract void goToLogin();

	protected abstract void startDownloadTask(String toDir);

	protected abstract void showDeleteDialog();

	protected abstract void updateButtonStyle();

	protected abstract void setContentVisible(boolean hide);

	protected abstract void playEnterAnimation();

	protected abstract void saveToLocal(List<PhotoInfo> selectedImgs);

	protected abstract void markRefreshNeeded();

	protected abstract void setHeaderBackground();
}

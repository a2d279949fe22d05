package cn.garmevio.cloudalbum.jane;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.jane.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrivex.ctrls.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud album's settings screen: a bar (back, transfer list), the user's avatar and nick name
 * (a tap on them logs in again) and the wifi-only transfer switch. The page fills the views
 * through the abstract steps, which setPageData runs in order.
 */
public abstract class CloudAlbumSettingLayout extends RelativeLayout
{
	/** The names the settings page reads its ids under, each one a key of CloudAlbumConfig1. */
	public static class ResKeys extends CloudAlbumConfig1
	{
		public final String CLOUDALBUMLEFTFRAG2_ID_CIRCLEIMG = KEY_MAIN_HEAD_PORTRAIT;
		public final String CLOUDALBUMPAGER_FULL_ENTER_ANIM = KEY_PAGE_IN_ANIM;
		public final String CLOUDALBUMPAGER_FULL_DIALOG_STYLE = KEY_DIALOG_STYLE;
	}

	protected Context mContext;
	protected String uid;
	protected String token;
	protected Map<String, Integer> mRTypes;
	protected final ResKeys mResKeys = new ResKeys();
	protected Drawable mBackground;
	/** The picture names handed on to the transfer list. */
	protected List<String> fromType;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected View mNavSetting;
	protected View mUserInfoLayout;
	protected TextView mNickName;
	protected CompoundButton mWifiCheckBox;

	public CloudAlbumSettingLayout(Context context)
	{
		super(context);
		mContext = context;
	}

	public void setPageData(Drawable bk, Map<String, Integer> ids, List<String> pictureNameList)
	{
		mBackground = bk;
		fromType = pictureNameList;
		mRTypes = new HashMap<>(ids);
		// The edit map carries no avatar id: this page makes the avatar view, so it names it here.
		if (!mRTypes.containsKey(mResKeys.CLOUDALBUMLEFTFRAG2_ID_CIRCLEIMG))
		{
			mRTypes.put(mResKeys.CLOUDALBUMLEFTFRAG2_ID_CIRCLEIMG, View.generateViewId());
		}
		setBackground(bk);
		LinearLayout column = new LinearLayout(mContext);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout nav = new LinearLayout(mContext);
		mNavSetting = nav;
		TextView back = new TextView(mContext);
		back.setText(R.string.cloudalbum_back);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackClick();
			}
		});
		nav.addView(back);
		TextView transfer = new TextView(mContext);
		transfer.setText(R.string.cloudalbumconfiginit1_images_uploading_wait_wifi);
		transfer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTransferList();
			}
		});
		nav.addView(transfer);
		column.addView(nav);

		LinearLayout user = new LinearLayout(mContext);
		mUserInfoLayout = user;
		RoundedImageView avatar = new RoundedImageView(mContext);
		avatar.setId(mRTypes.get(mResKeys.CLOUDALBUMLEFTFRAG2_ID_CIRCLEIMG));
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		user.addView(avatar, new LinearLayout.LayoutParams(size, size));
		mNickName = new TextView(mContext);
		user.addView(mNickName);
		user.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goToLogin();
			}
		});
		column.addView(user);

		mWifiCheckBox = new CheckBox(mContext);
		mWifiCheckBox.setText(R.string.cloudalbumsettingpage1_fengwo_data);
		column.addView(mWifiCheckBox);

		bindWifiSwitch();
		loadUserAvatar();
		playEnterAnimation();
	}

	protected DisplayImageOptions getOptions(Bitmap.Config config)
	{
		return ImageLoaderConfig.createDisplayOptions(config);
	}

	protected abstract void setRefreshCallback(CloudAlbumRefreshInterface callback, boolean isAllowedPullToRefresh);

	protected abstract void bindWifiSwitch();

	protected abstract void loadUserAvatar();

	protected abstract void playEnterAnimation();

	protected abstract void saveVolumeUsage(int used, int total);

	protected abstract void onBackClick();

	protected abstract void goToLogin();

	protected abstract void showTransferList();
}

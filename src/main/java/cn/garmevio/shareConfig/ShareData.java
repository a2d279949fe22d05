package cn.garmevio.shareConfig;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The share pages' view of the shared screen data (cn.garmevio.tianutils.ShareData), with the
 * screen width and density they scale their art by, the message codes of the share handler and the
 * last upload's WeChat card text.
 */
public class ShareData extends cn.garmevio.tianutils.ShareData
{
	public static final int POCO_WEIBO_UPDATING = 1;
	public static final int POCO_WEIBO_SUCCESS = 2;
	public static final int POCO_WEIBO_FAIL = 3;
	public static final int POCO_WEIBO_CHECKCONTENT = 4;
	public static final int POCO_WEIBO_DEBINDING = 5;
	public static final int SHARE_MOOD_NICKNAME = 6;
	public static final int SHARE_SINA_SUCCESS = 7;
	public static final int SHARE_SINA_TOKEN = 8;
	public static final int SHARE_SINA_FAIL = 9;
	public static final int UPLOAD_SUCCESS = 10;
	public static final int UPLOAD_FAIL = 11;
	public static final int UPLOAD_CHECKCONTENT = 12;
	public static final int UPLOAD_DEBINDING = 13;

	/** Screen width in pixels and display density; read from the system until InitData runs. */
	public static int m_screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static float m_resScale = Resources.getSystem().getDisplayMetrics().density;

	public static String mShareTitle;
	public static String mShareContent;
	public static String mShareImageurl;

	public static void InitData(Activity activity)
	{
		init(activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		m_screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		m_resScale = dm.density;
	}

	/** A size drawn for xhdpi (2 pixels a dp) in this screen's pixels. */
	public static int PxToDpi_xhdpi(int px)
	{
		return Math.round(px * m_resScale / 2f);
	}
}

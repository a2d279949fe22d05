/*
 * Hands a local image or video file to the installed Instagram app through an explicit ACTION_SEND
 * intent aimed at an activity found in its package. Both share methods check in the same order:
 * app installed, then file exists, then an activity is found, then the activity is started. They
 * return true only if startActivity did not throw. Failures are left in the public status field,
 * and showErrorToast turns a code into a message.
 */
package cn.garmevio.blogcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class InstagramBlog
{
	public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
	private static final String INSTAGRAM_BASE_PACKAGE = "com.instagram";

	/**
	 * Code of the last failure; a successful share does not reset it, so read it only after a call
	 * returns false.
	 */
	public int status;
	private Context context;


	public InstagramBlog(final Context context)
	{
		this.context = context;
	}

	public boolean shareImage(final String path)
	{
		boolean ret = false;
		if(!Tools.isAppInstalled(context, INSTAGRAM_PACKAGE))
		{
			status = 20496;
		}
		else if(path == null || path.length() <= 0 || !new File(path).exists())
		{
			status = 20500;
		}
		else
		{
			final Intent intent = new Intent();

			// Looks up a target activity in the Instagram package through the Tools helpers, using
			// the base package name; a null result fails the share with 16386.
			final String mainActivity = Tools.findActivityName(Tools.getActivities(context, INSTAGRAM_PACKAGE), INSTAGRAM_BASE_PACKAGE);
			if(mainActivity == null)
			{
				status = 16386;
			}
			else
			{
				intent.setComponent(new ComponentName(INSTAGRAM_PACKAGE, mainActivity));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				try
				{
					context.startActivity(intent);
					ret = true;
				}
				catch(final RuntimeException e)
				{
					e.printStackTrace();
					status = 16386;
				}
			}
		}
		return ret;
	}

	/**
	 * Works like shareImage but with the video MIME type, and reports a missing or empty path as
	 * 20502.
	 */
	public boolean shareVideo(final String path)
	{
		boolean ret = false;
		if(!Tools.isAppInstalled(context, INSTAGRAM_PACKAGE))
		{
			status = 20496;
		}
		else if(path == null || path.length() <= 0 || !new File(path).exists())
		{
			status = 20502;
		}
		else
		{
			final Intent intent = new Intent();

			final String mainActivity = Tools.findActivityName(Tools.getActivities(context, INSTAGRAM_PACKAGE), INSTAGRAM_BASE_PACKAGE);
			if(mainActivity == null)
			{
				status = 16386;
			}
			else
			{
				intent.setComponent(new ComponentName(INSTAGRAM_PACKAGE, mainActivity));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("video/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

				try
				{
					context.startActivity(intent);
					ret = true;
				}
				catch(final RuntimeException e)
				{
					e.printStackTrace();
					status = 16386;
				}
			}
		}
		return ret;
	}

	/**
	 * Only the four codes that this class's share methods can set get a message; any other code,
	 * or a null context, shows nothing.
	 */
	public void showErrorToast(final Context context, final int errorCode)
	{
		if(context != null)
		{
			switch(errorCode)
			{
				case 16386:
					Toast.makeText(context, "发送到Instagram失败", Toast.LENGTH_LONG).show();
					break;
				case 20496:
					Toast.makeText(context, "还没有安装Instagram客户端，需要安装后才能分享。", Toast.LENGTH_LONG).show();
					break;
				case 20500:
					Toast.makeText(context, "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
					break;
				case 20502:
					Toast.makeText(context, "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
					break;
			}
		}
	}
}

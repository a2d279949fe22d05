/*
 * Supplies AbsStorageService with its save path, token and save URLs, app name and version, and
 * offers static starters that put a type value, acid, apiVerIndicator and request extras into an
 * Intent and start the service. Each start command rebuilds APIConfig from the caller's
 * apiVerIndicator, so URL getters afterwards follow that version rather than the debug one set in
 * onCreate.
 */
package cn.garmevio.cloudStorage;

import android.content.Context;
import android.content.Intent;

import cn.garmevio.api.jane.storage.v1.AbsStorageService;
import cn.garmevio.api.jane.v1.APIConfig;

public class StorageService extends AbsStorageService
{
	public static final int DEFAULT_TYPE = 0x3000000;

	public static int idCounter = 0;

	public static final String APP_IDENTIFIER = "jianpin_app_android";

	public static final String PROJECT_NAME = "jianpin";

	@Override
	public void onCreate()
	{
		// Initialised before super.onCreate() so the superclass setup already sees a configured
		// APIConfig.
		cn.garmevio.api.jane.v1.APIConfig.initForEnv(StorageService.this, cn.garmevio.jane.util.Utils.getAppVersionName(StorageService.this), cn.garmevio.config.Configure.getDebugApiVersion());
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// Released and re-initialised on each start, so the most recent request's apiVerIndicator
		// wins for every later URL lookup.
		APIConfig.release();

		String apiVerIndilcator = intent.getStringExtra("apiVerIndicator");
		APIConfig.initForEnv(this, cn.garmevio.jane.util.Utils.getAppVersionName(this), apiVerIndilcator);
		return super.onStartCommand(intent, flags, startid);
	}

	@Override
	protected String getSavePath()
	{
		return cn.garmevio.jane.util.Utils.getCameraPath();
	}

	@Override
	public String getTokenUrl()
	{
		return APIConfig.getInstance().getOssTokenUrl();
	}

	@Override
	public String getSaveUrl()
	{
		return APIConfig.getInstance().getSavePhotoUrl();
	}

	@Override
	public String getAppVersion()
	{
		return cn.garmevio.jane.util.Utils.getAppVersionName(getApplicationContext());
	}

	@Override
	public String getAppName()
	{
		return APP_IDENTIFIER;
	}

	private static int nextId()
	{
		if(idCounter == 0)
		{
			// Seeded once: the pid shifted 16 bits keeps only its low 8 bits after the mask, then
			// DEFAULT_TYPE is ORed in. Example: pid 0x1234 gives 0x3340000, and the first id
			// returned is 0x3340001.
			idCounter = (android.os.Process.myPid() << 16) & 0xFFFFFF | DEFAULT_TYPE;
		}
		idCounter += 1;
		return idCounter;
	}

	public static void startSync(Context ctx, int acid, String apiVerIndilcator)
	{
		// Each starter sends a distinct type value; onStartCommand here reads only apiVerIndicator
		// and hands the intent to the superclass.
		Intent intent = new Intent(ctx, StorageService.class);
		intent.putExtra("type", 0x200000);
		intent.putExtra("acid", acid);
		intent.putExtra("apiVerIndicator", apiVerIndilcator);
		ctx.startService(intent);
	}

	public static void startRefresh(Context ctx, int acid, String apiVerIndilcator)
	{
		Intent intent = new Intent(ctx, StorageService.class);
		intent.putExtra("type", 0x400000);
		intent.putExtra("acid", acid);
		intent.putExtra("apiVerIndicator", apiVerIndilcator);
		ctx.startService(intent);
	}

	public static void uploadFiles(Context ctx, int acid, String[] paths, int[] ids, String userId, String accessToken, boolean isAlbum, String folderId, String apiVerIndilcator)
	{
		Intent intent = new Intent(ctx, StorageService.class);
		intent.putExtra("type", 0x100);
		intent.putExtra("acid", acid);
		intent.putExtra("paths", paths);
		intent.putExtra("ids", ids);
		intent.putExtra("userId", userId);
		intent.putExtra("isAlbum", isAlbum);
		intent.putExtra("accessToken", accessToken);
		// folderId must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException before the service is started.
		intent.putExtra("folderId", Integer.parseInt(folderId));
		intent.putExtra("projectName", PROJECT_NAME);
		intent.putExtra("apiVerIndicator", apiVerIndilcator);
		ctx.startService(intent);
	}

	public static void downloadUrls(Context ctx, int acid, String[] urls, int[] ids, String apiVerIndilcator)
	{
		Intent intent = new Intent(ctx, StorageService.class);
		intent.putExtra("type", 0x10000);
		intent.putExtra("acid", acid);
		intent.putExtra("urls", urls);
		intent.putExtra("ids", ids);
		intent.putExtra("apiVerIndicator", apiVerIndilcator);
		ctx.startService(intent);
	}

	/** Stops upload task acid: the files not yet sent are skipped. */
	public static void cancelUpload(Context ctx, int acid)
	{
		// Upload and download cancels share one request keyed only by acid, so this sends the same
		// intent.
		cancelDownload(ctx, acid);
	}

	/** Stops download task acid: its downloads still running are cancelled. */
	public static void cancelDownload(Context ctx, int acid)
	{
		Intent intent = new Intent(ctx, StorageService.class);
		intent.putExtra("type", TYPE_CANCEL);
		intent.putExtra("acid", acid);
		// This extra is read by onStartCommand, so a cancel re-initialises APIConfig with the
		// debug API version rather than one the caller chose.
		intent.putExtra("apiVerIndicator", cn.garmevio.config.Configure.getDebugApiVersion());
		ctx.startService(intent);
	}

}

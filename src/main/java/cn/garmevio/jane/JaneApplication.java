package cn.garmevio.jane;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import cn.garmevio.cloudStorage.StorageService;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.config.ImageLoaderConfig;
import com.elnenor.beautyaccount.LoginConfig;

import cn.garmevio.jane.util.Utils;
import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.config.ApiConfiguration;

/**
 * The application (the manifest's android:name). Keeps the one instance so that code without a
 * context of its own can reach the app's context, and reads the screen size once at start.
 */
public class JaneApplication extends Application
{
	private static JaneApplication instance;

	public static JaneApplication getInstance()
	{
		return instance;
	}

	public static Context getContext()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		Utils.init(this);
		FrescoConfig.init(this);
		// the API hosts of the app's servers, for the chosen environment
		APIConfig.initForEnv(this, Utils.getAppVersionName(this), Configure.getDebugApiVersion());
		// the picture loader of the lists and the cloud album, caching in ImageLoaderConfig's folder
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(ImageLoaderConfig.getCachePath())))
				.defaultDisplayImageOptions(ImageLoaderConfig.createDisplayOptions(Bitmap.Config.ARGB_8888))
				.build());
		// the account module's endpoints (LoginConstant), chosen by the app's name and version
		new LoginConfig.Builder().setApplication(this).setAppName(StorageService.APP_IDENTIFIER)
				.setVersionName(BuildConfig.VERSION_NAME).setDebugModel(Configure.isDebugMode()).build();
		// the template data layer: copies the bundled materials and syncs the online lists
		DataManager.init(this, new ApiConfiguration.Builder()
				.withAppVerCode(BuildConfig.VERSION_CODE)
				.withAppVerName(BuildConfig.VERSION_NAME)
				.withMaterialPlatformVersion(BuildConfig.VERSION_NAME)
				.withPocoServiceTemplateVersion(BuildConfig.VERSION_NAME)
				.withPocoServiceFontVersion(BuildConfig.VERSION_NAME));
	}
}

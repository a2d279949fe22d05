package cn.garmevio.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import cn.garmevio.jane.toolbox.FrescoLoader;

/**
 * The app's use of Fresco: starting it on first use, loading a scheme's image into a DraweeView,
 * the hierarchies the lists use (plain, or a circle with a border), and the caches.
 */
public class FrescoConfig
{
	private static final int PLACEHOLDER = 0xffeeeeee;

	/** Told of a load that fills no DraweeView: the picture is fetched into Fresco's caches. */
	public interface LoadListener
	{
		void onStart();

		void onSuccess(Bitmap bitmap);

		void onFailure();
	}

	/** Starts Fresco once, with the application's context. */
	public static void init(Context context)
	{
		if (!Fresco.hasBeenInitialized())
		{
			Fresco.initialize(context.getApplicationContext());
		}
	}

	private static Uri uri(FrescoLoader.Scheme scheme, Object path)
	{
		if (path == null) return null;
		String s = String.valueOf(path);
		return Uri.parse(scheme == null ? s : scheme.wrap(s));
	}

	private static void show(DraweeView view, Uri uri, ControllerListener listener)
	{
		init(view.getContext());
		view.setController(Fresco.newDraweeControllerBuilder()
				.setUri(uri)
				.setOldController(view.getController())
				.setControllerListener(listener)
				.build());
	}

	// ---- loading into a DraweeView ----

	public static void setImageFromScheme(DraweeView view, FrescoLoader.Scheme scheme, int resId)
	{
		show(view, uri(scheme, resId), null);
	}

	public static void setImageFromScheme(DraweeView view, FrescoLoader.Scheme scheme, String path)
	{
		show(view, uri(scheme, path), null);
	}

	/** uri: a full URI (kept as it is), an absolute file path, or else an asset path. */
	public static void setImageFromScheme(DraweeView view, String uri, ControllerListener listener)
	{
		show(view, uri(uri != null && uri.startsWith("/") ? FrescoLoader.Scheme.FILE : FrescoLoader.Scheme.ASSETS, uri), listener);
	}

	public static void loadImage(DraweeView view, FrescoLoader.Scheme scheme, int resId)
	{
		setImageFromScheme(view, scheme, resId);
	}

	public static void loadImage(DraweeView view, FrescoLoader.Scheme scheme, String path)
	{
		setImageFromScheme(view, scheme, path);
	}

	public static void loadImage(DraweeView view, String uri, ControllerListener listener)
	{
		setImageFromScheme(view, uri, listener);
	}

	public static void loadImage(DraweeView view, FrescoLoader.Scheme scheme, String path, ControllerListener listener)
	{
		show(view, uri(scheme, path), listener);
	}

	/** progressive: decode progressive JPEGs as their data arrives. */
	public static void loadImage(DraweeView view, FrescoLoader.Scheme scheme, String path, boolean progressive)
	{
		init(view.getContext());
		Uri u = uri(scheme, path);
		view.setController(Fresco.newDraweeControllerBuilder()
				.setImageRequest(u == null ? null : com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(u)
						.setProgressiveRenderingEnabled(progressive).build())
				.setOldController(view.getController())
				.build());
	}

	public static void load(DraweeView view, FrescoLoader.Scheme scheme, String path, boolean progressive)
	{
		loadImage(view, scheme, path, progressive);
	}

	public static void loadSchemeImage(DraweeView view, FrescoLoader.Scheme scheme, String path, boolean progressive)
	{
		loadImage(view, scheme, path, progressive);
	}

	public static void loadImageWithListener(DraweeView view, FrescoLoader.Scheme scheme, String path, ControllerListener listener)
	{
		loadImage(view, scheme, path, listener);
	}

	// ---- fetching into the caches, for views that read the cached file themselves ----

	public static void loadImage(View view, FrescoLoader.Scheme scheme, String path, final LoadListener listener)
	{
		init(view.getContext());
		listener.onStart();
		Uri u = uri(scheme, path);
		if (u == null)
		{
			listener.onFailure();
			return;
		}
		DataSource<CloseableReference<CloseableImage>> source =
				Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(u), null);
		source.subscribe(new BaseBitmapDataSubscriber()
		{
			@Override
			protected void onNewResultImpl(Bitmap bitmap)
			{
				listener.onSuccess(bitmap);
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource)
			{
				listener.onFailure();
			}
		}, CallerThreadExecutor.getInstance());
	}

	public static void loadLongImage(View view, FrescoLoader.Scheme scheme, String path, LoadListener listener)
	{
		loadImage(view, scheme, path, listener);
	}

	/** The file in Fresco's disk cache that holds url's image, or null when it isn't cached. */
	public static String getCacheFilePath(String url)
	{
		if (url == null || !Fresco.hasBeenInitialized()) return null;
		CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
		BinaryResource res = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
		return res instanceof FileBinaryResource ? ((FileBinaryResource) res).getFile().getAbsolutePath() : null;
	}

	// ---- hierarchies ----

	public static GenericDraweeHierarchy createHierarchy(Resources res)
	{
		return new GenericDraweeHierarchyBuilder(res)
				.setFadeDuration(200)
				.setPlaceholderImage(new ColorDrawable(PLACEHOLDER))
				.build();
	}

	public static GenericDraweeHierarchy buildDefaultHierarchy(Resources res) { return createHierarchy(res); }
	public static GenericDraweeHierarchy buildHierarchy(Resources res) { return createHierarchy(res); }

	/** A circle with a border of the given colour and width (pixels). */
	public static GenericDraweeHierarchy buildCircleHierarchyWithBorder(Resources res, int borderColor, float borderWidth)
	{
		RoundingParams rounding = RoundingParams.asCircle();
		if (borderWidth > 0) rounding.setBorder(borderColor, borderWidth);
		return new GenericDraweeHierarchyBuilder(res)
				.setRoundingParams(rounding)
				.setPlaceholderImage(new ColorDrawable(Color.TRANSPARENT))
				.build();
	}

	public static GenericDraweeHierarchy createRoundHierarchy(Resources res, int borderColor, float borderWidth) { return buildCircleHierarchyWithBorder(res, borderColor, borderWidth); }
	public static GenericDraweeHierarchy buildHeadIconHierarchy(Resources res, int borderColor, float borderWidth) { return buildCircleHierarchyWithBorder(res, borderColor, borderWidth); }

	// ---- caches ----

	public static void clearMemoryCache()
	{
		if (Fresco.hasBeenInitialized()) Fresco.getImagePipeline().clearMemoryCaches();
	}

	public static void clearAllCaches()
	{
		if (Fresco.hasBeenInitialized()) Fresco.getImagePipeline().clearCaches();
	}

	/** Forgets uri's image in memory and on disk, so that it is fetched again. */
	public static void evictFromCache(Uri uri)
	{
		if (Fresco.hasBeenInitialized() && uri != null) Fresco.getImagePipeline().evictFromCache(uri);
	}

	public static void evictCache(Uri uri) { evictFromCache(uri); }
	public static void evictDiskCache(Uri uri) { evictFromCache(uri); }
}

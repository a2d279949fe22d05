/*
 * Lets callers follow a font download with a Callback whose methods take no preview, by adapting
 * it to the base callback. Constructing either form starts the download at once through the base
 * constructor.
 */
package cn.garmevio.download;

import cn.garmevio.dao.TemplatePreview;

public class FontResDownload extends AdditionalResDownloader
{
	/**
	 * A null Callback maps to null rather than to an adapter, so the base skips notifications.
	 * Each call wraps the callback in a new adapter.
	 */
	private static TemplatePreviewDownloadCallback toTemplateCallback(final Callback callback)
	{
		return callback == null ? null : new TemplatePreviewDownloadCallback()
		{
			@Override
			public void onStart(TemplatePreview preview)
			{
				callback.onStart();
			}

			@Override
			public void onProgress(int progress)
			{
				callback.onProgress(progress);
			}

			@Override
			public void onFinish(TemplatePreview preview, String filePath)
			{
				callback.onFinish(filePath);
			}

			@Override
			public void onFail(TemplatePreview preview)
			{
				callback.onFail();
			}
		};
	}

	public FontResDownload(TemplatePreview preview, TemplatePreviewDownloadCallback callback)
	{
		super(preview, callback);
	}

	public FontResDownload(TemplatePreview preview, Callback callback)
	{
		this(preview, toTemplateCallback(callback));
	}

	/**
	 * The argument is already a TemplatePreviewDownloadCallback, so this resolves to the base
	 * setter and does not recurse.
	 */
	public void setCallback(Callback callback)
	{
		setCallback(toTemplateCallback(callback));
	}

	public interface Callback
    {
        void onStart();

        void onProgress(int progress);

        void onFinish(String filePath);

        void onFail();
    }
}

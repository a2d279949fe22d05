package cn.garmevio.cloudalbum.jane.albumPullToRefresh;

/** Told how a pull-to-refresh reload of a cloud album page ended; onFinish comes after either. */
public interface CloudAlbumRefreshInterface
{
	void onSuccess();

	void onFailure();

	void onFinish();
}

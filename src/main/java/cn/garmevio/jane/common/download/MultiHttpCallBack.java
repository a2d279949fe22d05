package cn.garmevio.jane.common.download;

/**
 * What a MutilDownLoadTask reports: how many of its files are done, and the whole group's end.
 * All hooks are no-ops.
 */
public abstract class MultiHttpCallBack extends HttpCallBack {

	public void onItemProgress(int total, int done) {
	}

	public void onAllFinished(Object tag) {
	}

	public void onPartFailed(Object tag, int finished, int failed) {
	}
}

package cn.garmevio.jane.common.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One file for MutilDownloader to fetch. downloadState is MutilDownloader's: 2 running, 3 paused,
 * 4 queued, 5 failed, 6 saved, 12 waiting for a slot. The callbacks added with
 * addUserHttpCallBack are attached to each connection the scheduler gives the task.
 */
public class DownLoadTask {

	public String id = "";
	private String type;
	private String downloadUrl;
	private String downloadFilePath;
	private boolean unZip;
	private String unZipPath;
	private HashMap<Integer, Object> unZipFilter;
	private int downloadState;
	private Long uuid;
	private long progressCount;
	private long currentProgress;
	private HttpConnect downHttp;
	private final List<HttpCallBack> userCallBacks = new ArrayList<HttpCallBack>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id == null ? "" : id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}

	public boolean isUnZip() {
		return unZip;
	}

	public void setUnZip(boolean unZip) {
		this.unZip = unZip;
	}

	public String getUnZipPath() {
		return unZipPath;
	}

	public void setUnZipPath(String unZipPath) {
		this.unZipPath = unZipPath;
	}

	public HashMap<Integer, Object> getUnZipFilter() {
		return unZipFilter;
	}

	public void setUnZipFilter(HashMap<Integer, Object> unZipFilter) {
		this.unZipFilter = unZipFilter;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public Long getUuid() {
		return uuid;
	}

	public void setUuid(Long uuid) {
		this.uuid = uuid;
	}

	public long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(long progressCount) {
		this.progressCount = progressCount;
	}

	public long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public HttpConnect getDownHttp() {
		return downHttp;
	}

	/** Hands the user callbacks to the new connection. */
	public synchronized void setDownHttp(HttpConnect downHttp) {
		this.downHttp = downHttp;
		if (downHttp != null) {
			for (HttpCallBack callBack : userCallBacks) {
				downHttp.attachCallback(callBack);
			}
		}
	}

	public synchronized void addUserHttpCallBack(HttpCallBack callBack) {
		if (callBack != null && !userCallBacks.contains(callBack)) {
			userCallBacks.add(callBack);
			if (downHttp != null) {
				downHttp.attachCallback(callBack);
			}
		}
	}

	public synchronized void ClearUserAllHttpCallBack() {
		if (downHttp != null) {
			for (HttpCallBack callBack : userCallBacks) {
				downHttp.detachCallback(callBack);
			}
		}
		userCallBacks.clear();
	}
}

package cn.garmevio.jane.common.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of DownLoadTasks that MutilDownloader runs together and reports as one through its
 * MultiHttpCallBack. state takes the same values as DownLoadTask's downloadState.
 */
public class MutilDownLoadTask {

	public String id = "";
	public List<DownLoadTask> tasks = new ArrayList<DownLoadTask>();
	public Map<Long, DownLoadTask> failedTasks = new HashMap<Long, DownLoadTask>();
	public int finishedCount;
	public MultiHttpCallBack callback;
	private int state;
	private Long uuid;
	private Object tag;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Long getUuid() {
		return uuid;
	}

	public void setUuid(Long uuid) {
		this.uuid = uuid;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public MultiHttpCallBack getCallback() {
		return callback;
	}

	public void setCallback(MultiHttpCallBack callback) {
		this.callback = callback;
	}
}

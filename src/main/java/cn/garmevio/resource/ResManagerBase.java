package cn.garmevio.resource;

import android.content.Context;

import java.util.ArrayList;

/**
 * Base of a resource list manager. The first getHomeResList fills the list: built-in entries,
 * then local ones, then the cached order; then the network load starts.
 */
public abstract class ResManagerBase<T> {
	protected Context context;
	protected final ArrayList<T> resList = new ArrayList<T>();
	private boolean loaded = false;

	public ResManagerBase(Context context) {
		this.context = context;
	}

	public abstract void initDefaultRes();

	public abstract void initLocalRes();

	public abstract void loadCacheRes();

	public abstract void loadNetRes();

	public ArrayList<T> getHomeResList() {
		boolean first;
		synchronized (resList) {
			first = !loaded;
			if (first) {
				loaded = true;
				initDefaultRes();
				initLocalRes();
				loadCacheRes();
			}
		}
		if (first) {
			loadNetRes();
		}
		return resList;
	}
}

/*
 * Base holder for a resource's id, location and source URL, with type and state codes that default
 * to 0.
 */
package cn.garmevio.resource;

/**
 * 资源父类
 */
public class ResBase {
	private static final String TAG = ResBase.class.getName();

	protected String resId;
	/**
	 * Typed as Object, so callers use toString on it; the shown code stores String paths here.
	 */
	protected Object path;
	protected String url;
	protected int resType = 0;
	protected int state = 0;

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public Object getPath() {
		return path;
	}

	public void setPath(Object path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	@Override
	public String toString() {
		return "id='" + resId + "', path=" + path + ", url='" + url + "', resType=" + resType + ", state=" + state;
	}
}

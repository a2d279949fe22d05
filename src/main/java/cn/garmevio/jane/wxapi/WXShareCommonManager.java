package cn.garmevio.jane.wxapi;

/**
 * Holds the one listener that the next WeChat reply goes to. release() drops it, with the
 * manager, once the caller is done.
 */
public class WXShareCommonManager {

	private static WXShareCommonManager instance;
	private WXShareInterface shareInterface;

	public static synchronized WXShareCommonManager getInstance() {
		if(instance == null) {
			instance = new WXShareCommonManager();
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	public void setShareListener(WXShareInterface shareInterface) {
		this.shareInterface = shareInterface;
	}

	public WXShareInterface getShareInterface() {
		return shareInterface;
	}
}

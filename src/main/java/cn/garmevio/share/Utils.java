package cn.garmevio.share;

import com.elnenor.missionhall.utils.RegularUtils;

/**
 * Account checks of the older login and register frames: an e-mail address, or a mainland
 * mobile number (11 digits starting with 1).
 */
public class Utils {
	private static final Utils INSTANCE = new Utils();

	public static Utils instance() {
		return INSTANCE;
	}

	public boolean IsEmail(String text) {
		return RegularUtils.isEmailValid(text);
	}

	public boolean IsPhone(String text) {
		return RegularUtils.isMobile(text);
	}
}

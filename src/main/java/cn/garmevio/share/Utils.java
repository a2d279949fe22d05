package cn.garmevio.share;

import java.util.regex.Pattern;

/**
 * Account checks of the older login and register frames: an e-mail address, or a mainland
 * mobile number (11 digits starting with 1).
 */
public class Utils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Utils INSTANCE = new Utils();

	public static Utils instance() {
		return INSTANCE;
	}

	public boolean IsEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	public boolean IsPhone(String text) {
		return text != null && PHONE.matcher(text).matches();
	}
}

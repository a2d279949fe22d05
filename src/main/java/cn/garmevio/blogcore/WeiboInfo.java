/*
 * Integer codes shared by the blog classes. WeiXinBlog stores the ERR_ constants in lastError, and
 * its showError maps most of them to toast text. The FLAG_BIT constants are single powers of two,
 * so they can be combined with bitwise OR and tested with AND.
 */
package cn.garmevio.blogcore;

/**
 * 微博相关配置
 */
public class WeiboInfo
{
	public static final int ERR_URL = 0x5015;
	public static final int CODE_20502 = 0x5016;
	public static final int ERR_PATH_EMPTY = 0x5017;
	/**
	 * Each FLAG_BIT value has exactly one bit set, from 1 up to 256.
	 */
	public static final int FLAG_BIT_1 = 1;
	public static final int FLAG_BIT_2 = 2;
	public static final int FLAG_BIT_4 = 4;
	public static final int FLAG_BIT_8 = 8;
	public static final int FLAG_BIT_16 = 0x10;
	public static final int FLAG_BIT_32 = 0x20;
	public static final int FLAG_BIT_64 = 0x40;
	public static final int FLAG_BIT_128 = 0x80;
	public static final int FLAG_BIT_256 = 256;
	public static final int CODE_12289 = 12289;
	public static final int CODE_16385 = 0x4001;
	public static final int CODE_16386 = 0x4002;
	public static final int CODE_20481 = 0x5001;
	public static final int ERR_EMOJI_SIZE = 0x5002;
	public static final int ERR_TEXT = 0x5003;
	public static final int CODE_20484 = 0x5004;
	public static final int CODE_20485 = 0x5005;
	public static final int CODE_20486 = 0x5006;
	public static final int CODE_20487 = 0x5007;
	public static final int CODE_20488 = 0x5008;
	public static final int CODE_20489 = 0x5009;
	public static final int ERR_NOT_INSTALLED = 0x5010;
	public static final int CODE_20497 = 0x5011;
	public static final int ERR_VERSION_LOW = 0x5012;
	public static final int ERR_THUMBNAIL = 0x5013;
	public static final int ERR_IMAGE_MISSING = 0x5014;
}

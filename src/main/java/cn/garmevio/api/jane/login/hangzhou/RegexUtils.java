package cn.garmevio.api.jane.login.hangzhou;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则表达式工具类
 */
public class RegexUtils {

    /**
     * 正则表达式：至少5位数字
     */
    private static final String REGEX_AT_LEAST_FIVE_NUM = "^\\d{5,}$";

    /**
     * 判断输入是否至少5位数字
     *
     * @param input 输入对象
     * @return 如果输入的CharSequence全是数字且至少5位则返回true，否则返回false
     */
    public static boolean isAtLeastFiveNumber(final CharSequence input) {
        // Digits only, length 5 or more: "12345" matches, while "1234" and "+8612345" do not.
        return isMatch(REGEX_AT_LEAST_FIVE_NUM, input);
    }


    /**
     * 判断输入是否匹配正则表达式
     *
     * @param regex 正则表达式
     * @param input 输入对象
     * @return 输入非空且按照指定的正则表达式全匹配则返回true
     */
    public static boolean isMatch(final String regex, final CharSequence input) {
        // Pattern.matches needs the whole input to match, and it compiles the regex on every call.
        return !TextUtils.isEmpty(input) && Pattern.matches(regex, input);
    }
}

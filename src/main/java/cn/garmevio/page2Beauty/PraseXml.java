/*
 * Pulls the first date and pic values out of an XML string by plain text search for their tags,
 * without any XML parser, and returns them in an XmlBean; ToBeauty uses the result to decide
 * whether to fetch and show an image.
 */
package cn.garmevio.page2Beauty;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.JaneStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 解析xml中的日期和图片地址
 */
public class PraseXml {
    /**
     * Returns null only when result is null; otherwise it returns a bean, and each field stays at
     * its default when its opening or closing tag is absent. Only the first occurrence of each tag
     * is read, and the closing tag must come after the opening one for substring to succeed.
     */
    public static XmlBean parseBean(String result) {
        XmlBean bean = null;
        if (result != null) {
            PLog.debug("ToBeauty", "xml --" + result);
            bean = new XmlBean();
            int start = -1;
            int end = -1;

            start = result.indexOf("<date>");
            end = result.indexOf("</date>");
            if (start != -1 && end != -1) {
                String str = result.substring(start + "<date>".length(), end).trim();
                str = JaneStringUtils.toNumberString(str);
                bean.date = Long.parseLong(str);
            }

            start = result.indexOf("<pic>");
            end = result.indexOf("</pic>");
            if (start != -1 && end != -1) {
                bean.pic = result.substring(start + "<pic>".length(), end).trim();
                try {
                    // The pic text is URL-decoded as UTF-8, so a value such as "a%2Fb.jpg" becomes
                    // "a/b.jpg".
                    bean.pic = URLDecoder.decode(bean.pic, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return bean;
    }
}

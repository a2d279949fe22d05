/*
 * Declares share operations for text, a URI or lists of tags and URLs, plus flag setting, flag
 * updating and clearing; implementers supply every behavior.
 */
package cn.garmevio.wonderful;

import android.net.Uri;

import java.util.List;

public interface Wfsinterface {
    void shareText(String title, String text, String path);
    void shareUriWithTags(Uri uri, int selectState, List<String> title, List<String> url);
    void setFlag(String tags, String sysTag, boolean isSet);
    void updateFlag(String tags, String sysTag, boolean isSet);
    void shareWithTags(String title, String subject, List<String> tag, List<String> url);
    void shareTextWithType(String title, String subject, String path, int type);
    void clear();
}

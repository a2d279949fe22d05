package com.garnefen.circle;

import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Link {
    public String wifiUrl;
    public String url;
    public String rawUrl;
    public String type = TYPE_INNER_WEB;
    public HashMap<String, String> params;

    public static final String TYPE_INNER_WEB = "inner_web";
    public static final String TYPE_OUTSIDE_WEB = "outside_web";
    public static final String TYPE_INNER_APP = "inner_app";
    public static final String TYPE_OUTSIDE_APP = "outside_app";

    public Link() {
    }

    /**
     * Copies wifiUrl, url, type and params from parse(url); rawUrl is not copied and stays null.
     */
    public Link(String url) {
        Link link = parse(url);
        this.wifiUrl = link.wifiUrl;
        this.url = link.url;
        this.type = link.type;
        this.params = link.params;
    }

    public static Link parse(String url) {
        Link link = null;
        if (url != null && url.length() > 0) {
            link = new Link();
            link.url = url;
            link.rawUrl = url;

            if (url != null) {
                try {
                    //将String url的参数部分转化成一个nameValue List
                    List<NameValuePair> tmpParams = URLEncodedUtils.parse(new URI(url), "UTF-8");
                    if (tmpParams != null) {
                        link.params = new HashMap<String, String>();
                        for (NameValuePair nameValuePair : tmpParams) {
                            link.params.put(nameValuePair.getName(), nameValuePair.getValue());
                        }
                    }
                } catch (Exception e) {
                    Log.d("parseurlexception", "open link exception--->" + e.getMessage());
                }

                if (url.startsWith("sns://")) {
                    if (link.params != null) {
                        String t = link.params.get("type");
                        if (t != null
                                && (t.equals(TYPE_INNER_WEB) || t.equals(TYPE_OUTSIDE_WEB)
                                || t.equals(TYPE_INNER_APP) || t.equals(TYPE_OUTSIDE_APP))) {
                            link.type = t;
                        }
                        if (link.type != null && (link.type.equals(TYPE_INNER_WEB) || link.type.equals(TYPE_OUTSIDE_WEB))) {
                            // 这里只需要获取其中的一个String->url,以及wifi_url
                            link.url = link.params.get("url");
                            link.wifiUrl = link.params.get("wifi_url");
                        }
                    }
                }
            }
        }
        return link;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}

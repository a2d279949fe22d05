// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.VideoSourceObject).
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}

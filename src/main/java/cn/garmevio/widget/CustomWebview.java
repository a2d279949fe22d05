/*
 * A WebView that can jump to the bottom of its content and logs every vertical scroll range it
 * computes.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class CustomWebview extends WebView {
    private static final String TAG ="mywebview";

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebview(Context context) {
        super(context);
    }

    public void scrollToBottom() {
        int yOffset = computeVerticalScrollRange(); //获取到webview的最大高度
        // A range of 0, such as before content has loaded, leaves the scroll position unchanged.
        if (yOffset > 0) {
            scrollTo(0, yOffset); //直接将webview.y 变化到 最大高度的位置
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // The value is passed through unchanged. The framework also calls this for scrollbars, so
        // each call writes an info log line.
        int range = super.computeVerticalScrollRange();
        Log.i(TAG, "computeVerticalScrollRange"+range);
        return range;
    }
}

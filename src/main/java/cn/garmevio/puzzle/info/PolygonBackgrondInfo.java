/*
 * Background layer that adds a public bitmap field, mBmpBg, to the polygon base. Its recyleBitmap
 * override is empty, so mBmpBg is not released through it.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;

import cn.garmevio.bmp.cache.XqBitmap;

//背景
public class PolygonBackgrondInfo extends PolygonInfoBase {

    public XqBitmap mBmpBg =null;

    public PolygonBackgrondInfo(Context context) {
        super(context);
    }

    @Override
    public void recyleBitmap() {
        
    }
}

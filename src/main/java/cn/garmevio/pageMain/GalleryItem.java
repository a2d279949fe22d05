package cn.garmevio.pageMain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

import cn.garmevio.jane.R;
import cn.garmevio.pageMain.widget.GalleryItemLayout;

/**
 * One picture of the home gallery (MainPageV2): the cover of a template or an ad, and in debug
 * mode its position and id over it.
 */
public class GalleryItem extends RelativeLayout {

    private final ImageView cover;
    private final TextView infoText;
    private boolean debugMode;

    public GalleryItem(Context context) {
        super(context);
        View item = new GalleryItemLayout().createItemView(context);
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cover = (ImageView) item.findViewById(R.id.gallery_item_iv_cover);
        infoText = (TextView) item.findViewById(R.id.gallery_item_tv_info);
    }

    /** Clears what a recycled item showed before. */
    public void reset() {
        cover.setImageDrawable(null);
        infoText.setText("");
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        infoText.setVisibility(debugMode ? VISIBLE : GONE);
    }

    /** A resource id, a file path or an asset path; null shows nothing. */
    public void setImage(Object image) {
        Bitmap bmp = null;
        if (image instanceof Integer) {
            bmp = BitmapFactory.decodeResource(getResources(), (Integer) image);
        } else if (image instanceof String) {
            String path = (String) image;
            if (new File(path).exists()) {
                bmp = BitmapFactory.decodeFile(path);
            } else {
                try {
                    InputStream in = getContext().getAssets().open(path);
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    bmp = null;
                }
            }
        }
        cover.setImageBitmap(bmp);
    }

    public void setInfoText(String text) {
        infoText.setText(text);
        infoText.setVisibility(debugMode ? VISIBLE : GONE);
    }
}

/*
 * Builds one gallery row in code: a stretched shadow image with a full-size cover stacked on it, a
 * video icon in the top-left corner and a debug text label. The ids it assigns are the ones
 * GalleryAdapter looks up, and the icon and label start hidden until the adapter decides to show
 * them.
 */
package cn.garmevio.pageMain.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class GalleryItemLayout {

    public View createItemView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);

        //添加背景图
        ImageView background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        background.setImageResource(R.drawable.img_shadow);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(background, params);

        int padding = Utils.toScreenPixel(17);

        // Added after the background, so the cover draws on top of the shadow and fills the same
        // area.
        ImageView cover = new ImageView(context);
        cover.setId(R.id.gallery_item_iv_cover);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(cover, params);

        ImageView videoIcon = new ImageView(context);
        videoIcon.setId(R.id.gallery_item_iv_video_icon);
        videoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Hidden by default; INVISIBLE keeps its space in the layout.
        videoIcon.setVisibility(View.INVISIBLE);
        videoIcon.setImageResource(R.drawable.main_page_template_video_icon);
        params = new RelativeLayout.LayoutParams(Utils.toScreenPixel(56), Utils.toScreenPixel(60));
        params.setMargins(Utils.toScreenPixel(16), 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(videoIcon, params);

        TextView infoText = new TextView(context);
        infoText.setId(R.id.gallery_item_tv_info);
        infoText.setTextSize(16);
        infoText.setTextColor(Color.RED);
        // GONE until debug mode shows it; the same scaled margin on all four sides keeps it off
        // the row's edges.
        infoText.setVisibility(View.GONE);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, padding, padding);
        layout.addView(infoText, params);

        return layout;
    }

}

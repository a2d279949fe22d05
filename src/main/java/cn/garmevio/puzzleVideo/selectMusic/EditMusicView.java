/*
 * Draws one waveform item as a horizontal row of seven thin bars of fixed heights, all dimmed at
 * first. setStartAlpha brightens the bars on one side of a pixel offset, which lets CutMusicPage
 * show which part of each item lies inside its selection frame.
 */
package cn.garmevio.puzzleVideo.selectMusic;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EditMusicView extends LinearLayout {

    private Context context;
    private List<ImageView> itemImgs;

    public EditMusicView(Context context) {
        super(context);
        this.context = context;
        itemImgs = new ArrayList<>();
        initItems();
    }

    private void initItems() {

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params = null;
        // Heights run 24, 34, 38, 38, 34, 24, 12. Every bar is 4 wide with a 7 left margin, so
        // each bar takes 11 and the item takes 77, the same as CutMusicPage's itemWidth.
        for (int i = 0; i < 7; i++) {
            ImageView imageView = new ImageView(context);
            if (i == 0 || i == 5) {
                params = new LinearLayout.LayoutParams(Utils.getRealPixel(4), Utils.getRealPixel(24));
                imageView.setImageResource(R.drawable.cut_music_second);
            } else if (i == 1 || i == 4) {
                params = new LinearLayout.LayoutParams(Utils.getRealPixel(4), Utils.getRealPixel(34));
                imageView.setImageResource(R.drawable.cut_music_third);
            } else if (i == 2 || i == 3) {
                params = new LinearLayout.LayoutParams(Utils.getRealPixel(4), Utils.getRealPixel(38));
                imageView.setImageResource(R.drawable.cut_music_max);
            } else if (i == 6) {
                params = new LinearLayout.LayoutParams(Utils.getRealPixel(4), Utils.getRealPixel(12));
                imageView.setImageResource(R.drawable.cut_music_min);
            }
            params.setMargins(Utils.getRealPixel(7), 0, 0, 0);
            imageView.setAlpha(0.12f);
            itemImgs.add(imageView);
            addView(imageView, params);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ImageView> getItemImgs() {
        return itemImgs;
    }

    /**
     * Bar i ends at (i + 1) × 11 scaled pixels. In full-alpha mode, bars ending before offset
     * light up; otherwise, bars ending after it do; the rest go back to 0.12. Example: offset 40
     * lights bars 0 to 2 in full-alpha mode and bars 3 to 6 otherwise.
     */
    public void setStartAlpha(float offset, boolean isFullAlpha) {
        for (int i = 0; i < itemImgs.size(); i++) {
            ImageView imageView = itemImgs.get(i);
            if (isFullAlpha) {
                if ((i + 1) * Utils.getRealPixel(11) < offset) {
                    imageView.setAlpha(1f);
                } else {
                    imageView.setAlpha(0.12f);
                }
            } else {
                if ((i + 1) * Utils.getRealPixel(11) > offset) {
                    imageView.setAlpha(1f);
                } else {
                    imageView.setAlpha(0.12f);
                }
            }
        }
    }
}

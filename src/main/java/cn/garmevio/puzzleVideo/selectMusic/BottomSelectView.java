/*
 * Shows a horizontal row of small dot images and highlights one of them as the current position.
 * setChooseViewSize must be called before setPosition, because the list of dots is only created
 * when a size is set.
 */
package cn.garmevio.puzzleVideo.selectMusic;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BottomSelectView extends LinearLayout {

    private Context context;

    /**
     * -1 means no count has been set yet; addItemViews returns without building anything while it
     * holds.
     */
    private int chooseViewSize = -1;

    private List<ImageView> itemViews;
    private LinearLayout.LayoutParams itemParams;

    public BottomSelectView(Context context) {
        super(context);
        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setChooseViewSize(int viewSize){
        chooseViewSize = viewSize;
        addItemViews();
    }

    /**
     * Resets every dot to the unselected image, then highlights the one at position; a position
     * equal to or above the dot count leaves all dots unselected.
     */
    public void setPosition(int position){
        for(int i=0; i<itemViews.size(); i++){
            itemViews.get(i).setImageResource(R.drawable.music_position_noll_icon);
        }
        if(position < itemViews.size()){
            itemViews.get(position).setImageResource(R.drawable.music_position_select_icon);
        }
    }


    private void addItemViews(){
        if(chooseViewSize == -1){
            return;
        }
        itemViews = new ArrayList<>();
        for(int i=0; i<chooseViewSize; i++){
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.music_position_noll_icon);
            // Each dot is 10 by 10 scaled pixels with a 12-pixel right margin, so five dots take 5
            // × 22 = 110 scaled pixels of width.
            itemParams = new LinearLayout.LayoutParams(Utils.getRealPixel(10), Utils.getRealPixel(10));
            itemParams.setMargins(0, 0, Utils.getRealPixel(12), 0);
            addView(imageView, itemParams);
            itemViews.add(imageView);
        }
    }
}

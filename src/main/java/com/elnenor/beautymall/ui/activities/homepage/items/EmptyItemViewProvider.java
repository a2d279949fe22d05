/*
 * Renders an EmptyItem as a spacer view whose background color and height come from the item's
 * strings. The color is applied only when it has the form #RRGGBB or #AARRGGBB. The height is
 * scaled from a 1280-unit design height to the screen's pixel height.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnenor.beautymall.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.multitype.ItemViewProvider;

public class EmptyItemViewProvider extends ItemViewProvider<EmptyItem, EmptyItemViewProvider.EmptyViewHolder>{

    @NonNull
    @Override
    protected EmptyViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.item_section_empty, root, false);
        return new EmptyViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull EmptyViewHolder emptyViewHolder, @NonNull EmptyItem emptyItem) {
           emptyViewHolder.bind(emptyItem);
    }


    static class EmptyViewHolder extends RecyclerView.ViewHolder{

        private View emptyView;

        EmptyViewHolder(View itemView) {
            super(itemView);

            emptyView=itemView.findViewById(R.id.section_item_empty);
        }

        public void bind(EmptyItem emptyItem ){
            // Only the two hex forms pass the check; values such as "#F00" or "red" leave the
            // background unchanged.
            if (emptyItem.getColor()!=null&&isHexColor(emptyItem.getColor())){
                emptyView.setBackgroundColor(Color.parseColor(emptyItem.getColor()));
            }
            //按1280的设计高度换算成屏幕上的高度
            if (emptyItem.getHeight()!=null){
                // The cast requires the spacer's layout params to be LinearLayout params.
                LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) emptyView.getLayoutParams();
                // The last two characters are dropped before parsing: for "100px" on a
                // 1920-pixel-tall screen, 100 / 1280 * 1920 = 150 pixels. If the rest is not a
                // number, Double.parseDouble throws NumberFormatException.
                layoutParams.height= (int) ( (Double.parseDouble(emptyItem.getHeight().substring(0,emptyItem.getHeight().length()-2))/1280)*emptyView.getContext().getResources().getDisplayMetrics().heightPixels);
                emptyView.setLayoutParams(layoutParams);
            }
        }

        private boolean isHexColor(String color){
            Pattern p = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");//严格检测颜色格式

           Matcher matcher=p.matcher(color);

           return matcher.matches();
        }
    }

}

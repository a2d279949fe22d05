/*
 * Lays out a titled picker of icon buttons: a caption and divider line, then up to four icons in a
 * first row and every remaining icon in a second row. The caller sets the title, the normal and
 * selected icon resource arrays, optional captions and the initial index, then calls build once.
 * build turns each resource pair into a selector drawable, makes the whole layout clickable and
 * creates the rows. Selection is shown through each ImageView's selected state. Taps reach the
 * Call listener either as an icon index or as a click on empty space.
 */
package cn.garmevio.puzzle.label;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

/**
 * 带标题的图标选择布局，每行最多四个图标
 */

public class SelLabelLayout extends RelativeLayout implements View.OnClickListener {
    private String labelTitle;
    private int[] iconBackgrounds;
    /**
     * One ImageView per icon, indexed like iconBackgrounds. initItems fills it, and onClick
     * searches it to find which icon was tapped.
     */
    private View[] itemViews;
    private int[] hoverBackgrounds;
    private Drawable[] drawables;
    private String[] iconTexts;
    /**
     * Index shown as selected, starting at 0. A value of -1, or one at or past the icon count,
     * leaves no icon selected.
     */
    private int selectedIndex = 0;
    private Call listener;

    /**
     * onItemSelected receives a tapped icon's index; onContainerClick fires when the tap lands on
     * the layout itself.
     */
    public interface Call {
        void onContainerClick();

        void onItemSelected(int index);
    }

    public SelLabelLayout(Context context) {
        super(context);
    }

    public void setBtnOnClickListener(Call listener) {
        this.listener = listener;
    }

    /**
     * Every icon is deselected, then the selection is restored. A tapped icon becomes
     * selectedIndex, while a background tap leaves selectedIndex unchanged, so the earlier choice
     * is highlighted again. Example: with icon 2 selected, a background tap re-selects 2 and calls
     * onContainerClick; tapping icon 0 selects 0 and calls onItemSelected(0).
     */
    @Override
    public void onClick(View v) {
        boolean handle = false;
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].setSelected(false);
            if (v == itemViews[i]) {
                selectedIndex = i;
                handle = true;
            }
        }
        // Guards against a selectedIndex preset through setSelectIcon that is -1 or past the end.
        if (selectedIndex != -1 && selectedIndex < itemViews.length) {
            itemViews[selectedIndex].setSelected(true);
        }
        // handle is true only when v matched an icon, so onItemSelected always receives a valid
        // index.
        if (listener != null && !handle) {
            listener.onContainerClick();
        } else if (listener != null) {
            listener.onItemSelected(selectedIndex);
        }
    }

    public void setLabelTitle(String labelTitle) {
        this.labelTitle = labelTitle;
    }

    public void setIconBg(int[] iconBg) {
        this.iconBackgrounds = iconBg;
    }

    public void setIconBgHover(int[] iconBgHover) {
        this.hoverBackgrounds = iconBgHover;
    }

    public void setIconText(String[] iconText) {
        this.iconTexts = iconText;
    }

    /**
     * Takes effect on the icons only if called before build, since initItems reads it to set the
     * initial selected state. After build it only changes which icon a background tap highlights
     * again.
     */
    public void setSelectIcon(int selectIcon) {
        this.selectedIndex = selectIcon;
    }

    /**
     * Call once, after setIconBg and setIconBgHover. hoverBackgrounds needs at least as many
     * entries as iconBackgrounds. labelTitle and iconTexts are read now, so later setter calls do
     * not change the built views.
     */
    public void build() {
        drawables = new Drawable[iconBackgrounds.length];
        for (int i = 0; i < iconBackgrounds.length; i++) {
            Drawable drawable = createSelectorDrawable(getContext(), iconBackgrounds[i], hoverBackgrounds[i]);
            drawables[i] = drawable;
        }

        // Registering on the layout itself is what turns taps outside the icons into
        // onContainerClick.
        setOnClickListener(this);
        initItems();
    }

    private void initItems() {
        //标题栏
        LinearLayout titleLayout = new LinearLayout(getContext());
        // Ids 121 to 123 anchor the BELOW rules; icons use their
        // index as id, so item count must stay below 121.
        titleLayout.setId(121);
        RelativeLayout.LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLp.setMargins(Utils.scaleSize(50), 0, 0, 0);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleLayout, titleLp);
        //标题
        TextView labelTv = new TextView(getContext());
        labelTv.setTextSize(12);
        labelTv.setTextColor(getResources().getColor(R.color.puzzle_label_title_color));
        labelTv.setText(labelTitle);
        labelTv.setPadding(0, 0, Utils.scaleSize(14), 0);
        titleLayout.addView(labelTv);
        //title分割线
        View lineView = new View(getContext());
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(1));
        lineView.setBackgroundColor(getResources().getColor(R.color.puzzle_label_line_color));
        titleLayout.addView(lineView, lineLp);

        itemViews = new View[drawables.length];
        //图标容器（第一行）
        int colNum = drawables.length > 4 ? 4 : drawables.length;
        LinearLayout imgLayer = new LinearLayout(getContext());
        imgLayer.setId(122);
        RelativeLayout.LayoutParams imgLayerRlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgLayer.setOrientation(LinearLayout.HORIZONTAL);
        imgLayerRlp.setMargins(Utils.scaleSize(8), 0, 0, 0);
        imgLayerRlp.addRule(RelativeLayout.BELOW, 121);
        addView(imgLayer, imgLayerRlp);

        for (int i = 0; i < colNum; i++) {
            Drawable drawable = drawables[i];
            LinearLayout iconContainer = new LinearLayout(getContext());
            LinearLayout.LayoutParams iconContainerLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A cell is 42 + 92 + 42 = 176 scaled units wide when its caption is no wider than the
            // 92-unit icon, matching the fixed 176-unit cells of the second row.
            iconContainerLp.setMargins(Utils.scaleSize(42), Utils.scaleSize(52), Utils.scaleSize(42), 0);
            iconContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            iconContainer.setOrientation(LinearLayout.VERTICAL);
            iconContainer.setLayoutParams(iconContainerLp);
            // A clickable container with no listener consumes taps on its own area outside the
            // icon, such as the caption, so those reach neither onClick nor onContainerClick.
            iconContainer.setClickable(true);
            imgLayer.addView(iconContainer);

            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
            iv.setImageDrawable(drawable);
            // View ids equal the item index.
            iv.setId(i);
            itemViews[i] = iv;
            if (selectedIndex == i) {
                iv.setSelected(true);
            }
            iv.setOnClickListener(this);
            iconContainer.addView(iv, ivLp);

            // Captions are optional; when given, iconTexts needs an entry for every icon.
            if (iconTexts != null) {
                TextView tv = new TextView(getContext());
                tv.setText(iconTexts[i]);
                LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tvLp.setMargins(0, Utils.scaleSize(10), 0, 0);
                tv.setTextSize(11);
                tv.setTextColor(getResources().getColor(R.color.puzzle_label_text_color));
                iconContainer.addView(tv, tvLp);
            }
        }

        // All icons beyond the fourth go into one second row below the first row's id, however
        // many there are; there is no third row.
        if (colNum != drawables.length) {
            //图标容器（第二行）
            if (colNum < drawables.length) {
                LinearLayout imgLayer2 = new LinearLayout(getContext());
                imgLayer2.setId(123);
                RelativeLayout.LayoutParams imgLayerRlp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imgLayer2.setOrientation(LinearLayout.HORIZONTAL);
                imgLayerRlp2.setMargins(Utils.scaleSize(8), 0, 0, 0);
                imgLayerRlp2.addRule(RelativeLayout.BELOW, 122);
                addView(imgLayer2, imgLayerRlp2);

                for (int i = colNum; i < drawables.length; i++) {
                    Drawable drawable = drawables[i];
                    RelativeLayout iconContainer2 = new RelativeLayout(getContext());
                    // Second-row cells have a fixed 176-unit width with the icon centred inside
                    // them, and a bottom margin of 58 that the first row does not have.
                    LinearLayout.LayoutParams iconContainerLp2 = new LinearLayout.LayoutParams(Utils.scaleSize(176), LayoutParams.WRAP_CONTENT);
                    iconContainerLp2.setMargins(0, Utils.scaleSize(39), 0, Utils.scaleSize(58));
                    imgLayer2.addView(iconContainer2, iconContainerLp2);

                    LinearLayout iconContainer3 = new LinearLayout(getContext());
                    RelativeLayout.LayoutParams iconContainerLp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    iconContainer3.setGravity(Gravity.CENTER_HORIZONTAL);
                    iconContainer3.setOrientation(LinearLayout.VERTICAL);
                    iconContainer3.setClickable(true);
                    iconContainerLp3.addRule(CENTER_HORIZONTAL);
                    iconContainer2.addView(iconContainer3, iconContainerLp3);

                    ImageView iv = new ImageView(getContext());
                    LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
                    iv.setImageDrawable(drawable);
                    iv.setId(i);
                    itemViews[i] = iv;
                    if (selectedIndex == i) {
                        iv.setSelected(true);
                    }
                    iv.setOnClickListener(this);
                    iconContainer3.addView(iv, ivLp);

                    if (iconTexts != null) {
                        TextView tv = new TextView(getContext());
                        tv.setText(iconTexts[i]);
                        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        tvLp.setMargins(0, Utils.scaleSize(10), 0, 0);
                        tv.setTextSize(11);
                        tv.setTextColor(getResources().getColor(R.color.puzzle_label_text_color));
                        iconContainer3.addView(tv, tvLp);
                    }
                }
            }
        }
    }

    public static StateListDrawable createSelectorDrawable(Context context, int normal, int focused) {
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so the selected entry must be added before the default one.
        bg.addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(focused));
        bg.addState(new int[]{}, context.getResources().getDrawable(normal));
        return bg;
    }
}

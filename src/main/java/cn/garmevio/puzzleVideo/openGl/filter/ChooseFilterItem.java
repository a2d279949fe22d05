/*
 * A RelativeLayout that shows one filter as a cover image with a name label, a selection overlay,
 * a lock icon and a red dot, and reports clicks to a FilterSelectListener. initViews builds the
 * child views once. setData then rebinds them to a TepFilterInfo, so the same item can be reused
 * for other filters. VIP entries depend on Configure.isColorfulUnlocked: when locked, a click
 * opens the VIP dialog. When unlocked, the red dot shows until the filter's id is found in the
 * used-id string kept through Configure.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pay.VipDialog;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

public class ChooseFilterItem extends RelativeLayout {
    private Context context;
    private TepFilterInfo filterInfo;
    private ImageView coverImage;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout labelLayout;
    private RelativeLayout selectedLayout;
    private ImageView selectIcon;
    private TextView nameText;
    private ImageView redDot;
    private ImageView lockIcon;
    /**
     * When this is null, clicks do nothing at all, including the VIP dialog for locked entries.
     */
    private FilterSelectListener selectListener;

    public ChooseFilterItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Rebinds the children to the given filter; initViews has already run from the constructor.
     * The name text and the theme look are overwritten only when the data supplies them, so a
     * reused item otherwise keeps its earlier values.
     */
    public void setData(TepFilterInfo data) {
        this.filterInfo = data;
        // The entry named ORIGINAL shows its picture bitmap. Every other entry shows the cover
        // bitmap loaded with the context.
        if (!TextUtils.isEmpty(data.getName()) && data.getName().equals("ORIGINAL")) {
            Bitmap bitmap = filterInfo.getPicBitmap();
            Drawable drawable = new BitmapDrawable(bitmap);
            coverImage.setImageDrawable(drawable);
        } else {
            Bitmap bitmap = filterInfo.getCoverBitmap(context);
            Drawable drawable = new BitmapDrawable(bitmap);
            coverImage.setImageDrawable(drawable);
        }
        // A null name leaves whatever text the view showed before.
        if (data.getName() != null) {
            nameText.setText(data.getName());
        }
        // Lock and dot visibility are set here first. updateRedDot at the end may hide the dot
        // again for a VIP filter whose id is already recorded.
        updateLockIcon();

        // Each theme from 0 to 5 gives the label and the selection overlay one shared color and
        // sizes the check icon. Every case rewrites the padding, because a reused view may still
        // carry the right padding that only theme 5 adds. Any other theme matches no case and
        // keeps the colors, icon and padding left by initViews or an earlier bind.
        switch (data.getTheme()) {
            case 0:
                labelLayout.setBackgroundColor(0xB368555B);
                selectedLayout.setBackgroundColor(0xB368555B);
                // Theme 0 uses a 38 by 38 icon, while themes 1 to 5 use the other icon at 68 by
                // 33.
                selectIcon.setImageResource(R.drawable.filter_video_choose_icon);
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) selectIcon.getLayoutParams();
                lp1.width = Utils.getRealPixel(38);
                lp1.height = Utils.getRealPixel(38);
                this.setPadding(Utils.getRealPixel(10), 0, 0, 0);
                selectIcon.setLayoutParams(lp1);
                break;
            case 1:
                labelLayout.setBackgroundColor(0xB353B2A8);
                selectedLayout.setBackgroundColor(0xB353B2A8);
                selectIcon.setImageResource(R.drawable.filter_video_choose_other_icon);
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) selectIcon.getLayoutParams();
                lp2.width = Utils.getRealPixel(68);
                lp2.height = Utils.getRealPixel(33);
                this.setPadding(Utils.getRealPixel(10), 0, 0, 0);
                selectIcon.setLayoutParams(lp2);
                break;
            case 2:
                labelLayout.setBackgroundColor(0xB3D87E8A);
                selectedLayout.setBackgroundColor(0xB3D87E8A);
                selectIcon.setImageResource(R.drawable.filter_video_choose_other_icon);
                RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) selectIcon.getLayoutParams();
                lp3.width = Utils.getRealPixel(68);
                lp3.height = Utils.getRealPixel(33);
                this.setPadding(Utils.getRealPixel(10), 0, 0, 0);
                selectIcon.setLayoutParams(lp3);
                break;
            case 3:
                labelLayout.setBackgroundColor(0xB3CA9F70);
                selectedLayout.setBackgroundColor(0xB3CA9F70);
                selectIcon.setImageResource(R.drawable.filter_video_choose_other_icon);
                RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) selectIcon.getLayoutParams();
                lp4.width = Utils.getRealPixel(68);
                lp4.height = Utils.getRealPixel(33);
                this.setPadding(Utils.getRealPixel(10), 0, 0, 0);
                selectIcon.setLayoutParams(lp4);
                break;
            case 4:
                labelLayout.setBackgroundColor(0xB380ABF5);
                selectedLayout.setBackgroundColor(0xB380ABF5);
                selectIcon.setImageResource(R.drawable.filter_video_choose_other_icon);
                RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) selectIcon.getLayoutParams();
                lp5.width = Utils.getRealPixel(68);
                lp5.height = Utils.getRealPixel(33);
                this.setPadding(Utils.getRealPixel(10), 0, 0, 0);
                selectIcon.setLayoutParams(lp5);
                break;
            case 5:
                labelLayout.setBackgroundColor(0xB3557693);
                selectedLayout.setBackgroundColor(0xB3557693);
                selectIcon.setImageResource(R.drawable.filter_video_choose_other_icon);
                RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams) selectIcon.getLayoutParams();
                lp6.width = Utils.getRealPixel(68);
                lp6.height = Utils.getRealPixel(33);
                this.setPadding(Utils.getRealPixel(10), 0, Utils.getRealPixel(10), 0);
                selectIcon.setLayoutParams(lp6);
                break;
        }
        // The overlay has the same size and top margin as the cover, so GONE removes the selected
        // look entirely.
        if (data.isSelect()) {
            selectedLayout.setVisibility(VISIBLE);
        } else {
            selectedLayout.setVisibility(GONE);
        }
        updateRedDot();
        // The same listener instance is set again on each bind. It reads filterInfo at click time,
        // so it acts on the data from the latest bind.
        this.setOnClickListener(clickListener);
    }

    public void setFilterSelectListener(FilterSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Clicks arrive through onDebouncedClick of NoDoubleClickListener. Non-VIP filters are
     * reported straight away. VIP filters are reported only when unlocked; otherwise the VIP
     * dialog opens instead.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (selectListener != null) {
                if (filterInfo.isVip()) {
                    if (Configure.isColorfulUnlocked()) {
                        selectListener.onFilterSelected(filterInfo);
                        // The dot is hidden on the view right away. Whether it stays hidden after
                        // a rebind depends on updateRedDot finding the id in the used-id string.
                        redDot.setVisibility(View.GONE);

                        String usedIds = Configure.getVipFilterRedDotUsed();
                        boolean isUsed = false;
                        if (usedIds != null) {
                            // Ids are stored as one '|'-terminated string, and the check matches
                            // a whole '|'-delimited id in it.
                            if (("|" + usedIds).contains("|" + filterInfo.getId() + "|")) {
                                isUsed = true;
                            }
                            // The id is appended with its trailing '|' so later checks keep
                            // matching whole ids. An id that is already present is not appended
                            // again.
                            if (!isUsed) {
                                Configure.addVipFilterRedDotUsed(filterInfo.getId() + "|");
                            }
                        }
                    } else {
                        VipDialog.show(MainActivity.getInstance(), 3,
                                Utils.loadDefaultBackground(ChooseFilterItem.this.getContext()));
                    }
                } else {
                    selectListener.onFilterSelected(filterInfo);
                }
            }
        }
    };

    /**
     * Acts only on VIP filters. When unlocked, the dot shows unless the id is in the used-id
     * string. When locked, the lock icon shows and the dot keeps the state updateLockIcon gave it.
     */
    private void updateRedDot() {
        if (filterInfo != null && filterInfo.isVip()) {
            if (Configure.isColorfulUnlocked()) {//如果用户有权使用vip贴图
                String usedIds = Configure.getVipFilterRedDotUsed();// 获取保存的已经点击过的贴图ID
                boolean isUsed = false;
                if (usedIds != null) {
                    // Prefixing both sides with '|' anchors the match. With a stored "12|7|", id 7
                    // tests "|7|" against "|12|7|" and matches, while id 2 tests "|2|" and does
                    // not, so one id never matches inside another.
                    if (("|" + usedIds).contains("|" + filterInfo.getId() + "|")) {
                        isUsed = true;
                    }
                }

                if (isUsed) {
                    redDot.setVisibility(View.GONE);
                } else {
                    redDot.setVisibility(View.VISIBLE);
                }
            } else {
                lockIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    // 根据是否为会员滤镜及是否已解锁，切换锁图标与红点的显示
    private void updateLockIcon() {
        // A null filterInfo leaves both icons as they were.
        if (filterInfo != null) {
            if (filterInfo.isVip()) {
                if (Configure.isColorfulUnlocked()) {//如果用户有权使用vip贴图
                    lockIcon.setVisibility(View.INVISIBLE);
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    lockIcon.setVisibility(View.VISIBLE);
                    redDot.setVisibility(View.INVISIBLE);
                }
            } else {
                lockIcon.setVisibility(View.INVISIBLE);
                redDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Later children are drawn above earlier ones, so the selection overlay, added after the dot
     * and the lock icon, covers them when visible. The layoutParams field gets a new instance
     * before each addView, so no two children share parameters.
     */
    private void initViews() {
        // Matches the padding that setData rewrites for themes 0 to 4.
        this.setPadding(Utils.getRealPixel(10), 0, 0, 0);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The id lets the label layout be placed below the cover through the BELOW rule further
        // down.
        coverImage.setId(1);
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(106), Utils.getRealPixel(102));
        layoutParams.topMargin = Utils.getRealPixel(6);
        this.addView(coverImage, layoutParams);

        redDot = new ImageView(context);
        redDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        redDot.setVisibility(View.INVISIBLE);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.pic_filter_red_dot);
        redDot.setImageBitmap(bitmap);
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(12), Utils.getRealPixel(12));
        layoutParams.leftMargin = Utils.getRealPixel(91);
        layoutParams.topMargin = Utils.getRealPixel(9);
        this.addView(redDot, layoutParams);
        lockIcon = new ImageView(context);
        lockIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lockIcon.setVisibility(View.INVISIBLE);
        Bitmap bitmapTwo = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.puzzle_texture_or_filter_lock);
        lockIcon.setImageBitmap(bitmapTwo);
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(28), Utils.getRealPixel(28));
        layoutParams.leftMargin = Utils.getRealPixel(84);
        this.addView(lockIcon, layoutParams);

        selectedLayout = new RelativeLayout(context);
        selectedLayout.setBackgroundColor(0xB368555B);
        // Same size and top margin as the cover image, so the overlay lies exactly over it.
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(106), Utils.getRealPixel(102));
        layoutParams.topMargin = Utils.getRealPixel(6);
        this.addView(selectedLayout, layoutParams);
        selectIcon = new ImageView(context);
        // setData replaces this size according to the theme.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        selectedLayout.addView(selectIcon, layoutParams);


        labelLayout = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(106), Utils.getRealPixel(22));
        layoutParams.addRule(RelativeLayout.BELOW, coverImage.getId());
        this.addView(labelLayout, layoutParams);

        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        nameText.setTextColor(Color.WHITE);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        labelLayout.addView(nameText, layoutParams);
    }
}

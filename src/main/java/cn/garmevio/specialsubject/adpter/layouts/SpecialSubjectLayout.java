/*
 * Builds the view trees for a list page in code. It makes a cover cell with two overlaid badges; a
 * detail block with a spinning loading icon behind a cover image, followed by a title and intro
 * text; a "更多推荐" ("more recommended") row with three 200 by 200 image slots; and a horizontal
 * RecyclerView. Children get ids from R.id so holders can look them up by id. Most roots carry
 * StaggeredGridLayoutManager.LayoutParams, so they can go straight into an outer staggered grid.
 * No state is kept, and every call returns new views.
 */
package cn.garmevio.specialsubject.adpter.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.specialsubject.adpter.decoration.SpecialSubjectMoreCommendItemDecoration;

public class SpecialSubjectLayout {

    /**
     * RelativeLayout draws children in the order they are added, so the two badges added after the
     * cover draw on top of it.
     */
    public View createItemLayout(Context context) {

        RelativeLayout containerLayout = new RelativeLayout(context);
        // WRAP_CONTENT on both sides, so the cell takes the size of its cover image.
        RecyclerView.LayoutParams slp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(slp);


        //cover
        ImageView iv = new ImageView(context);
        iv.setId(R.id.iv_cover_ssp);
        RelativeLayout.LayoutParams lpCover = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerLayout.addView(iv,lpCover);

        //statusIv
        ImageView iv_state = new ImageView(context);
        // Both badges start INVISIBLE, which keeps their layout space, and stay hidden until a
        // binder sets them VISIBLE.
        iv_state.setVisibility(View.INVISIBLE);
        iv_state.setImageResource(R.drawable.ic_download);
        iv_state.setId(R.id.iv_state_ssp);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.scaleSize(76),Utils.scaleSize(76));
        // The 76-unit icon is pinned to the bottom-right corner, 16 units in from the right edge
        // and from the bottom edge.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = Utils.scaleSize(16);
        lp.bottomMargin = Utils.scaleSize(16);
        containerLayout.addView(iv_state,lp);

        //video tag
        ImageView videoTagIv = new ImageView(context);
        videoTagIv.setVisibility(View.INVISIBLE);
        videoTagIv.setId(R.id.iv_video_flag);
        videoTagIv.setImageResource(R.drawable.ic_label_video);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(Utils.scaleSize(36),Utils.scaleSize(36));
        // Pinned top-left with a left inset of 17 and no top margin, so the tag touches the
        // container's top edge.
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp2.leftMargin = Utils.scaleSize(17);
        containerLayout.addView(videoTagIv,lp2);

        return containerLayout;

    }

    /**
     * A vertical LinearLayout holding a white cover frame 480 scaled units tall, above a white
     * block with the title and intro text.
     */
    public View createDetailLayout(Context context) {
        LinearLayout llt_root = new LinearLayout(context);
        llt_root.setOrientation(LinearLayout.VERTICAL);
        // The height uses LinearLayout's WRAP_CONTENT constant, which has the same value, -2, as
        // the grid's own constant, so the root wraps its content height.
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llt_root.setLayoutParams(params);

        // 图片的容器布局，图片以fill_parent填充
        FrameLayout frg_cover_root = new FrameLayout(context);
        frg_cover_root.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp_frg_cover_root = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Utils.scaleSize(480));
        llt_root.addView(frg_cover_root, lp_frg_cover_root);

        // loading占位图
        ImageView iv_cover_load = new ImageView(context);
        iv_cover_load.setId(R.id.ssp_iv_cover_load);
        iv_cover_load.setImageResource(R.drawable.special_subject_page_cover_loading_icon);
        // The spin starts when the view is built, not when it is bound, so every new detail view
        // shows the spinner from the start.
        Animation anim_rotate = AnimationUtils.loadAnimation(context, R.anim.ssp_loading_anim);
        iv_cover_load.startAnimation(anim_rotate);
        FrameLayout.LayoutParams lp_iv_cover_opp = new FrameLayout.LayoutParams(Utils.scaleSize(64), Utils.scaleSize(64));
        lp_iv_cover_opp.gravity = Gravity.CENTER;
        // Added before the cover image, so in FrameLayout drawing order it sits beneath it.
        frg_cover_root.addView(iv_cover_load, lp_iv_cover_opp);

        // cover封面图，如果在这里被setImageBitmap了，就会看不到loading占位图
        ImageView iv_cover = new ImageView(context);
        iv_cover.setId(R.id.ssp_iv_cover);
        FrameLayout.LayoutParams lp_iv_cover = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frg_cover_root.addView(iv_cover, lp_iv_cover);

        // 文字标题和详情的容器布局
        LinearLayout llt_msg_root = new LinearLayout(context);
        llt_msg_root.setBackgroundColor(Color.WHITE);
        llt_msg_root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp_llt_msg_root = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llt_root.addView(llt_msg_root, lp_llt_msg_root);

        // 主题标题
        TextView tv_title = new TextView(context);
        tv_title.setId(R.id.ssp_tv_title);
        tv_title.setTextColor(Color.BLACK);
        // The title and intro use COMPLEX_UNIT_DIP, so they ignore the user's font scale, unlike
        // the sp sizes of 18 used elsewhere in this file.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f);
        LinearLayout.LayoutParams lp_tv_title = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_tv_title.leftMargin = Utils.scaleSize(28);
        lp_tv_title.topMargin = Utils.scaleSize(36);
        llt_msg_root.addView(tv_title, lp_tv_title);

        // 主题详情介绍
        TextView tv_intro = new TextView(context);
        tv_intro.setId(R.id.ssp_tv_intro);
        // Adds a fixed 10 scaled units between lines, and the multiplier of 1 leaves the normal
        // line height unchanged.
        tv_intro.setLineSpacing(Utils.scaleSize(10), 1f);
        tv_intro.setTextColor(0xff333333);
        tv_intro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        LinearLayout.LayoutParams lp_tv_intro = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 28-unit side insets match the title's left inset, and the bottom margin of 42 leaves
        // white space under the text.
        lp_tv_intro.leftMargin = Utils.scaleSize(28);
        lp_tv_intro.topMargin = Utils.scaleSize(32);
        lp_tv_intro.rightMargin = Utils.scaleSize(28);
        lp_tv_intro.bottomMargin = Utils.scaleSize(42);
        llt_msg_root.addView(tv_intro, lp_tv_intro);

        return llt_root;
    }

    /**
     * A vertical root: a horizontal entry row with a label and a 18-unit arrow, then a
     * RelativeLayout holding three fixed-size image slots.
     */
    public View createRecommendLayout(Context context) {
        LinearLayout llt_recommend_root = new LinearLayout(context);
        llt_recommend_root.setOrientation(LinearLayout.VERTICAL);
        StaggeredGridLayoutManager.LayoutParams lp_llt_recommend_root = new StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        llt_recommend_root.setLayoutParams(lp_llt_recommend_root);

        LinearLayout llt_recommend_entry = new LinearLayout(context);
        // The entry row gets an id so a holder can find it and attach behaviour to it.
        llt_recommend_entry.setId(R.id.ssp_llt_recommend_entry);
        llt_recommend_entry.setOrientation(LinearLayout.HORIZONTAL);
        llt_recommend_root.addView(llt_recommend_entry, new LinearLayout.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT));

        TextView tv_recommend_entry = new TextView(context);
        tv_recommend_entry.setTextSize(18f);
        tv_recommend_entry.setText("更多推荐");
        llt_recommend_entry.addView(tv_recommend_entry, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView iv_recommend_arrow = new ImageView(context);
        iv_recommend_arrow.setBackgroundColor(Color.RED);
        llt_recommend_entry.addView(iv_recommend_arrow, new LinearLayout.LayoutParams(Utils.scaleSize(18), Utils.scaleSize(18)));

		// 推荐列表的数据根部布局容器
        RelativeLayout rlt_recommend_root = new RelativeLayout(context);
        // The image container gets an id so a holder can find it.
        rlt_recommend_root.setId(R.id.ssp_rlt_recommend_list_root);
        llt_recommend_root.addView(rlt_recommend_root, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 推荐图片的默认背景颜色
        ColorDrawable defaultColorDrawable = new ColorDrawable(0xffab9b9e);

        // FIT_XY stretches a loaded image to the full 200 by 200 box, ignoring its aspect ratio.
        // The shared grey background shows until an image is set.
        ImageView iv_recommend_one = new ImageView(context);
        iv_recommend_one.setId(R.id.ssp_recommend_one);
        iv_recommend_one.setScaleType(ScaleType.FIT_XY);
        iv_recommend_one.setBackground(defaultColorDrawable);
        // LayoutParams here resolves to RelativeLayout.LayoutParams through the import, not to the
        // grid's params.
        LayoutParams lp_iv_recommend_one = new LayoutParams(Utils.scaleSize(200), Utils.scaleSize(200));
        // The left, centre-horizontal and right rules on the three images spread them across the
        // container's width.
        lp_iv_recommend_one.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlt_recommend_root.addView(iv_recommend_one, lp_iv_recommend_one);

        ImageView iv_recommend_two = new ImageView(context);
        iv_recommend_two.setId(R.id.ssp_recommend_two);
        iv_recommend_two.setScaleType(ScaleType.FIT_XY);
        iv_recommend_two.setBackground(defaultColorDrawable);
        LayoutParams lp_iv_recommend_two = new LayoutParams(Utils.scaleSize(200), Utils.scaleSize(200));
        lp_iv_recommend_two.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlt_recommend_root.addView(iv_recommend_two, lp_iv_recommend_two);

        ImageView iv_recommend_three = new ImageView(context);
        iv_recommend_three.setId(R.id.ssp_recommend_three);
        iv_recommend_three.setScaleType(ScaleType.FIT_XY);
        iv_recommend_three.setBackground(defaultColorDrawable);
        LayoutParams lp_iv_recommend_three = new LayoutParams(Utils.scaleSize(200), Utils.scaleSize(200));
        lp_iv_recommend_three.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlt_recommend_root.addView(iv_recommend_three, lp_iv_recommend_three);

        return llt_recommend_root;
    }

    /**
     * Returns a horizontal, non-reversed list. SpecialSubjectMoreCommendItemDecoration adds a
     * 20-unit left gap before every item except the first.
     */
    public View createHorizontalList(Context context) {
        RecyclerView bottomRecycler = new RecyclerView(context);
        bottomRecycler.addItemDecoration(new SpecialSubjectMoreCommendItemDecoration());
        // Disables the overscroll glow at both ends of the list.
        bottomRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((SimpleItemAnimator)bottomRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // The cast above holds because a new RecyclerView's default animator is
        // DefaultItemAnimator, which is a SimpleItemAnimator. With change animations off and the
        // change duration at zero, updating an item's content swaps it without a cross-fade.
        bottomRecycler.getItemAnimator().setChangeDuration(0);
        LinearLayoutManager llm_bottom = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false);
        bottomRecycler.setLayoutManager(llm_bottom);
        // Staggered grid params let this list be added directly as a cell of an outer staggered
        // grid, with wrap-content sizing around its items.
        StaggeredGridLayoutManager.LayoutParams lp_rcv_bottom = new StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT,StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        bottomRecycler.setLayoutParams(lp_rcv_bottom);
        return bottomRecycler;
    }

}

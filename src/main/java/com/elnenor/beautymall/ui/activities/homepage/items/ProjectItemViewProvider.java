/*
 * Renders a ProjectItem as a horizontal LinearLayout with one inflated child per ProjectBean. Each
 * bind first clears the container. For each bean it then inflates a child, loads its image through
 * Glide with a 400 ms fade-in, and sets margins that depend on the child's place in the row.
 * Finally it adds the child and attaches a click listener that reports the item's location and the
 * child's index. Because the children are rebuilt on every bind, a recycled holder keeps no views
 * from its previous item.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.homepage.ProjectBean;
import com.elnenor.beautymall.ui.activities.homepage.ItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 首页渲染加载(黑体Big半遮盖的渲染)
 */

public class ProjectItemViewProvider extends ItemViewProvider<ProjectItem,ProjectItemViewProvider .ProjectViewHolder>{

   /**
    * May be null; clicks are then ignored.
    */
   private ItemClickListener clickListener;
   public ProjectItemViewProvider(ItemClickListener clickListener){
       this.clickListener=clickListener;
   }


    @NonNull
    @Override
    protected ProjectViewHolder onCreateViewHolder(@NonNull  LayoutInflater layoutInflater,@NonNull  ViewGroup viewGroup) {
          View root=layoutInflater.inflate(R.layout.section_classify,viewGroup,false);
          return new ProjectViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ProjectViewHolder projectViewHolder, @NonNull final ProjectItem projectItem) {
        //这里一定要主动清空之前的布局，否则addView会重复添加
        projectViewHolder.container.removeAllViews();
        final List<ProjectBean> projects=projectItem.getProjects();
        // An empty project list leaves the container empty.
        for (int i = 0; i <projects.size() ; i++) {
            final int position=i;
            // Inflating with the container as parent but without attaching gives the child
            // LinearLayout params, which the cast below needs.
            View view= LayoutInflater.from(projectViewHolder.container.getContext()).inflate(R.layout.section_project_item,projectViewHolder.container,false);
            ImageView imageView= (ImageView) view.findViewById(R.id.section_project_item_image);
            // A child whose bean has no URL, or when no application is set, is added without an
            // image.
            if (projects.get(i).getIamgeUrl()!=null&&BeautyMallConfig.mApplication!=null){
                Glide.with(BeautyMallConfig.mApplication)
                        .load(projects.get(i).getIamgeUrl())
                        .crossFade()
                        .animate(new ViewPropertyAnimation.Animator() {
                            @Override
                            public void animate(View view) {
                                view.setAlpha(0f);
                                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                                fadeAnim.setDuration(400);
                                fadeAnim.start();
                            }
                        }).into(imageView);
            }
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) view.getLayoutParams();
            // The first child gets x28 on the left, the last gets x20 on the left and x28 on the
            // right, and the others x20 on the left, so three items give x28, item, x20, item,
            // x20, item, x28. With a single project only the first branch runs, so it gets no
            // right margin.
            if (i==0){
                layoutParams.setMargins( (int) projectViewHolder.container.getContext().getResources().getDimension(R.dimen.x28),0,0,0);
            }else if (i==projects.size()-1){
                layoutParams.setMargins((int) projectViewHolder.container.getContext().getResources().getDimension(R.dimen.x20),0, (int) projectViewHolder.container.getContext().getResources().getDimension(R.dimen.x28),0);
            }else {
                layoutParams.setMargins( (int) projectViewHolder.container.getContext().getResources().getDimension(R.dimen.x20),0,0,0);
            }
            view.setLayoutParams(layoutParams);
            projectViewHolder.container.addView(view);
            // position is the captured loop index, so each child reports its own place in the row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener!=null){
                        clickListener.onItemClick(projectItem.getLocation(),position);
                    }
                }
            });
        }
    }

    static class ProjectViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;

        ProjectViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.section_project_container);
        }
    }

}

/*
 * Carries one row of projects for the multitype list: a final ProjectBean list reference, and a
 * location number that the provider passes on to click callbacks.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.support.annotation.NonNull;

import com.elnenor.beautymall.bean.homepage.ProjectBean;

import java.util.List;

import me.drakeet.multitype.Item;

public class ProjectItem implements Item{
    @NonNull
    public final List<ProjectBean> projects;
    private int location;

    public ProjectItem(@NonNull List<ProjectBean> projects,int location){
        this.projects=projects;
        this.location=location;
    }

    @NonNull
    public List<ProjectBean> getProjects() {
        return projects;
    }

    public int getLocation(){
        return location;
    }


}

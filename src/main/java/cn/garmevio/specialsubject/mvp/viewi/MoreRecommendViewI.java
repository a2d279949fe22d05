/*
 * Declares the callback through which a presenter delivers the recommendation list to its view.
 */
package cn.garmevio.specialsubject.mvp.viewi;

import cn.garmevio.specialsubject.entity.DetailTranformation;

import java.util.List;

public interface MoreRecommendViewI {
    void showRecommendList(List<DetailTranformation> detailTranformation_list);
}

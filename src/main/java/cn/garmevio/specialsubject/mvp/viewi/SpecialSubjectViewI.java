/*
 * Declares the callbacks through which a presenter delivers one detail item, alone or together
 * with a recommendation list.
 */
package cn.garmevio.specialsubject.mvp.viewi;

import cn.garmevio.specialsubject.entity.DetailTranformation;

import java.util.List;

public interface SpecialSubjectViewI {
    void showDetail(DetailTranformation detailTranformation);
    void showDetailWithRecommend(DetailTranformation detailTranformation, List<DetailTranformation> detailTranformation_list);
}

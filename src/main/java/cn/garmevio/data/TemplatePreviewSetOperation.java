/*
 * Compares TemplatePreview lists by previewId with nested scans, so each call costs time
 * proportional to the product of the list sizes. union builds on intersect, and subtract relies on
 * requireNotInList, which reports a match by throwing so that subtract can catch it and skip the
 * element.
 */
package cn.garmevio.data;

import cn.garmevio.data.entity.TemplatePreview;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览列表的集合运算，按 previewId 比较，结果为空时返回 null。
 */
public final class TemplatePreviewSetOperation {

    /**
     * 并集运算
     */
    public static List<TemplatePreview> union(List<TemplatePreview> l1, List<TemplatePreview> l2) {
        // The result is the items of l2 whose previewId is absent from l1, followed by all of l1,
        // so l1 wins on a shared id.
        List<TemplatePreview> union = new ArrayList<>();
        if ((l1 != null && !l1.isEmpty()) && (l2 == null || l2.isEmpty())) {
            union.addAll(l1);
        } else if ((l2 != null && !l2.isEmpty()) && (l1 == null || l1.isEmpty())) {
            union.addAll(l2);

        } else if ((l1 != null && !l1.isEmpty()) && (l2 != null && !l2.isEmpty())) {

            //如果 l1 和 l2 的值是同源的，此时的 intersectList 必然和 l2 相等
            union.addAll(l2);

            // intersect(l2, l1) returns the l2 elements whose id appears in l1, and removing them
            // keeps the l2-only items; for example l1 ids [A, B] and l2 ids [B, C] give [C, A, B],
            // with B taken from l1.
            List<TemplatePreview> intersectList = intersect(l2, l1);
            if (intersectList != null && !intersectList.isEmpty()) {
                union.removeAll(intersectList);
            }
            union.addAll(l1);
        }
        return union.isEmpty() ? null : union;
    }

    /**
     * 交集运算
     */
    public static List<TemplatePreview> intersect(List<TemplatePreview> l1, List<TemplatePreview> l2) {
        List<TemplatePreview> intersect = new ArrayList<>();
        if ((l1 == null || l1.isEmpty()) || (l2 == null || l2.isEmpty())) {
            return null;
        }
        // Loops over l2 on the outside but adds elements of l1, so the result holds the first
        // argument's objects in the order their ids are met in l2, each added at most once.
        for (int i = 0; i < l2.size(); i++) {
            TemplatePreview po = l2.get(i);
            for (int j = 0; j < l1.size(); j++) {
                TemplatePreview el = l1.get(j);
                if (intersect.contains(el) == false) {
                    if (el.getPreviewId().equals(po.getPreviewId())) {
                        intersect.add(el);
                    }
                }
            }
        }
        return intersect.isEmpty() ? null : intersect;
    }

    /**
     * 差集运算，返回 l2 中 previewId 不在 l1 中的元素
     */
    public static List<TemplatePreview> subtract(List<TemplatePreview> l1, List<TemplatePreview> l2) {
        List<TemplatePreview> subtract = new ArrayList<>();
        // A null or empty l2 gives null, and a null or empty l1 gives a new list holding all of
        // l2.
        if (l2 == null || l2.isEmpty()) {
            return null;
        }
        if (l1 == null || l1.isEmpty()) {
            subtract.addAll(l2);
        } else {
            for (int i = 0; i < l2.size(); i++) {
                TemplatePreview el = l2.get(i);
                try {
                    // Any exception, including one from a null previewId, drops the element from
                    // the result.
                    el = requireNotInList(el, l1);
                    subtract.add(el);
                } catch (Exception e) {
                }
            }
        }
        return subtract.isEmpty() ? null : subtract;
    }

    private static TemplatePreview requireNotInList(TemplatePreview preview, List<TemplatePreview> preViews) throws Exception {
        for (TemplatePreview p : preViews) {
            if (p.getPreviewId().equals(preview.getPreviewId())) {
                throw new Exception("");
            }
        }
        return preview;
    }

}

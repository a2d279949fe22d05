/*
 * List operations on previews that treat two previews as the same when equals says so or when
 * their preview ids match. The lookup methods return the found preview, or null or false, for null
 * or empty input. mergePreviews and excludeDuplicatePreviews build new lists from two inputs, with
 * findCommonPreviews and requireUniquePreview doing the id matching, and they return null instead
 * of an empty list.
 */
package com.cyretro.jane.data.protheus;

import android.text.TextUtils;

import com.cyretro.jane.data.entity.Preview;

import java.util.ArrayList;
import java.util.List;

public final class PreviewSetOperation {

    public static Preview findPreviewById(List<Preview> list, String previewId) {
        Preview preview = null;
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(previewId)) {
            for (Preview p : list) {
                if (previewId.equals(p.getPreviewId())) {
                    preview = p;
                    break;
                }
            }
        }

        return preview;
    }

    public static Preview findMatchingPreview(List<Preview> list, Preview preview) {
        if (list == null || list.isEmpty() || preview == null) {
            return null;
        }
        
        // An equals match returns the argument itself, not the element stored in the list; only
        // the id search returns a list element.
        if (list.contains(preview)) {
            return preview;
        }
        
        return findPreviewById(list, preview.getPreviewId());
    }

    public static boolean containsPreview(List<Preview> list, Preview preview) {
        return list != null && !list.isEmpty()  && preview != null
                && (list.contains(preview)
                || containsPreviewId(list, preview.getPreviewId()));
    }

    public static boolean containsPreviewId(List<Preview> list, String previewId) {
        boolean contain = false;
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(previewId)) {
            for (Preview preview : list) {
                if (previewId.equals(preview.getPreviewId())) {
                    contain = true;
                    break;
                }
            }
        }

        return contain;
    }

    public static List<Preview> mergePreviews(List<Preview> list1, List<Preview> list2) {
        List<Preview> result = new ArrayList<>();
        if (list1 != null && !list1.isEmpty() && (list2 == null || list2.isEmpty())) {
            result.addAll(list1);
        } else if (list2 != null && !list2.isEmpty()
                && (list1 == null || list1.isEmpty())) {
            result.addAll(list2);
        } else if ((list1 != null) && !list1.isEmpty()
                && list2 != null && !list2.isEmpty()) {
            // With both lists non-empty, list2 comes first minus every entry whose id also appears
            // in list1, and then all of list1 follows, so list1 wins on shared ids. For example,
            // list1 [A1] and list2 [A2, B], where A1 and A2 share an id, give [B, A1].
            result.addAll(list2);

            List<Preview> duplicatePreview = findCommonPreviews(list2, list1);
            if (duplicatePreview != null && !duplicatePreview.isEmpty()) {
                result.removeAll(duplicatePreview);
            }

            result.addAll(list1);
        }

        if (result.isEmpty()) {
            result = null;
        }
        return result;
    }

    public static List<Preview> findCommonPreviews(List<Preview> list1, List<Preview> list2) {
        List<Preview> result = new ArrayList<>();
        if ((list1 != null) && !list1.isEmpty() && (list2 != null) && !list2.isEmpty()) {
            for (int deleteIndex = 0; deleteIndex < list2.size(); deleteIndex++) {
                Preview p2 = list2.get(deleteIndex);
                for (int original = 0; original < list1.size(); original++) {
                    Preview p1 = list1.get(original);
                    // Collects the list1 entries whose id matches any list2 entry, each added
                    // once, in the order list2 is walked; every list1 entry must have a non-null
                    // id.
                    if (!result.contains(p1) && p1.getPreviewId().equals(p2.getPreviewId())) {
                        result.add(p1);
                    }
                }
            }
        }

        if (result.isEmpty()) {
            result = null;
        }
        return result;
    }

    public static List<Preview> excludeDuplicatePreviews(List<Preview> list1, List<Preview> list2) {
        List<Preview> result = new ArrayList<>();
        if (list2 != null && !list2.isEmpty()) {
            if (list1 != null && !list1.isEmpty()) {
                for (int deleteIndex = 0; deleteIndex < list2.size(); deleteIndex++) {
                    Preview p2 = list2.get(deleteIndex);
                    try {
                        // Any exception from requireUniquePreview, including one raised by a null
                        // id, just drops that list2 entry, so the result keeps only list2 previews
                        // whose id is absent from list1.
                        result.add(requireUniquePreview(p2, list1));
                    } catch (Exception ignored) {}
                }
            } else {
                // With list1 empty, all of list2 is kept.
                result.addAll(list2);
            }
        }
        
        if (result.isEmpty()) {
            result = null;
        }
        return result;
    }

    private static Preview requireUniquePreview(Preview preview, List<Preview> list) throws Exception {
        for (Preview p : list) {
            if (p.getPreviewId().equals(preview.getPreviewId())) {
                throw new Exception("");
            }
        }

        return preview;
    }
}

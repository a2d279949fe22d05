package cn.garmevio.jane.draft.staticstates;

import cn.garmevio.jane.draft.bean.DraftInitializeBean;

import java.util.ArrayList;

public class DraftGlobalData {
    /**
     * restoreDrafts appends every restored draft here and then writes the whole list out as the
     * draft order.
     */
    public static  ArrayList<DraftInitializeBean> draftInitializeBeans = new ArrayList<>();
    public static  String templateListKey = "THE_TEMPLATE_LIST";
    public static String selectedTemplateJson = null;
    public static String selectedDraftId = null;
    public static boolean isDraftReady = false;
    public static boolean isDraftUpdated = false;

}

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
    /** The folder of the draft opened for editing; its save replaces it. */
    public static String selectedDraftId = null;
    public static boolean isDraftReady = false;
    public static boolean isDraftUpdated = false;
    /** The folder of the draft last written, and of the one the current save replaces. */
    public static String currentDraftPath = null;
    public static String lastSavedDraftPath = null;
    /** Set after a save, so the page's next save replaces the draft just written. */
    public static boolean overwriteLastSaved = false;

}

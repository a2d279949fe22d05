package cn.garmevio.DraftBox;

import java.util.ArrayList;

/**
 * The draft box's state shared by the pages: the saved drafts as read from disk, and whether the
 * editor works on a draft.
 */
public class DraftBoxDatas {
    /** True while the editor edits a draft; going home ends it. */
    public static boolean inDraftMode = false;
    /** True when the editor was opened from the draft list. */
    public static boolean fromDraft = false;
    /** The draft the editor has open; the list does not delete it. */
    public static String editingDraftId = null;
    /** Every saved draft, oldest first. */
    public static ArrayList<draftdata> drafts = new ArrayList<draftdata>();

    /** One saved draft: its folder id, the template's tracking id, its thumbnail and pictures. */
    public static class draftdata {
        public String draftId;
        public String jsonId;
        public String smallPic;
        public ArrayList<ImgsData> imgs = new ArrayList<ImgsData>();
    }

    /** One picture of a draft and its rotation in degrees. */
    public static class ImgsData {
        public String path;
        public String rotation = "0";
    }
}

package cn.garmevio.DraftBox;

import java.util.ArrayList;

import cn.garmevio.puzzle.LongTemplateDraftData;

/**
 * The saved draft folders of the older editors, as DraftBoxUtils reads and writes them. Whether the
 * editor works on a draft, and which one, stays in DraftBoxDatas.
 */
public class DraftBoxData {
    /** Every saved draft folder, in the order of order.json (oldest first). */
    public static ArrayList<SaveDatas> saveDatasList = new ArrayList<SaveDatas>();
    /** Set once the editor has saved a draft. */
    public static boolean draftSaved = false;
    /** True when the draft list must be read again from disk. */
    public static boolean needRefresh = false;
    /** Timed draft saving; nothing turns it on. */
    public static boolean autoSaveEnabled = false;
    public static boolean canAutoSave = false;

    /** One draft folder: its templates and the colours chosen for the whole collage. */
    public static class SaveDatas {
        public String id;
        public boolean isLong;
        public String imagePath;
        public int colorIndex = -1;
        public int textureIndex = -1;
        public int bgColorIndex = -1;
        public String bgColorString;
        public boolean fontColorChanged;
        public ArrayList<LongTemplateDraftData> longDatas = new ArrayList<LongTemplateDraftData>();
        /** Single-template drafts of this folder, as the draft lists show them. */
        public ArrayList<DraftBoxDatas.draftdata> draftDatas = new ArrayList<DraftBoxDatas.draftdata>();
    }
}

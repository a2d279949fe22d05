package cn.garmevio.DraftBox;

import cn.garmevio.puzzle.RotationImg;

/**
 * A saved draft as a template entry of the draft box: its id, its pictures and how the list
 * shows it (newest, long collage, copy tip). The newer draft list names it by its JSON file.
 */
public class Draft extends cn.garmevio.jane.draft.bean.Draft {
    public String id;
    public String draftId;
    public String timeSign;
    public RotationImg[] imgs;
    public boolean isLong;
    public boolean isLatest;
    public boolean isNewest;
    public boolean showCopyTip;
}

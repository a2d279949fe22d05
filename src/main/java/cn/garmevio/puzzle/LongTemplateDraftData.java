package cn.garmevio.puzzle;

import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.PolygonVarFgInfo;
import cn.garmevio.puzzle.info.PolygonWaterInfo;

/**
 * One template of a saved draft, written to DraftBox/<draft>/<smallFolderName>/<smallFolderName>.json
 * (the format DraftBoxBeanTranstionAssist reads: jsonID, mTemplateInfoDraft.mTemplate and
 * mTemplateInfoDraft.mPolygonImageInfos).
 */
public class LongTemplateDraftData {
    public String smallFolderName;
    public String jsonID;
    public RotationImg[] mRotationImg;
    public TemplateInfoDraft mTemplateInfoDraft = new TemplateInfoDraft();

    /** The parts of a template's TemplateInfo that a draft keeps. */
    public static class TemplateInfoDraft {
        public PolygonTemplate mTemplate;
        public PolygonImageInfo[] mPolygonImageInfos;
        public PolygonWaterInfo mPolygonWaterInfo;
        public PolygonVarFgInfo[] mPolygonVarFgInfos;
    }
}

package cn.garmevio.jsonBean;

/**
 * One colour of the editor's colour list (data/effect/PuzzleEffect.json).
 */
public class EffectItem {
    public String colorID;
    public String colorName;
    public String colorType;
    public String colorAlpha;
    public String colorPos;
    public String colorPushID;
    public String colocPic;
}

package cn.garmevio.jsonBean;

/**
 * One step of a colour effect (data/effect/PuzzleAddInfo.json): the effect's name and its
 * strength in percent.
 */
public class EffectInfo {
    public String effect;
    public int opacity = 100;
}

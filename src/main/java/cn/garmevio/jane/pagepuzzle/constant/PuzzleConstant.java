/*
 * Holds the string keys for each kind of puzzle-page change, an enum of layout spacing modes, and
 * public static fields that act as state shared across the whole process. PuzzleConstantManager
 * puts these keys into its change list. The static fields are plain mutable globals with no
 * locking, so every reader and writer works on one copy.
 */
package cn.garmevio.jane.pagepuzzle.constant;

import android.graphics.Point;

import java.util.HashMap;

public class PuzzleConstant {
    public static final String puzzlesPage = "PuzzlesPage";
    /** TextureList选中操作 */
    public static final String bgTextureChange = "BgTextureChange";
    /** layout布局改变 */
    public static final String layoutChange = "layoutChange";
    /** 替换图片改变 */
    public static final String imageChange = "ImageChange";
    /** 替换头像改变 */
    public static final String headChange = "HeadChange";
    /** Mask改变 */
    public static final String maskChange = "MaskChange";
    /** FG改变 */
    public static final String fgChange = "FgChange";
    /** VarFg改变 */
    public static final String varFgChange = "VarFgChange";
    /** Text改变 */
    public static final String textChange = "TextChange";
    /** WaterMark改变 */
    public static final String waterChange = "WaterChange";
    /** QrCode改变 */
    public static final String qrCodeChange = "QrCodeChange";
    /** Card改变 */
    public static final String cardChange = "CardChange";
    /** 签名改变 */
    public static final String signatureChange = "SignatureChange";
    /** 文字加一段改变 */
    public static final String addTextChange = "AddTextChange";
    /** 标签改变 */
    public static final String labelChange = "LabelChange";
    /** layout布局间隙改变 */
    public enum CHANGEDMode{OUT_PADDING, IN_PADDING, RADIAN}
    public static long timestamp = 0;
    public static int currentIndex = -1;
    /**
     * Cache of point arrays keyed by an integer; nothing in this class clears it, so entries stay
     * until other code removes them.
     */
    public static HashMap<Integer, Point[]> pointsCache = new HashMap<>();
    public static int selectedIndex = -1;
    public static int hoverIndex = -1;
    public static int addTextId = 0;
}

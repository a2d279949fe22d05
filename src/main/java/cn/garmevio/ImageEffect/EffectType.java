/*
 * Holds int constants naming Unicode code points, mostly in the General Punctuation range
 * 0x2000–0x206F, plus the ASCII double quote, four CJK marks at 0x3001–0x3004 and ten CODE_
 * values, most of them from 0x2096 to 0x20A0. There are no methods and no state: code reads a
 * value as EffectType.NAME, or by its bare name after implementing the interface. Each field is a
 * compile-time constant, so Java copies the value into the code that reads it, and a changed value
 * reaches that code only after it is recompiled.
 */
package cn.garmevio.ImageEffect;

/**
 * Implementing this interface adds no behaviour; it only brings the names into scope. The grouping
 * and order below have no effect on the values: the spaces, for instance, are listed as 0x2007,
 * 0x2006, 0x2005, 0x2004, 0x2008, 0x2002, 0x2003.
 */
public interface EffectType {

    //===========================================================================================================
    //=================================== GeneralPunctuation ====================================================
    //===========================================================================================================

    /**
     * 双引号
     */
    public static final int QUOTATION_MARK = 0x0022;

    /**
     * 空出一个全角字符位置(中文标点/符号)
     */
    public static final int EM_QUAD = 0x2001;

    /**
     * 两个点的前导符
     */
    public static final int TWO_DOT_LEADER = 0x2025;

    /**
     * 省略号
     */
    public static final int ELLIPSIS = 0x2026;

    /**
     * 在一行中间的粗体小圆点
     */
    public static final int HYPHENATION_POINT = 0x2027;

    /**
     * 千分比(千分号)
     */
    public static final int PER_MILLE = 0x2030;
    /**
     * 万分比(万分号)
     */
    public static final int PER_TEN_THOUSAND = 0x2031;

    /**
     * 英尺
     */
    public static final int PRIME = 0x2032;
    /**
     * 英寸
     */
    public static final int DOUBLE_PRIME = 0x2033;
    /**
     * 三撇号
     */
    public static final int TRIPLE_PRIME = 0x2034;

    /**
     * '左脚'
     */
    public static final int REVERSED_PRIME = 0x2035;

    /**
     * "左英寸"
     */
    public static final int REVERSED_DOUBLE_PRIME = 0x2036;

    /**
     * '左度'
     */
    public static final int REVERSED_TRIPLE_PRIME = 0x2037;

    /**
     * 插入符号
     */
    public static final int CARET = 0x2038;

    /**
     * 向左的单角度量号
     */
    public static final int LEFT_POINTING_SINGLE_ANGLE = 0x2039;

    /**
     * 向右的单角度量号
     */
    public static final int RIGHT_POINTING_SINGLE_ANGLE = 0x203A;

    //支持的符号
    /**
     * 顿号(中文标点/符号)
     */
    public static final int IDEOGRAPHIC_COMMA = 0x3001;
    /**
     * 句号(中文标点/符号)
     */
    public static final int IDEOGRAPHIC_FULL_STOP = 0x3002;
    /**
     * 同上符号(中文标点/符号)
     */
    public static final int DITTO_MARK = 0x3003;
    /**
     * 日本工业标准符号(中文标点/符号)
     */
    public static final int JAPANESE_INDUSTRIAL_STANDARD_SYMBOL = 0x3004;

    /**
     * 空出宽度为一个数字的位置(中文标点/符号)
     */
    public static final int FIGURE_SPACE = 0x2007;
    /**
     * 宽度为6分之一长方形字符(中文标点/符号)
     */
    public static final int SIX_PER_EM_SPACE = 0x2006;
    /**
     * 宽度为4分之一长方形字符
     */
    public static final int FOUR_PER_EM_SPACE = 0x2005;
    /**
     * 宽度为3分之一长方形字符(中文标点/符号)
     */
    public static final int THREE_PER_EM_SPACE = 0x2004;
    /**
     * 空出宽度为一个句号的位置(中文标点/符号)
     */
    public static final int PUNCTUATION_SPACE = 0x2008;
    /**
     * 空出宽度为二分之一长方形字符(中文标点/符号)
     */
    public static final int EN_SPACE = 0x2002;
    /**
     * 空出宽度为一个长方形字符(中文标点/符号)
     */
    public static final int EM_SPACE = 0x2003;

    /**
     * 窄空白
     */
    public static final int THIN_SPACE = 0x2009;
    /**
     * 空出一个很窄的位置(中文标点/符号)
     */
    public static final int HAIR_SPACE = 0x200a;
    /**
     * 零宽度空格(中文标点/符号)
     */
    public static final int ZERO_WIDTH_SPACE = 0x200b;
    /**
     * 零宽度非接合(中文标点/符号)
     */
    public static final int ZERO_WIDTH_NON_JOINER = 0x200c;
    /**
     * 零宽度接合(中文标点/符号)
     */
    public static final int ZERO_WIDTH_JOINER = 0x200d;
    /**
     * 从左至右标记(中文标点/符号)
     */
    public static final int LEFT_TO_RIGHT_MARK = 0x200e;


    /**
     * 减号/连字号(中文标点/符号)
     */
    public static final int HYPHEN = 0x2010;
    /**
     * 不换行连字符(中文标点/符号)
     */
    public static final int NON_BREAKING_HYPHEN = 0x2011;

    /**
     * 数字破折号(中文标点/符号)
     */
    public static final int FIGURE_DASH = 0x2012;

    /**
     * 短划线(中文标点/符号)
     */
    public static final int EN_DASH = 0x2013;
    /**
     * 破折号(中文标点/符号)
     */
    public static final int EM_DASH = 0x2014;

    /**
     * 水平条
     */
    public static final int HORIZONTAL_BAR = 0x2015;



    /**
     * 双竖线标记
     */
    public static final int DOUBLE_VERTICAL_LINE = 0x2016;

    /**
     * 双短划线
     */
    public static final int DOUBLE_LOW_LINE = 0x2017;


    /**
     * 左单引号(中文标点/符号)
     */
    public static final int LEFT_SINGLE_QUOTE = 0x2018;
    /**
     * 右单引号(中文标点/符号)
     */
    public static final int RIGHT_SINGLE_QUOTE = 0x2019;
    /**
     * 下单引号(中文标点/符号)
     */
    public static final int SINGLE_LOW_QUOTE = 0x201a;
    /**
     * 倒上单引号(中文标点/符号)
     */
    public static final int HIGH_REVERSED_QUOTE = 0x201b;
    /**
     * 左双引号(中文标点/符号)
     */
    public static final int LEFT_DOUBLE_QUOTE = 0x201c;

    /**
     * 右双引号(中文标点/符号)
     */
    public static final int RIGHT_DOUBLE_QUOTE = 0x201d;
    /**
     * 双低引号(中文标点/符号)
     */
    public static final int DOUBLE_LOW_QUOTE = 0x201e;
    /**
     * 倒上双引号(中文标点/符号)
     */
    public static final int DOUBLE_HIGH_REVERSED_QUOTE = 0x201f;

    /**
     * 行分隔符
     */
    public static final int LINE_SEPARATOR = 0x2028;
    /**
     * 段落分隔符
     */
    public static final int PARAGRAPH_SEPARATOR = 0x2029;
    /**
     * These five are the Unicode bidirectional formatting controls: 0x202a and 0x202b start an
     * embedding that treats the following text as left-to-right or right-to-left, 0x202d and
     * 0x202e start an override that forces that direction on each following character, and 0x202c
     * ends the most recent embedding or override.
     */
    public static final int LEFT_TO_RIGHT_EMBEDDING = 0x202a;
    public static final int RIGHT_TO_LEFT_EMBEDDING = 0x202b;
    /**
     * An embedding or override opened with 0x202a, 0x202b, 0x202d or 0x202e lasts until a matching
     * POP_DIRECTIONAL_FORMATTING or the end of the paragraph.
     */
    public static final int POP_DIRECTIONAL_FORMATTING = 0x202c;
    public static final int LEFT_TO_RIGHT_OVERRIDE = 0x202d;
    public static final int RIGHT_TO_LEFT_OVERRIDE = 0x202e;

    /**
     * 窄不换行空格(中文标点/符号)
     */
    public static final int NARROW_NO_BREAK_SPACE = 0x202f;


    //===========================================================================
    public static final int CODE_8342 = 0x2096;
    /**
     * Each CODE_ name repeats its value in decimal; here 0x0097 is 9 × 16 + 7 = 151, so this value
     * lies far below the others even though it is listed among them.
     */
    public static final int CODE_151 = 0x0097;

    /**
     * 0x2099 is 8192 + 9 × 16 + 9 = 8345, matching the name; 0x209a adds one for 8346.
     */
    public static final int CODE_8345 = 0x2099;
    public static final int CODE_8346 = 0x209a;

    /**
     * The run goes on one step at a time: 8347, 8348 and 8349.
     */
    public static final int CODE_8347 = 0x209b;
    public static final int CODE_8348 = 0x209c;
    public static final int CODE_8349 = 0x209d;

    /**
     * With 0x20a0 (8352) the values from 0x2099 on form an unbroken run of eight.
     */
    public static final int CODE_8350 = 0x209e;
    public static final int CODE_8351 = 0x209f;
    public static final int CODE_8352 = 0x20a0;


}

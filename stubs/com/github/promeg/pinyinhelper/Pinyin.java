// Stand-in for TinyPinyin (com.github.promeg.pinyinhelper.Pinyin). A small table gives the full
// syllable of common characters (frequent surnames and name characters); any other character of
// GB2312's first level (the 3755 most common, which GB2312 orders by pinyin) gets the first letter of
// its syllable from that order. Results are upper case, as "ZHANG" for 张.
package com.github.promeg.pinyinhelper;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Pinyin {
    private static final String TABLE =
            "AI:艾爱 AN:安 BAI:白百 BAO:包宝 BEI:贝北 BING:冰 BO:博波 CAI:蔡 CAO:曹 CHEN:陈晨 CHENG:程成城 "
            + "CUI:崔 DA:大 DAI:戴 DENG:邓 DING:丁 DONG:董东冬 DU:杜 FAN:范樊 FANG:方芳 FENG:冯风 FU:傅付 "
            + "GAO:高 GE:葛 GONG:龚 GU:顾谷 GUO:郭国 HAN:韩寒 HAO:郝 HE:何贺 HONG:洪红 HOU:侯 HU:胡 "
            + "HUA:华花 HUANG:黄 JI:纪 JIA:贾佳家 JIANG:江蒋姜 JIN:金 KANG:康 KONG:孔 LAN:兰蓝 LEI:雷 "
            + "LI:李黎丽 LIANG:梁 LIN:林 LIU:刘柳 LONG:龙 LU:陆卢路鲁 LUO:罗 MA:马 MAO:毛 MENG:孟梦 "
            + "MIN:敏 MING:明 MO:莫 NING:宁 PAN:潘 PENG:彭 QIAN:钱 QIN:秦 QIU:邱秋 REN:任 SHEN:沈 "
            + "SHI:石史 SONG:宋 SU:苏 SUN:孙 TAN:谭 TANG:唐 TIAN:田天 WAN:万 WANG:王汪 WEI:魏韦伟 "
            + "WEN:文温 WU:吴武 XIA:夏 XIAO:肖萧小晓 XIE:谢 XIN:欣心新 XU:徐许 XUE:薛雪 YAN:严颜燕 "
            + "YANG:杨阳 YAO:姚 YE:叶 YI:一 YIN:尹 YU:于余俞雨宇玉 YUAN:袁元 YUE:月 YUN:云 ZENG:曾 "
            + "ZHANG:张章 ZHAO:赵 ZHENG:郑 ZHONG:钟 ZHOU:周 ZHU:朱 ZOU:邹";
    private static final Map<Character, String> SYLLABLES = new HashMap<>();
    /** GB2312 codes where each initial's run of first-level characters starts; the last ends the level. */
    private static final int[] STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    static {
        for (String entry : TABLE.split(" ")) {
            String[] parts = entry.split(":");
            for (char c : parts[1].toCharArray()) {
                SYLLABLES.put(c, parts[0]);
            }
        }
    }

    public static boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5 || c == '〇';
    }

    /** The syllable in upper case; a character that is not Chinese comes back as it is. */
    public static String toPinyin(char c) {
        String syllable = SYLLABLES.get(c);
        if (syllable != null) {
            return syllable;
        }
        if (isChinese(c)) {
            byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            if (gb.length == 2) {
                int code = (gb[0] & 0xff) << 8 | (gb[1] & 0xff);
                for (int i = 0; i < INITIALS.length(); i++) {
                    if (code >= STARTS[i] && code < STARTS[i + 1]) {
                        return String.valueOf(INITIALS.charAt(i));
                    }
                }
            }
        }
        return String.valueOf(c);
    }
}

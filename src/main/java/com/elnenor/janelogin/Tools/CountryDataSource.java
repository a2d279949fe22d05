package com.elnenor.janelogin.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号可选的国家和地区及其区号。前四个为常用地区（分组 "★"），其余按中文名拼音首字母排序。
 */
public class CountryDataSource {
    /** 中文名|英文名|区号|分组字母 */
    private static final String[] ROWS = {
            "中国大陆|China|86|★",
            "中国香港|Hong Kong|852|★",
            "中国澳门|Macao|853|★",
            "中国台湾|Taiwan|886|★",
            "澳大利亚|Australia|61|A",
            "爱尔兰|Ireland|353|A",
            "巴西|Brazil|55|B",
            "德国|Germany|49|D",
            "俄罗斯|Russia|7|E",
            "法国|France|33|F",
            "菲律宾|Philippines|63|F",
            "韩国|South Korea|82|H",
            "荷兰|Netherlands|31|H",
            "加拿大|Canada|1|J",
            "柬埔寨|Cambodia|855|J",
            "老挝|Laos|856|L",
            "马来西亚|Malaysia|60|M",
            "美国|United States|1|M",
            "缅甸|Myanmar|95|M",
            "墨西哥|Mexico|52|M",
            "南非|South Africa|27|N",
            "挪威|Norway|47|N",
            "葡萄牙|Portugal|351|P",
            "日本|Japan|81|R",
            "瑞典|Sweden|46|R",
            "瑞士|Switzerland|41|R",
            "沙特阿拉伯|Saudi Arabia|966|S",
            "泰国|Thailand|66|T",
            "土耳其|Turkey|90|T",
            "西班牙|Spain|34|X",
            "新加坡|Singapore|65|X",
            "新西兰|New Zealand|64|X",
            "意大利|Italy|39|Y",
            "印度|India|91|Y",
            "印度尼西亚|Indonesia|62|Y",
            "英国|United Kingdom|44|Y",
            "越南|Vietnam|84|Y",
    };

    public static List<CountrySortModel> getCountries() {
        List<CountrySortModel> countries = new ArrayList<>();
        for (String row : ROWS) {
            String[] f = row.split("\\|");
            countries.add(new CountrySortModel(f[0], f[1], "+" + f[2], f[3]));
        }
        return countries;
    }
}

/*
 * Gives country entries a one-letter index and filters a country list by typed input.
 * getInitialLetter converts the name to pinyin through the shared CharacterParserUtil instance and
 * keeps the first character if it is A to Z, otherwise "#". getInitialLetterOrNull applies the
 * same test to the raw trimmed text, without pinyin. filterCountries matches dial codes when the
 * input starts with a digit, "+" or "/", and matches names and spellings otherwise. It returns a
 * new list without repeated models.
 */
package com.elnenor.janelogin.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 根据首字母得到国家名称的索引，并按输入内容过滤国家列表
 * */
public class GetCountryNameSort {
    CharacterParserUtil characterParser ;
    String chinesePattern = "[\\u4E00-\\u9FA5]+";
    public GetCountryNameSort(){
        //实例化汉字转拼音类
         characterParser = CharacterParserUtil.getInstance();

    }
    /**
     * @param str 名字
     * @return 根据首字符得到索引
     */
    public String getInitialLetter(String str) {
        String initialLetter = "#";//默认为#
        if (str != null) {
            // For example, a name whose pinyin starts with "z" gives "Z", and one starting with a
            // digit or symbol gives "#".
            String firstLetter = characterParser.getPinyin(str).substring(0, 1).toUpperCase(Locale.CHINESE);
            // 正则表达式，判断首字母是否是英文字母
            if (firstLetter.matches("[A-Z]")) {

                initialLetter = firstLetter.toUpperCase(Locale.CHINESE);
            }
        }
        return initialLetter;
    }
    /**
     * @param str 名字
     * @return 根据首字符得到索引，名字为空时返回null
     */
    public String getInitialLetterOrNull(String str) {
        String initialLetter = null;//默认为null
        // Null or blank names return null rather than "#", so callers can tell a missing name from
        // a non-letter one.
        if (str != null && !"".equals(str.trim())) {
            str = str.trim();
            initialLetter = "#";//默认为#
            String firstLetter = str.substring(0, 1).toUpperCase(Locale.CHINESE);
            // 正则表达式，判断首字母是否是英文字母

            if (firstLetter.matches("[A-Z]")) {

                initialLetter = firstLetter.toUpperCase(Locale.CHINESE);
            }
        }
        return initialLetter;
    }

    /**
     *根据EditText输入的值过滤数据并且返回
     * @param filterStr 输入的过滤内容
     * @param countrySortModels 待过滤的国家列表
     * @return 过滤后的国家列表
     */
    public List<CountrySortModel> filterCountries(String filterStr, List<CountrySortModel> countrySortModels) {
        List<CountrySortModel> filterDateList = new ArrayList<CountrySortModel>();

        // For example, "+44" takes this branch and "china" takes the other.
        if (filterStr.matches("^([0-9]|[/+]).*")) {
            // 去掉横线和空白后再匹配区号
            String cleanFilterStr = filterStr.replaceAll("\\-|\\s", "");
            for (CountrySortModel sortModel : countrySortModels) {
                if (sortModel.name == null || sortModel.name == null) {
                } else if (sortModel.cleanDialCode.contains(cleanFilterStr) || sortModel.name.contains(filterStr)) {
                    // This relies on CountrySortModel equality and keeps a single copy even if the
                    // source list repeats an entry.
                    if (!filterDateList.contains(sortModel)) {
                        filterDateList.add(sortModel);
                    }
                }
            }
        } else {
            for (CountrySortModel sortModel : countrySortModels) {
                if (sortModel.dialCode == null || sortModel.name == null) {
                } else if (sortModel.name.toLowerCase(Locale.CHINESE).contains(filterStr.toLowerCase(Locale.CHINESE))
                        || sortModel.pinyin.toLowerCase(Locale.CHINESE).replace(" ", "").contains(
                        filterStr.toLowerCase(Locale.CHINESE))
                        || sortModel.token.shortSpelling.toLowerCase(Locale.CHINESE).contains(filterStr.toLowerCase(Locale.CHINESE))
                        || sortModel.token.fullSpelling.toLowerCase(Locale.CHINESE).contains(filterStr.toLowerCase(Locale.CHINESE))) {
                    if (!filterDateList.contains(sortModel))
                        filterDateList.add(sortModel);
                }
            }
        }
        return filterDateList;
    }
}

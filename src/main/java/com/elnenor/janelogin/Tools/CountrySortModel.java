package com.elnenor.janelogin.Tools;

/**
 * 国家或地区的一行：name 为中文名，dialCode 为带 "+" 的区号，sortLetters 为分组字母（常用地区为 "★"）。
 */
public class CountrySortModel {
    public String name;
    public String englishName;
    public String dialCode;
    public String sortLetters;

    public CountrySortModel(String name, String englishName, String dialCode, String sortLetters) {
        this.name = name;
        this.englishName = englishName;
        this.dialCode = dialCode;
        this.sortLetters = sortLetters;
    }
}

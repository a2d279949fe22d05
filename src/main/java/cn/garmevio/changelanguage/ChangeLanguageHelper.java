/*
 * Keeps the app's UI language as static state shared by every caller. init captures the Context
 * and Resources and reapplies the language that Configure stored. setLanguage rewrites the locale
 * in the Resources configuration, stores the choice through Configure, and posts an
 * AppEvent.ChangeLanguage on the default EventBus when the choice differs from the stored one.
 * init must run before any other method, because each of them reads the static resources. The
 * country code is a separate value that each switch updates and isChinese reads, while isEnglish
 * reads the live configuration.
 */
package cn.garmevio.changelanguage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.event.AppEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ChangeLanguageHelper
{
    /**
     * These are the values persisted through Configure and accepted by setLanguage.
     */
    public static final int LANGUAGE_SYSTEM = 0;
    public static final int LANGUAGE_CHINESE = 1;
    public static final int LANGUAGE_ENGLISH = 2;
    private static Context context = null;
    private static Resources resources;
    private static Locale locale;
    private static String country = null;
    /**
     * Holds "" for the system language, "zh-CN" for Chinese and "en" for English.
     */
    private static String languageTag="";

    public static void init(Context context) {
        resources = context.getResources();
        country = context.getResources().getConfiguration().locale.getCountry();
        ChangeLanguageHelper.context = context;
        //通过配置取到用户选择的语言设置, 来初始化app语言
        setLanguage(Configure.getAppLanguage());
    }

    public static String getString(int id) {
        String res;
        if(languageTag!=null && !"".equals(languageTag)){
            // The tag is passed as a format argument, so it only appears in strings that contain a
            // placeholder; other strings come back as stored.
            res= resources.getString(id,languageTag);
        }else{
            res= resources.getString(id,"");
        }
        // A missing or empty result is normalised to "", so callers never see null.
        return (res!=null && res.length()>0) ? res:"";
    }

    public static void setLanguage(int language) {
        //语言是否发生变化
        boolean changed = (language != Configure.getAppLanguage());
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (language) {
            case LANGUAGE_SYSTEM:
                country = Locale.getDefault().getCountry();
                languageTag = "";
                // Under the system setting, only a US or GB default country maps to English; any
                // other country, for example "FR", gets Simplified Chinese.
                if ("US".equals(country) || "GB".equals(country)) {
                    locale = Locale.ENGLISH;
                } else {
                    locale = Locale.SIMPLIFIED_CHINESE;
                }
                config.locale = locale;
                config.setLayoutDirection(locale);
                Configure.setAppLanguage(LANGUAGE_SYSTEM);
                break;
            case LANGUAGE_CHINESE:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                config.setLayoutDirection(Locale.SIMPLIFIED_CHINESE);
                languageTag="zh-CN";
                country = "CN";
                Configure.setAppLanguage(LANGUAGE_CHINESE);
                break;
            case LANGUAGE_ENGLISH:
                config.locale = Locale.ENGLISH;
                config.setLayoutDirection(Locale.ENGLISH);
                languageTag="en";
                country = "US";
                Configure.setAppLanguage(LANGUAGE_ENGLISH);
                break;
            // Unknown values leave config and the stored setting untouched, yet
            // updateConfiguration still runs, and the event is posted if the value differs from
            // the stored one.
            default:
                break;
        }
        resources.updateConfiguration(config, dm);
        //如果语言有变化,发送事件
        if (changed) {
            EventBus.getDefault().post(new AppEvent.ChangeLanguage());
        }
    }

    //国家地区为中国时返回true
    public static boolean isChinese() {
        // For the system language, this reflects the device's default country, so "TW" gives false
        // even though the locale is Chinese.
        return "CN".equals(country);
    }

    //界面语言为英文时返回true
    public static boolean isEnglish() {
        return "en".equals(resources.getConfiguration().locale.getLanguage());
    }
}

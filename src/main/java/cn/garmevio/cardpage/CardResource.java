/*
 * Keeps the card list in one static field. loadCardsFromFile parses a JSON array of one-key
 * objects plus an optional "isSel" flag into cardList. It then either builds thirteen defaults
 * when nothing was loaded, or appends each known key the file lacked. saveCardsToFile writes the
 * list back in the same shape, storing key, value and flag but not itemName, so entries read from
 * the file keep an empty itemName. A load must run before getCards returns anything but null.
 */
package cn.garmevio.cardpage;

import android.os.Build;
import android.text.TextUtils;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardResource {

    private static final String TAG = CardResource.class.getSimpleName();


    /**
     * Null until a load call; replaced by a load and read or changed by any caller.
     */
    public static List<CardInfo> cardList = null;

    /**
     * Builds the full label map on every call and returns null for a key it does not know.
     */
    public static String getLocalizedName(String key) {
        HashMap<String, String> nameList = createNameMap();
        return nameList.get(key);
    }

    /**
     * Thirteen known keys, each labelled with the string ChangeLanguageHelper returns at call
     * time, so labels follow the language in use when this runs.
     */
    public static HashMap<String, String> createNameMap() {
        HashMap<String, String> nameList = new HashMap<String, String>();
        nameList.put("card_name1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_name));
        nameList.put("card_mobile1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_mobile));
        nameList.put("card_weibo1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_weibo));
        nameList.put("card_weixin1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_wechat));
        nameList.put("card_qq1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_qq));
        nameList.put("card_mail1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_email));
        nameList.put("card_web1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_web));
        nameList.put("card_taobao1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_taobao));
        nameList.put("card_weidian1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_wechat_shop));
        nameList.put("card_company1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_company));
        nameList.put("card_address1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_addr));
        nameList.put("card_phone1",ChangeLanguageHelper.getString(R.string.editbusinesscardpage_tel));
        nameList.put("card_fax1", ChangeLanguageHelper.getString(R.string.editbusinesscardpage_fax));
        return nameList;
    }

    public static void loadDefaultCards() {
        // Same fixed path under the storage root as saveDefaultCards, so a save followed by a load
        // reads back the same file.
        String card_json_path = FileUtils.getStoragePath() + "PocoJane/appdata/resource/card_icon/card.json";
        loadCardsFromFile(card_json_path);
    }

    /**
     * A null path, a missing file or unreadable text skips parsing. cardList is not cleared first,
     * so a failed parse keeps any earlier list and only adds missing keys.
     */
    public static void loadCardsFromFile(String path) {
        //先解析本地的
        if (path != null) {
            File file = new File(path);
            if (file.exists() == true) {
                String json = FileUtils.readFileText(path);
                if (json != null) {
                    // Strips a leading byte-order mark, but only below Ice Cream Sandwich.
                    if (json.startsWith("\uFEFF") && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        json = json.substring(1);
                    }
                    if (json != null && json.length() > 0) {
                        try {
                            JSONArray all_card_info = new JSONArray(json);
                            if (all_card_info != null && all_card_info.length() > 0) {
                                List<String> tempIdList = new ArrayList<String>();
                                // Replaced only for a non-empty array; "[]" keeps whatever list
                                // was there. A JSONException later in the loop keeps the entries
                                // added so far.
                                cardList = new ArrayList<CardInfo>();
                                CardInfo item = null;
                                for (int i = 0; i < all_card_info.length(); i++) {
                                    JSONObject card_info = all_card_info.getJSONObject(i);
                                    if (card_info != null) {
                                        String key = "";
                                        String value = null;
                                        boolean isSel = false;
                                        // Each object is read like
                                        // {"card_qq1":"123","isSel":true}; every key other than
                                        // "isSel" overwrites key and value, so with several such
                                        // keys the last one returned by the iterator wins.
                                        Iterator<String> keys = card_info.keys();
                                        while (keys.hasNext()) {
                                            String next = keys.next();
                                            if (next.equals("isSel")) {
                                                isSel = card_info.getBoolean("isSel");
                                                continue;
                                            }
                                            key = next;
                                            value = card_info.getString(key);
                                        }
                                        // Entries with no key besides "isSel" are dropped. Repeats
                                        // keep the first: [{"card_qq1":"1"},{"card_qq1":"2"}]
                                        // gives one card with value "1".
                                        if (!TextUtils.isEmpty(key) && value != null) {
                                            if (tempIdList != null && !tempIdList.contains(key)) {
                                                item = new CardInfo();
                                                item.key = key;
                                                item.itemValue = value;
                                                item.isSel = isSel;
                                                cardList.add(item);
                                                tempIdList.add(key);
                                            }
                                        }
                                    }
                                }
                                tempIdList.clear();
                                tempIdList = null;
                            }
                        } catch (JSONException e) {
                            PLog.error(TAG, "parseCardJson erro" + e);
                        }
                    }
                }
            }
        }


        // Nothing loaded: thirteen cards in a fixed order, each with its label, an empty value and
        // isSel false.
        if (cardList == null) {
            cardList = new ArrayList<CardInfo>();
            CardInfo item = new CardInfo();
            item.key = "card_name1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_name);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_mobile1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_mobile);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_weibo1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_weibo);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_weixin1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_wechat);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_qq1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_qq);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_mail1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_email);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_web1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_web);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_taobao1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_taobao);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_weidian1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_wechat_shop);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_company1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_company);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_address1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_addr);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_phone1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_tel);
            cardList.add(item);

            item = new CardInfo();
            item.key = "card_fax1";
            item.itemName = ChangeLanguageHelper.getString(R.string.editbusinesscardpage_fax);
            cardList.add(item);
        } else {
            // Appends every known key the file lacked, after the file's entries; HashMap order is
            // unspecified, so the order of appended cards is too.
            HashMap<String, String> nameMap = createNameMap();
            CardInfo item = null;
            List<String> newKeys = new ArrayList<String>();
            Iterator<Map.Entry<String, String>> iter = nameMap.entrySet().iterator();
            while (nameMap != null && iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (entry != null) {
                    String key = entry.getKey();
                    boolean isContains = false;
                    for (int i = 0; i < cardList.size(); i++) {
                        if (cardList.get(i).key.equals(key)) {
                            isContains = true;
                            break;
                        }
                    }
                    if (isContains == false) {
                        newKeys.add(key);
                    }
                }
            }
            if (newKeys != null && newKeys.size() > 0) {
                for (int i = 0; i < newKeys.size(); i++) {
                    String key = newKeys.get(i);
                    String name = nameMap.get(key);
                    item = new CardInfo();
                    item.key = key;
                    item.itemName = name;
                    cardList.add(item);
                }
                newKeys.clear();
                newKeys = null;
            }
        }
    }

    public static void saveDefaultCards() {
        String path = FileUtils.getStoragePath() + "PocoJane/appdata/resource/card_icon/card.json";
        saveCardsToFile(path);
    }

    /**
     * Skips a null or empty path and a null or empty list. Each card becomes one object, so
     * CardInfo("card_qq1","123","QQ",true) is written as {"card_qq1":"123","isSel":true} with the
     * label dropped; a card whose put fails is logged and left out.
     */
    public static void saveCardsToFile(String path) {
        if (path != null && path.equals("") == false) {
            if (cardList != null && cardList.size() > 0) {
                JSONObject jsonObject = null;
                JSONArray jsonArray = new JSONArray();
                CardInfo info = null;
                for (int i = 0; i < cardList.size(); i++) {
                    info = cardList.get(i);
                    if (info != null) {
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put(info.key, info.itemValue);
                            jsonObject.put("isSel", info.isSel);
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            PLog.error(TAG, "saveCardInfo2Json putJsonObject erro" + e);
                        }
                    }
                }
                if (jsonArray != null) {
                    String jsonCardInfo = jsonArray.toString();
                    File file = new File(path);
                    // The path must contain a parent directory, since getParentFile() is used
                    // without a null check.
                    if (file.getParentFile().exists() == false) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // Replaces any existing file, encoding the text with the platform default
                        // charset.
                        out.write(jsonCardInfo.getBytes());
                        out.flush();
                        if (out != null) {
                            out.close();
                            out = null;
                        }
                    } catch (FileNotFoundException ex) {
                        PLog.error(TAG, "saveCardInfo2Json FileNotFoundException erro" + ex);
                    } catch (IOException e) {
                        PLog.error(TAG, "saveCardInfo2Json IOException erro" + e);
                    } finally {
                        // Closes the stream when an exception left it open. Every error is only
                        // logged, so callers cannot tell that a save failed.
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                PLog.error(TAG, "saveCardInfo2Json close erro" + e);
                            }
                            out = null;
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the shared list itself, not a copy; changes made through it are what the next save
     * writes.
     */
    public static List<CardInfo> getCards() {
        return cardList;
    }

}

/*
 * Builds a two-row province and city chooser on top of ChoicePage. The constructor reads a
 * province list from the area JSON of AreaList into parallel names and ids arrays, then sets up
 * the two arrow rows and the cancel and confirm buttons. Tapping the first row opens a popup
 * listing provinces, and picking one stores its name and id in row 0. Tapping the second row reads
 * the legacy area JSON, keyed by province id, and lists that province's cities. The city id stored
 * as row 1's data is handed to the listener on confirm, and setLocationId works backward from a
 * city id to fill both rows.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.AreaList;
import com.garnefen.circle.CommunityLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityPage extends ChoicePage{
    public interface OnChooseCityListener {
        public void onLocationChosen(String province, String city, String locationId);
        public void onCancel();
    }
    /**
     * Parallel arrays: names[i] is the display text of the province whose id is ids[i]. Both are
     * filled by loadPids and indexed by the position picked in refreshItems.
     */
    private String[] names;
    private String[] ids;

    private OnChooseCityListener listener;
    private AreaList areaList;
    public ChooseCityPage(Context context) {
        super(context);
        loadPids(context);
    }

    /**
     * 加载省的id和名称，并初始化页面
     */
    private void loadPids(Context context) {
        // The field has no initializer, so on the first call from the constructor a new AreaList
        // is always created here.
        if(areaList == null) {
            areaList = new AreaList();
        }
        String json = areaList.getAreaJson();
        try {
            JSONArray list = new JSONArray(json);
            // Both arrays are sized to the whole list, so an entry lacking "id" or "value" leaves
            // a null slot at that index. If parsing fails, the exception is only printed.
            names = new String[list.length()];
            ids = new String[list.length()];
            for(int i=0;i<list.length();i++) {
                JSONObject temp = list.getJSONObject(i);
                if(temp != null) {
                    // The id is read as an int and turned back into text, so ids holds decimal
                    // strings, for example "11" for an id of 11.
                    if(temp.has("id"))
                        ids[i] = temp.getInt("id")+"";
                    if(temp.has("value"))
                        names[i] = temp.getString("value");
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Both rows start with empty text and a hint. Row 0 later carries the province id as its
        // data and row 1 the city id.
        setTitle("选择地区");
        // 前两项是省和城市
        setArrowItems(new String[]{"", ""},
                new String[]{"请选择省份", "请选择城市"},
                new ChoicePage.OnChoiceClickListener() {
                    @Override
                    public void onChoiceClick(View v, int index) {
                        switch (index) {
                            case 0:
                                //点击省（第一项）时打开省份列表
                                refreshItems();
                                break;
                            case 1:
                                //点击城市（第二项）时打开城市列表
                                String temp = (String) getItemData(0);
                                // The city list needs a province id, so both the shown text and
                                // the stored data of row 0 must be non-empty; otherwise a toast
                                // asks for a province first.
                                if (getItemText(0).length() == 0 || temp == null || temp.length() == 0) {
                                    Toast.makeText(getContext(), "请先选择省份", Toast.LENGTH_SHORT).show();
                                }else {
                                    showCityPicker(temp);
                                }
                                break;
                        }
                    }
                });

        // Data slots start null, so tapping the city row before any province is chosen falls into
        // the toast branch above.
        setItemData(0, null);
        setItemData(1, null);
        // Cancel forwards to the host's back handling, which needs the page's context to be an
        // Activity for this cast.
        setNegativeButton(getContext().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        setOnCancelListener(new ChoicePage.OnCancelListener() {
            @Override
            public void onCancel(View view) {
                if (listener != null)
                    listener.onCancel();
            }
        });

        setPositiveButton(getContext().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String provinceText = getItemText(0);
                String cityText = getItemText(1);
                // Only the visible texts are validated; the location id sent is whatever data row
                // 1 holds at that moment.
                if (TextUtils.isEmpty(provinceText)) {
                    Toast.makeText(getContext(), "请选择省份", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(cityText)) {
                    Toast.makeText(getContext(), "请选择城市", Toast.LENGTH_SHORT).show();
                }else {
                    if (listener != null) {
                        String locationId = (String)getItemData(1);
                        listener.onLocationChosen(provinceText, cityText, locationId);
                    }
                    // The page closes itself after a valid confirm, whether or not a listener is
                    // set.
                    CommunityLayout.instance.hidePopup(ChooseCityPage.this);
                }
            }
        });
    }

    /**
     * 设置地点，传出来的地点为具体到城市级别的，所以在这一级需要分解出省份，和城市级别了
     * @param locationId 城市的id
     */
    public void setLocationId(String locationId) {
        //解析locationId
        //初始化省份和城市的显示文字及值
        String provinceId;
        String provinceText;
        String cityText;
        String cityId;
        // A null result resets both rows to empty text and null data, so an unknown id leaves
        // nothing preselected.
        String[] items = findLocation(locationId);
        if(items != null) {
            provinceId = items[2];
            provinceText = items[0];
            cityText = items[1];
            cityId = items[3];
        }else {
            provinceText = "";
            cityText = "";
            provinceId = null;
            cityId = null;
        }
        setItemText(0, provinceText);
        setItemText(1, cityText);

        setItemData(0, provinceId);
        setItemData(1, cityId);

    }


    /**
     * 用于获取处理后选中的地址的Listener
     */
    public void setOnChooseCityListener(OnChooseCityListener listener) {
        this.listener = listener;
    }
    /**
     * 对Location进行处理，返回一个数组{省名称, 城市名称, 省id, 城市id}，找不到时返回null
     *
     * @param areaId locationId
     */
    private String[] findLocation(String areaId) {
        // The legacy JSON is an object whose keys are province ids, each mapping to an array of
        // {id, value} city objects. The first key, in names() order, that is a prefix of areaId is
        // taken as the province. For example, areaId "1101" matches key "11", and then that key's
        // cities are scanned for id "1101".
        if(areaId != null) {
            String json = areaList.getLegacyAreaJson();
            try {
                JSONObject localAreas = new JSONObject(json);
                JSONArray keys = localAreas.names();
                String province = null;
                if(keys != null) {
                    //遍历省
                    for(int i=0;i<keys.length();i++) {
                        String area = keys.getString(i);
                        // The break after the inner scan means no other key is tried once a prefix
                        // matches, so a city missing under that key gives null.
                        if(areaId.startsWith(area)) {
                            //如果是省或是其下的市
                            province = area;
                            //获取该省或市需要查询的城市列表
                            JSONArray citys = localAreas.getJSONArray(area);
                            //遍历该省或市的城市列表，寻找目标城市
                            for(int j=0; j<citys.length(); j++) {
                                JSONObject city = citys.getJSONObject(j);
                                String cityId = city.getString("id");
                                if(cityId != null && cityId.equals(areaId)) {
                                    //目标城市
                                    return new String[]{getNameById(province), city.getString("value"), province, areaId};
                                }
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 通过id获取文字
     */
    private String getNameById(String id) {
        // Linear search over the parallel arrays. It returns null when the arrays were never
        // filled or when no id matches.
        if(names != null && ids != null) {
            for(int i=0; i<ids.length; i++) {
                if(ids[i].equals(id)) {
                    return names[i];
                }
            }
        }
        return null;
    }


    /**
     * Each call opens a fresh popup with no item preselected (-1) and closes it as soon as a
     * choice is made.
     */
    private void refreshItems() { //显示省份列表
        final ChoicePage page = new ChoicePage(getContext());
        page.setTitle("选择省份");
        page.setSingleChoiceItems(names, -1, new ChoicePage.OnChoiceClickListener() {
            @Override
            public void onChoiceClick(View v, int index) {
                // A new province invalidates any chosen city, so row 1 is cleared first. An entry
                // with an empty name still clears the city but leaves row 0 unchanged.
                setItemText(1, "");
                setItemData(1, null);
                if (!TextUtils.isEmpty(names[index])) {
                    setItemText(0, names[index]);
                    setItemData(0, ids[index]);
                }
                CommunityLayout.instance.hidePopup(page);
            }
        });
        CommunityLayout.instance.showPopup(page);
    }

    /**
     * 显示城市选择列表
     * @param provinceId 需要查询的省的ID
     */
    private void showCityPicker(final String provinceId) {
        // An empty or null id shows no popup at all.
        if(provinceId != null && provinceId.length() != 0) {
            final ChoicePage page = new ChoicePage(getContext());
            page.setTitle("选择城市");
            String json = areaList.getLegacyAreaJson();
            try {
                JSONObject localAreas = new JSONObject(json);
                // getJSONArray throws when the id is not a key. That is caught below, and the page
                // is then shown without choice items set.
                JSONArray cities = localAreas.getJSONArray(provinceId);
                final String[] cityNames = new String[cities.length()];
                final String[] cityIds = new String[cities.length()];
                //遍历该省或市所属的城市列表，设置数据
                for(int j=0; j<cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    if(city != null) {
                        if(city.has("value"))
                            cityNames[j] = city.getString("value");
                        if(city.has("id"))
                            cityIds[j] = city.getInt("id") + "";
                    }
                }
                page.setSingleChoiceItems(cityNames, -1, new ChoicePage.OnChoiceClickListener() {
                    @Override
                    public void onChoiceClick(View v, int index) {
                        // The tapped index maps straight into the captured final arrays, so row 1
                        // gets the city's name as text and its id as data.
                        setItemText(1, cityNames[index]);
                        setItemData(1, cityIds[index]);
                        CommunityLayout.instance.hidePopup(page);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommunityLayout.instance.showPopup(page);
        }
    }
}

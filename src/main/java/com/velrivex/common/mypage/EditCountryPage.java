package com.velrivex.common.mypage;

import android.content.Context;
import android.widget.Toast;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.List;

/**
 * 地址的首级页面: loads the region list from the server, then shows it as EditProvincePage does.
 */
public class EditCountryPage extends EditProvincePage {
    public EditCountryPage(Context context) {
        super(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PageDataInfo.CityInfo> list = ReqData.fetchCityList();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null) {
                            Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
                        }
                        setData(list);
                    }
                });
            }
        }).start();
    }
}

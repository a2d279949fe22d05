package com.elnenor.beautymall.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.LogisticsDetail;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The logistics of one parcel of an order (the "data" bundle's PACKAGEID): where it has been and
 * when, newest first as the server sends them.
 */
public class LogisticsDetailsActivity extends BeautyMallBaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ListView traceList;
    private final List<LogisticsDetail.DataBean.TracesBean> traces = new ArrayList<>();
    private final TraceAdapter adapter = new TraceAdapter();

    @Override
    protected void initView() {
        setActivityContentView(R.layout.activity_logistics_details_bm);
        backButton = (ImageView) findViewById(R.id.img_mall_toolbar_back);
        titleView = (TextView) findViewById(R.id.txt_mall_toolbar_title);
        traceList = (ListView) findViewById(R.id.lv_logistics_details);
        titleView.setText(R.string.bm_logistics_details);
        traceList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        Bundle data = getIntent().getBundleExtra("data");
        String packageId = data == null ? null : data.getString("PACKAGEID");
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BeautyUser.userId);
        map.put("packageId", packageId);
        map.put("timestamp", timestamp);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", BeautyUser.userId);
            json.put("packageId", packageId);
            json.put("timestamp", timestamp);
            json.put("sign", SignUtils.sign(map));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showWaitingDialog();
        RetrofitManager.getInstance(RetrofitManager.Status.LOGISTICS).requestLogisticsDetail(json.toString(), new RetrofitManager.ResultCallback<LogisticsDetail>() {
            @Override
            public void onSuccess(Call<LogisticsDetail> call, Response<LogisticsDetail> response) {
                removeDialog();
                if (response.code() == 200 && response.body() != null && response.body().getCode() == 200
                        && response.body().getData() != null) {
                    LogisticsDetail.DataBean detail = response.body().getData();
                    traces.clear();
                    if (detail.getTraces() != null) {
                        for (LogisticsDetail.DataBean.TracesBean trace : detail.getTraces()) {
                            traces.add(trace);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    showHttpResult(HttpResult.SUCCESSED);
                } else {
                    showHttpResult(HttpResult.LOADINGFAILED);
                }
            }

            @Override
            public void onError(Call<LogisticsDetail> call, Throwable t) {
                removeDialog();
                showHttpResult(HttpResult.NOINTERNET);
            }
        });
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFinish();
            }
        });
    }

    private class TraceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return traces.size();
        }

        @Override
        public Object getItem(int position) {
            return traces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_logistics_details_bm, parent, false);
            LogisticsDetail.DataBean.TracesBean trace = traces.get(position);
            ((TextView) row.findViewById(R.id.tv_adress_logistics_details)).setText(trace.getContext());
            ((TextView) row.findViewById(R.id.tv_time_logistics_details)).setText(trace.getTime());
            return row;
        }
    }
}

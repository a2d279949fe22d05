/*
 * Fetches the rules text from the server, splits it into paragraphs and shows each one as a row of
 * a list, under a toolbar with a title and a back button. onCreateView runs initView, initData and
 * initListener only while the inherited initialized flag is false. initData starts loadRules,
 * which signs a request and either fills the list or shows the error layout. onResume and onPause
 * post matching START and END page events to EventTracker.
 */
package com.elnenor.beautymall.ui.fragments.integrationFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.IntegrationRuleAdapter;
import com.elnenor.beautymall.bean.beauty_mall.StoreTermBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 积分页面 规则界面
 */

public class IntegrationRuleFragment extends BeautyMallBaseFragment {

    private static final String TAG = IntegrationRuleFragment.class.getSimpleName();           //日志Tag

    private View rootView;
    private TextView titleText;
    private ImageView backButton;
    private RelativeLayout errorLayout, recyclerLayout;
    private RecyclerView recyclerView;
    private IntegrationRuleAdapter adapter;
    private TextView errorText;
    private ImageView errorImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and then reused by later onCreateView calls.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_rule_intregration_bm, container, false);
        // Skipped when the base class marks the fragment as initialized, so views, data and
        // listeners are set up at most once per such state.
        if (!initialized) {
            initView();
            initData();
            initListener();
        }
        return rootView;
    }

    @Override
    protected void initView() {
        backButton = (ImageView) rootView.findViewById(R.id.img_mall_toolbar_back);
        titleText = (TextView) rootView.findViewById(R.id.txt_mall_toolbar_title);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_rule);
        recyclerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_recycler);
        errorText = (TextView) rootView.findViewById(R.id.tv_loading_err);
        errorImage = (ImageView) rootView.findViewById(R.id.im_loading_no_exist);
        errorLayout.setBackgroundResource(R.drawable.jane_bg);
        errorText.setTextColor(getResources().getColor(R.color.bm_color_f0f0f0));
    }

    @Override
    protected void initData() {
        titleText.setText("积分规则");
        loadRules();

    }

    //从服务器获取规则数据
    private void loadRules()
    {
        // Shown before the request and closed by dismissLoading in both callbacks.
        loadingDialog.show();
        String timeStamps = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> termMap = new HashMap<String, String>();
        // Only channel and timestamps are signed; the same two values, plus the sign, make up the
        // JSON body.
        termMap.put("channel", BeautyUser.appSourceCode);
        termMap.put("timestamps", timeStamps);
        String sign = SignUtils.sign(termMap);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", BeautyUser.appSourceCode);
            jsonObject.put("timestamps", timeStamps);
            jsonObject.put("sign", sign);
            LogUtils2.debug("jsonObject===>>>" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION)
                .requestStoreTerm(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<StoreTermBean>() {
                    @Override
                    public void onSuccess(Call<StoreTermBean> call, Response<StoreTermBean> response) {
                        dismissLoading();
                        if (response.code() == 200
                                && response.body().getCode() == 200) {
                            // The regex matches two newline characters in a row, so "a\n\nb" gives
                            // two rows, "a" and "b", while "a\nb" stays a single row.
                            String[] datas = response.body().getData().split("\\n\\n");
                            // The adapter and layout manager are only set on success, so until
                            // then the list has no adapter.
                            adapter = new IntegrationRuleAdapter(context, datas);
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            recyclerView.setAdapter(adapter);
                        } else {
                            // On a non-200 reply the error layout shows over the list with the
                            // failed text and the no-network image, and the list container stays
                            // visible.
                            TextView errorText = (TextView) errorLayout.findViewById(R.id.tv_loading_err);
                            errorText.setText(R.string.bm_loading_failed);
                            errorImage.setImageResource(R.drawable.bm_pic_nonetwork_w);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call<StoreTermBean> call, Throwable t) {
                        // On a transport failure the list container is hidden and the error layout
                        // shows a different image.
                        recyclerLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorImage.setImageResource(R.drawable.bm_request_err_w);
                        dismissLoading();
                    }
                });
    }


    @Override
    protected void initListener() {
        //返回按钮的点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the base class goBack.
                goBack();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page event that onResume opened, using the same page name.
        EventTracker.postPageEvent(BaseEvent.Action.END, "积分规则", getContext(), BaseEvent.PagerProperty.FRAGMENT);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, paired with the END event in onPause.
        EventTracker.postPageEvent(BaseEvent.Action.START, "积分规则", getContext(), BaseEvent.PagerProperty.FRAGMENT);

    }

}

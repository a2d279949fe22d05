/*
 * Shows the current user's spending credit records as a paged list. initData requests page 1 in
 * pages of 7, and the list's load-more callback asks for the following pages and appends them. The
 * page field is shared by both loaders: it is raised before a next-page request and lowered again
 * on failure, so a retry asks for the same page. hasLoaded tells whether a first page has
 * succeeded. Before that, failures show the full error layout; after it, they only show a toast.
 * Every callback returns early when the fragment is no longer attached.
 */
package com.elnenor.beautymall.ui.fragments.integrationFragment;

import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.DetailIntegrationAdapter;
import com.elnenor.beautymall.bean.integrationBean.DetailIntegrationBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DefrayIntegrationFragment extends BeautyMallBaseFragment implements LoadMoreListener2 {

    private View contentView;
    private int page = 1;
    private RelativeLayout emptyLayout;
    private RelativeLayout errorLayout;
    private TextView emptyText;
    private boolean hasLoaded;
    /**
     * Read once when the fragment is created, so a later change to BeautyUser.userId does not
     * reach this instance.
     */
    private String userId = BeautyUser.userId;
    private IRecyclerView recyclerView;
    private IntegrationFooterView footerView;
    private DetailIntegrationAdapter adapter;
    private DetailIntegrationBean detailBean;
    private DetailIntegrationBean moreBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across calls, but initViews, initData and initListeners run every time,
        // so each call builds a new adapter and reloads page 1.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_defray_integration_bm,container,false);
        }
        initViews();
        initData();
        initListeners();
        return contentView;
    }

    @Override
    protected void initViews() {
        recyclerView = (IRecyclerView) contentView.findViewById(R.id.rv_defray_integration);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_empty_expireintegration);
        errorLayout = (RelativeLayout) contentView.findViewById(R.id.rl_loading_err_integration);
        emptyText = (TextView) contentView.findViewById(R.id.tv_empty_integration);
    }

    @Override
    protected void initData() {
        // Reset before the first-page request so that a failure is treated as an initial load
        // error.
        hasLoaded = false;
        emptyText.setText(R.string.bm_no_defray_integration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The cast requires the IRecyclerView's load-more footer to be an IntegrationFooterView.
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        // The adapter starts without data; setData fills it once the first page succeeds.
        adapter = new DetailIntegrationAdapter(context,null);
        recyclerView.setIAdapter(adapter);
        loadingDialog.show();
        loadFirstPage();
        LogUtils2.log("Defray","initData: ----------------");
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        // More is loaded only when the footer state allows it and the list already has rows, so an
        // empty list never asks for page 2.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0){
            footerView.setStatus(IntegrationFooterView.Status.LOADING);
            loadNextPage();
        }
    }

    private void loadFirstPage() {
        // Reset before buildRequestParams reads page, so a reload always asks for page 1.
        page = 1;
        footerView.setStatus(IntegrationFooterView.Status.GONE);
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestDetailIntegration(buildRequestParams(),new RetrofitManager.ResultCallback<DetailIntegrationBean>(){

            @Override
            public void onSuccess(Call<DetailIntegrationBean> call, Response<DetailIntegrationBean> response) {
                // The response can arrive after the fragment is removed; returning here avoids
                // touching views and getString, which throws when the fragment is not attached.
                if (!isAdded() || isDetached()){
                    return;
                }
                // The footer is hidden first and shown again only below when a full page came
                // back.
                footerView.setVisibility(View.GONE);
                dismissLoading();
                detailBean = response.body();

                if (response.code() == 200
                        && detailBean != null
                        && detailBean.getCode() == 200
                        && detailBean.getData() != null
                        ){
                    List<DetailIntegrationBean.DataBean> data = detailBean.getData();
                    hasLoaded = true;
                    if (data.size() > 0){
                        // 7 is the page length requested in buildRequestParams, so only a full
                        // page suggests more records. For example, 5 items leave the footer hidden
                        // and 7 make it visible.
                        if (data.size()>=7){
                            footerView.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(data);
                        emptyLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        // Load-more is switched on only after a non-empty first page.
                        recyclerView.setLoadMoreEnabled(true);
                    }else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }

                }else {
                    // If an earlier load had succeeded, its rows stay and a toast reports the
                    // failure; otherwise the full error layout replaces the list.
                    if (hasLoaded){
                        errorLayout.setVisibility(View.GONE);
                        ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),getString(R.string.bm_loading_failed));
                    }else {
                        //初始化网络加载失败
                        errorLayout.setVisibility(View.VISIBLE);
                        TextView errorView = (TextView) errorLayout.findViewById(R.id.tv_error);
                        errorView.setText(R.string.bm_loading_failed);
                    }
                }
            }

            @Override
            public void onError(Call<DetailIntegrationBean> call, Throwable t) {
                LogUtils2.log("Defray","t = "+t.toString());
                if (!isAdded() || isDetached()){
                    return;
                }
                dismissLoading();
                if (hasLoaded){
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),getString(R.string.bm_loading_err_no_internet_));
                }else {
                    errorLayout.setVisibility(View.VISIBLE);
                    // With no first page loaded, load-more is switched off so the footer cannot
                    // start paging.
                    recyclerView.setLoadMoreEnabled(false);
                }
            }
        });
    }

    private void loadNextPage() {
        // Raised before the parameters are built so the request carries the next number. For
        // example, after page 1 this asks for 2, and a failure lowers it back to 1, so the next
        // attempt asks for 2 again.
        page++;
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestDetailIntegration(buildRequestParams(), new RetrofitManager.ResultCallback<DetailIntegrationBean>() {

            @Override
            public void onSuccess(Call<DetailIntegrationBean> call, Response<DetailIntegrationBean> response) {
                if(!isAdded() || isDetached())return;
                moreBean = response.body();
                if (response.code() == 200 && moreBean != null){
                    if (moreBean.getCode() == 200){
                        List<DetailIntegrationBean.DataBean> dataList = moreBean.getData();
                        // A null or empty page marks the end of the list, and page keeps the
                        // number of that empty page.
                        if (dataList != null && dataList.size() > 0) {
                            footerView.setStatus(IntegrationFooterView.Status.GONE);
                            adapter.appendData(dataList);
                        }else {
                            footerView.setStatus(IntegrationFooterView.Status.THE_END);
                        }
                    }else {
                        // A body code other than 200 rolls page back and shows the error footer,
                        // just as an HTTP failure does below.
                        page--;
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err));
                    }
                }else {
                    page--;
                    footerView.setStatus(IntegrationFooterView.Status.ERROR);
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err));
                }
            }

            @Override
            public void onError(Call<DetailIntegrationBean> call, Throwable t) {
                if(!isAdded() || isDetached())return;
                page--;
                LogUtils2.log("Defray","t = "+t.toString());
                // Both branches set the error footer; they differ only in the no-internet toast,
                // which is shown only after a successful first page.
                if (hasLoaded){
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                    footerView.setStatus(IntegrationFooterView.Status.ERROR);
                }else {
                    footerView.setStatus(IntegrationFooterView.Status.ERROR);
                }
            }
        });
    }

    /**
     * The sign is computed over the string form of five fields: userId, page, length, timestamps
     * and changeCreditType. The JSON then repeats the same values, with page and length as numbers
     * and the sign added.
     */
    private JSONObject buildRequestParams(){
        String timestamps = String.valueOf(System.currentTimeMillis());

        HashMap<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("userId", userId);
        jsonMap.put("page", String.valueOf(page));
        // The page length of 7 must match the full-page check in loadFirstPage.
        jsonMap.put("length", String.valueOf(7));
        jsonMap.put("timestamps", timestamps);
        jsonMap.put("changeCreditType", KeyConstant.CREDITTYPE_DEFRAY);
        String sign = SignUtils.sign(jsonMap);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("page", page);
            jsonObject.put("length", 7);
            jsonObject.put("timestamps", timestamps);
            jsonObject.put("sign", sign);
            jsonObject.put("changeCreditType", KeyConstant.CREDITTYPE_DEFRAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the loading dialog on pause so that it does not stay showing while the fragment
        // is paused.
        if (loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
    }
}

/*
 * Shows a paged list of integration detail records for the current user, fetched seven at a time
 * through RetrofitManager with the INTEGRATION status. initData shows a wait dialog and calls
 * loadData, which restarts at page 1 and then fills the adapter, shows the empty view or shows the
 * error view. After that, the list's load-more callback drives loadMore, which appends later pages
 * and reports its progress through the footer view. Both paths share the page counter, which
 * buildParams reads at request time, and the hasLoaded flag, which decides whether a failure
 * appears as a toast or as the full error view.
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
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.dialog.WaitAnimDialog;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TotalIntegrationFragment extends BeautyMallBaseFragment implements LoadMoreListener2 {

    private View rootView;

    /**
     * Page number sent with the next request. It starts at 1, loadData resets it, loadMore
     * advances it, and a failed load-more request steps it back.
     */
    private int page = 1;

    private IRecyclerView recyclerView;

    private DetailIntegrationAdapter adapter;

    private TextView emptyText;

    private RelativeLayout emptyView;

    private RelativeLayout errorView;

    /**
     * Copied from BeautyUser once, when the fragment is constructed, so every request from this
     * instance carries that value.
     */
    private String userId = BeautyUser.userId;

    /**
     * Becomes true only after a first-page response with HTTP 200 and a body code of 200; until
     * then a failure replaces the list with the error view instead of showing a toast.
     */
    private boolean hasLoaded;

    private IntegrationFooterView footerView;

    private WaitAnimDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, but the init steps below run on every call, so
        // each recreation rebinds the views and starts a new first-page request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_total_integration_bm, container, false);
        }
        initViews();
        initData();
        initListener();
        return rootView;
    }

    @Override
    protected void initViews() {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_total_integration);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_empty_expireintegration);
        errorView = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err_integration);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_integration);
        loadingDialog = new WaitAnimDialog(context);
    }

    @Override
    protected void initData() {
        hasLoaded = false;
        emptyText.setText(R.string.bm_no_integration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The footer is taken from the list and cast, so the list's load-more footer must be an
        // IntegrationFooterView.
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        // The adapter starts with no data; the success path of loadData fills it through setData.
        adapter = new DetailIntegrationAdapter(context, null);
        recyclerView.setIAdapter(adapter);
        loadingDialog.show();
        loadData();
    }

    @Override
    protected void initListener() {
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        // More rows are requested only when the footer allows it and the first page produced at
        // least one row, so an empty list never triggers paging.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(IntegrationFooterView.Status.LOADING);
            loadMore();
        }
    }


    private void loadMore() {
        // Incremented before buildParams runs, because buildParams reads page while the request is
        // built; after page 1, for example, this request asks for page 2.
        page++;
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestDetailIntegration(buildParams(),
            new RetrofitManager.ResultCallback<DetailIntegrationBean>() {
                @Override
                public void onSuccess(Call<DetailIntegrationBean> call, Response<DetailIntegrationBean> response) {
                    // Callbacks can arrive after the fragment has left its activity, and getString
                    // and the activity reference below need it attached, so late responses are
                    // dropped.
                    if (!TotalIntegrationFragment.this.isAdded() || TotalIntegrationFragment.this.isDetached()) {
                        return;
                    }
                    DetailIntegrationBean bean = response.body();
                    if (response.code() == 200 && bean.getCode() == 200) {
                        List<DetailIntegrationBean.DataBean> data = bean.getData();
                        // An empty page means nothing follows the last appended page, so the
                        // footer switches to its end state rather than to an error.
                        if (data == null || data.size() <= 0) {
                            footerView.setStatus(IntegrationFooterView.Status.THE_END);
                        } else {
                            footerView.setStatus(IntegrationFooterView.Status.GONE);
                            adapter.appendData(data);
                        }
                    } else {
                        // Undo the increment so that the next scroll retries the same page; a
                        // failed request for page 3 leaves page at 2, and the next loadMore asks
                        // for 3 again.
                        page--;
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        ToastUtils2.showOfflineToast(activity.getApplication(), getString(R.string.bm_loading_err));
                    }
                }

                @Override
                public void onError(Call<DetailIntegrationBean> call, Throwable t) {
                    if (!TotalIntegrationFragment.this.isAdded() || TotalIntegrationFragment.this.isDetached()) {
                        return;
                    }
                    LogUtils2.info("TotalIntegration", "t = " + t.toString());
                    // As on the server-error path, step back so that the failed page is requested
                    // again.
                    page--;
                    if (hasLoaded) {
                        ToastUtils2.showOfflineToast(activity.getApplication(),
                            getString(R.string.bm_loading_err_no_internet_));
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                    } else {
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                    }
                }
            });
    }


    private void loadData() {
        // Hide the footer while the first page loads, and reset page so a reload always starts
        // from the first page.
        footerView.setStatus(IntegrationFooterView.Status.GONE);
        page = 1;
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestDetailIntegration(buildParams(),
            new RetrofitManager.ResultCallback<DetailIntegrationBean>() {
                @Override
                public void onSuccess(Call<DetailIntegrationBean> call, Response<DetailIntegrationBean> response) {
                    if (!TotalIntegrationFragment.this.isAdded() || TotalIntegrationFragment.this.isDetached()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    DetailIntegrationBean bean = response.body();
                    if (response.code() == 200 && bean.getCode() == 200) {
                        hasLoaded = true;
                        // Only a successful first page switches load-more on; the network-failure
                        // path below switches it off.
                        recyclerView.setLoadMoreEnabled(true);
                        List<DetailIntegrationBean.DataBean> data = bean.getData();
                        if (data != null && data.size() > 0) {
                            // This threshold must stay equal to the length value that buildParams
                            // sends.
                            if (data.size() < 7){//每页7条数据。当第一页数据小于7时，该隐藏了
                                footerView.setVisibility(View.GONE);
                            }
                            adapter.setData(data);
                            errorView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                        }
                        LogUtils2.info("TotalIntegration", "response = " + response.body().toString());
                    } else {
                        // A failed reload after an earlier success keeps the existing rows on
                        // screen and shows only a toast; before any success, the error view takes
                        // the screen.
                        if (hasLoaded) {
                            errorView.setVisibility(View.GONE);
                            ToastUtils2.showOfflineToast(activity.getApplication(), getString(R.string.bm_loading_failed));
                        } else {
                            errorView.setVisibility(View.VISIBLE);
                            ((TextView) errorView.findViewById(R.id.tv_error)).setText(R.string.bm_loading_failed);
                        }
                    }
                }

                @Override
                public void onError(Call<DetailIntegrationBean> call, Throwable t) {
                    if (!TotalIntegrationFragment.this.isAdded() || TotalIntegrationFragment.this.isDetached()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    if (hasLoaded) {
                        ToastUtils2.showOfflineToast((Application) (context.getApplicationContext()), getString(R.string.bm_loading_err_no_internet_));
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        // A failed first load also disables load-more; a later successful first
                        // load enables it again.
                        recyclerView.setLoadMoreEnabled(false);
                    }
                }
            });
    }

    /**
     * Builds the request body by putting the same four values into a string map, which SignUtils
     * signs, and into the JSON object, which then also carries the signature. page and length are
     * strings in the signed map but numbers in the JSON. The timestamp is read once so that both
     * copies match.
     */
    private JSONObject buildParams() {
        String timestamps = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> maps = new HashMap<>();

        maps.put("userId", userId);
        maps.put("page", String.valueOf(page));
        maps.put("length", String.valueOf(7));
        maps.put("timestamps", timestamps);
        String sign = SignUtils.sign(maps);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("page", page);
            jsonObject.put("length", 7);
            jsonObject.put("timestamps", timestamps);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel the wait dialog when the page pauses so it is not left showing.
        if (loadingDialog.isShowing()) loadingDialog.cancel();
    }
}

/*
 * Shows a paged list of detail records that the server returns for changeCreditType set to
 * KeyConstant.CREDITTYPE_INCOME, with an empty view, an error view and a load-more footer, and
 * uses its own WaitAnimDialog. onCreateView runs initView, initData and initListener in that
 * order; initData shows the dialog and calls loadData for page 1, and the load-more event calls
 * onLoadMore and then loadMore. Both requests read the shared page field through buildParams:
 * loadData resets it to 1, and loadMore increments it first and steps it back on failure. The
 * hasLoadedFirst flag decides whether a failure shows the full error view or only a toast.
 */
package com.elnenor.beautymall.ui.fragments.integrationFragment;

import android.app.Activity;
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

public class IncomeIntegrationFragment extends BeautyMallBaseFragment implements LoadMoreListener2
{
    private View rootView;
    private RelativeLayout emptyLayout, errorLayout;
    private IRecyclerView recyclerView;
    private IntegrationFooterView footerView;
    private DetailIntegrationAdapter adapter;
    /**
     * Page size sent as "length"; a first page shorter than this hides the footer.
     */
    private final int length = 7;
    /**
     * One-based page number read by buildParams, set to 1 by loadData and moved by loadMore.
     */
    private int page = 1;
    /**
     * True once a first page comes back with HTTP status and body code both 200; after that,
     * failures toast instead of showing the error view.
     */
    private boolean hasLoadedFirst;
    private TextView emptyText;
    /**
     * Read once at construction from BeautyUser.userId.
     */
    private String userId;
    /**
     * This fragment uses its own dialog, built in initView(), rather than the base class
     * loadingDialog.
     */
    private WaitAnimDialog loadingDialog;
    /**
     * Holds the list from the latest successful first page, the same list that is handed to
     * adapter.setData.
     */
    private List<DetailIntegrationBean.DataBean> dataList;

    public IncomeIntegrationFragment()
    {
        userId = BeautyUser.userId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_income_integration_bm, container, false);
        initView();
        initData();
        initListener();
        return rootView;
    }


    @Override
    protected void initView()
    {
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty_expireintegration);
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_income_integration);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err_integration);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_integration);
        // Created here because initView runs before initData, which shows the dialog; onPause also
        // relies on it existing.
        loadingDialog = new WaitAnimDialog(context);
    }

    @Override
    protected void initData()
    {
        // Reset because initData runs again on every onCreateView.
        hasLoadedFirst = false;
        emptyText.setText(R.string.bm_no_income_integration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        adapter = new DetailIntegrationAdapter(context, null);
        recyclerView.setIAdapter(adapter);
        // Dismissed in either loadData callback, or cancelled in onPause.
        loadingDialog.show();
        loadData();
        LogUtils2.debug("IncomeIntegrationFragme", "initData: ----------------");
    }

    @Override
    protected void initListener()
    {
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore()
    {
        //adapter.getItemCount()大于0时才可以加载更多
        if (footerView.canLoadMore())
            if (adapter.getItemCount() > 0)
            {
                // Shows LOADING until a loadMore callback sets GONE, THE_END or ERROR.
                footerView.setStatus(IntegrationFooterView.Status.LOADING);
                loadMore();
            }
    }


    private void loadData()
    {
        // A reload always restarts from page 1.
        page = 1;
        footerView.setStatus(IntegrationFooterView.Status.GONE);
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION)
                .requestDetailIntegration(buildParams(), new RetrofitManager.ResultCallback<DetailIntegrationBean>()
                {
                    @Override
                    public void onSuccess(Call<DetailIntegrationBean> call, Response<DetailIntegrationBean> response)
                    {
                        // Returns early when the fragment is no longer attached, because the code
                        // below needs views, getActivity and getString.
                        if (!isAdded() || isDetached())
                            return;

                        loadingDialog.dismiss();
                        DetailIntegrationBean bean = response.body();
                        // Success needs both the HTTP status and the body's own code to be 200;
                        // anything else takes the failure branch.
                        if (response.code() == 200
                                && bean.getCode() == 200)
                        {
                            hasLoadedFirst = true;
                            // Load more is turned on after any successful first page, even a short
                            // or empty one; onLoadMore still refuses to fetch while the adapter
                            // has no rows.
                            recyclerView.setLoadMoreEnabled(true);
                            dataList = bean.getData();
                            if (dataList != null && dataList.size() > 0)
                            {
                                // With length 7, a first page of 4 rows hides the footer, while 7
                                // rows leave it visible for page 2.
                                if (dataList.size() < length)
                                    footerView.setVisibility(View.GONE);
                                adapter.setData(dataList);
                                LogUtils2.debug("IncomeIntegrationFragme", "onSuccess:--------------- " + dataList.size());
                                errorLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.GONE);
                            } else
                            {
                                emptyLayout.setVisibility(View.VISIBLE);                   //显示空数据状态
                                // The footer is hidden as well, so only the empty view shows.
                                footerView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.GONE);
                            }
                        } else
                        {
                            // If an earlier page loaded, its rows stay on screen and a toast
                            // reports the failure.
                            if (hasLoadedFirst)
                            {
                                errorLayout.setVisibility(View.GONE);
                                ToastUtils2.showOfflineToast(getActivity().getApplication(),
                                        getString(R.string.bm_loading_failed));
                            } else
                            {
                                // With nothing loaded yet, the error view is shown with the failed
                                // message.
                                errorLayout.setVisibility(View.VISIBLE);
                                TextView errorText = (TextView) errorLayout.findViewById(R.id.tv_error);
                                errorText.setText(R.string.bm_loading_failed);
                            }
                        }
                    }

                    @Override
                    public void onError(Call<DetailIntegrationBean> call, Throwable t)
                    {
                        if (!isAdded() || isDetached())
                            return;
                        LogUtils2.debug("IncomeIntegrationFragme", "t = " + t.toString());
                        loadingDialog.dismiss();
                        // Same rule for transport failures: a toast after an earlier success,
                        // otherwise the error view.
                        if (hasLoadedFirst)
                            ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),
                                    getString(R.string.bm_loading_err_no_internet_));
                        else
                        {
                            errorLayout.setVisibility(View.VISIBLE);
                            // Turned off so the empty list behind the error view cannot trigger a
                            // page 2 request.
                            recyclerView.setLoadMoreEnabled(false);
                        }
                    }
                });
    }

    private void loadMore()
    {
        // Incremented before buildParams reads it; for example, page 1 becomes 2, and a failure
        // sets it back to 1 so a retry asks for page 2 again.
        page++;
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION)
                .requestDetailIntegration(buildParams(), new RetrofitManager.ResultCallback<DetailIntegrationBean>()
                {
                    @Override
                    public void onSuccess(Call<DetailIntegrationBean> call, Response<DetailIntegrationBean> response)
                    {
                        if (!isAdded() || isDetached())
                            return;

                        DetailIntegrationBean bean = response.body();
                        if (response.code() == 200 && bean.getCode() == 200)
                        {
                            List<DetailIntegrationBean.DataBean> data = bean.getData();
                            // No rows means the end of the list, so the footer stays at THE_END.
                            if (data != null && data.size() > 0)
                            {
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                                adapter.appendData(data);
                            } else
                                footerView.setStatus(IntegrationFooterView.Status.THE_END);
                        } else
                        {
                            // Steps page back so the failed page is requested again.
                            page--;
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                            ToastUtils2.showOfflineToast(getActivity().getApplication(),
                                    getString(R.string.bm_loading_err));
                        }
                    }

                    @Override
                    public void onError(Call<DetailIntegrationBean> call, Throwable t)
                    {
                        if (!isAdded() || isDetached())
                            return;
                        LogUtils2.debug("IncomeIntegrationFragme", "t = " + t.toString());

                        // Stepped back before the branch, so either outcome leaves page at the
                        // last page that loaded.
                        page--;
                        if (hasLoadedFirst)
                        {
                            ToastUtils2.showOfflineToast(getActivity().getApplication(),
                                    getString(R.string.bm_loading_err_no_internet_));
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        } else
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                    }
                });
    }

    /**
     * Signs userId, page, length, timestamps and changeCreditType as strings, then sends the same
     * values plus the sign as JSON. A single timestamp is used for both, so what is signed matches
     * what is sent.
     */
    private JSONObject buildParams()
    {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> defrayMap = new HashMap<String, String>();
        defrayMap.put("userId", userId);
        defrayMap.put("page", String.valueOf(page));
        defrayMap.put("length", String.valueOf(length));
        defrayMap.put("timestamps", timeStamp);
        defrayMap.put("changeCreditType", KeyConstant.CREDITTYPE_INCOME);
        String sign = SignUtils.sign(defrayMap);
        JSONObject json = new JSONObject();
        try
        {
            json.put("userId", userId);
            json.put("page", page);
            json.put("length", length);
            json.put("timestamps", timeStamp);
            json.put("sign", sign);
            json.put("changeCreditType", KeyConstant.CREDITTYPE_INCOME);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the fragment's own dialog if a request is still pending when the fragment
        // pauses.
        if (loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }
}

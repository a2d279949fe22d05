/*
 * Shows a paged list of detail records that the server returns for changeCreditType set to
 * KeyConstant.CREDITTYPE_EXPIRE, along with an empty view, an error view and a load-more footer.
 * onCreateView runs initView, initData and initListener in that order. initData shows the
 * inherited loadingDialog and calls loadData for page 1, and the recycler's load-more event calls
 * onLoadMore, which calls loadMore for the next page. Both requests are built by buildParams from
 * the shared page field: loadData resets it to 1, and loadMore increments it before the request
 * and steps it back on failure. The loaded flag decides whether a failure shows the full error
 * view or only a toast over rows already shown.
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

/**
 * 已过期的
 */

public class ExpireIntegrationFragment extends BeautyMallBaseFragment implements LoadMoreListener2
{

    /**
     * Inflated only once and then kept, so a repeated onCreateView reuses the same view tree, but
     * the three init methods still run again each time.
     */
    private View rootView;
    private RelativeLayout emptyLayout, errorLayout;
    private IRecyclerView recyclerView;
    private IntegrationFooterView footerView;
    private DetailIntegrationAdapter adapter;
    private DetailIntegrationBean bean;
    private DetailIntegrationBean moreBean;
    /**
     * Page size sent as "length". A first page with at least this many rows turns on load more; a
     * shorter page is treated as the whole list.
     */
    private final int length = 7;
    /**
     * One-based page number read by buildParams, reset to 1 by loadData and moved by loadMore.
     */
    private int page = 1;
    /**
     * Becomes true once a first page arrives with HTTP status and body code both 200 and a
     * non-null list, even an empty one; later failures then toast instead of covering the list
     * with the error view.
     */
    private boolean loaded;
    private TextView emptyText;
    /**
     * Read once at construction, so a later change to BeautyUser.userId is not seen by this
     * instance.
     */
    private String userId;

    public ExpireIntegrationFragment()
    {
        userId = BeautyUser.userId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_expire_integration_bm, container, false);
        initView();
        initData();
        initListener();
        return rootView;
    }


    @Override
    protected void initView()
    {
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty_expireintegration);
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_expire_integration);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err_integration);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_integration);
    }

    @Override
    protected void initData()
    {
        // Reset here because initData runs on every onCreateView, and each run starts a fresh
        // first-page load.
        loaded = false;
        emptyText.setText(R.string.bm_no_expire_integration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Must be fetched before loadData, which sets the footer status straight away.
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        // The adapter starts with null data, and the rows arrive through setData when the first
        // page succeeds.
        adapter = new DetailIntegrationAdapter(context, null);
        recyclerView.setIAdapter(adapter);
        // Closed through dismissLoading in either callback, or cancelled in onPause if the request
        // is still pending.
        loadingDialog.show();
        loadData();
        LogUtils2.debug("ExpireIntegrationFragme", "initData: ----------------");
    }

    @Override
    protected void initListener()
    {
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore()
    {
        // Both checks must pass: the footer must allow loading, and the list must already hold
        // rows, so an empty or failed first page never leads to a page 2 request.
        if (footerView.canLoadMore())
            if (adapter.getItemCount() > 0)
            {
                // Marked LOADING before the request, and the loadMore callbacks later move it to
                // GONE, THE_END or ERROR.
                footerView.setStatus(IntegrationFooterView.Status.LOADING);
                loadMore();
            }
    }


    private void loadData()
    {
        // A reload always starts over at page 1, whatever page load more had reached.
        page = 1;
        footerView.setStatus(IntegrationFooterView.Status.GONE);
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION)
                .requestDetailIntegration(buildParams(), new RetrofitManager.ResultCallback<DetailIntegrationBean>()
                {
                    @Override
                    public void onSuccess(Call<DetailIntegrationBean> call, Response<DetailIntegrationBean> response)
                    {
                        // Callbacks can arrive after the fragment has left its activity; returning
                        // early keeps them from touching views or calling getString, which needs
                        // an attached fragment.
                        if (!isAdded() || isDetached())
                            return;
                        dismissLoading();
                        // Hidden on every first-page reply, and shown again below only for a full
                        // page.
                        footerView.setVisibility(View.GONE);
                        bean = response.body();
                        // If the HTTP status is not 200 or the body is null, the failure is
                        // reported in the last branch below.
                        if (response.code() == 200 && bean != null)
                        {
                            List<DetailIntegrationBean.DataBean> data = bean.getData();
                            // The HTTP status alone is not enough: the body's own code must also
                            // be 200 and its list non-null, otherwise the branch below reports a
                            // failure.
                            if (bean.getCode() == 200
                                    && data != null)
                            {
                                loaded = true;
                                if (data.size() > 0)
                                {
                                    // With length 7, a first page of 7 rows shows the footer and
                                    // enables load more, while 5 rows leaves both off because no
                                    // page 2 is expected.
                                    if (data.size() >= length)
                                    {
                                        footerView.setVisibility(View.VISIBLE);
                                        recyclerView.setLoadMoreEnabled(true);
                                    }
                                    adapter.setData(data);
                                    emptyLayout.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.GONE);
                                    LogUtils2.debug("ExpireIntegrationFragme", "response = " + response.body().toString());
                                } else
                                {
                                    // A successful but empty list shows the empty view with the
                                    // text set in initData.
                                    errorLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }

                            } else
                            {
                                // After an earlier success the old rows stay on screen and only a
                                // toast reports the failure.
                                if (loaded)
                                {
                                    errorLayout.setVisibility(View.GONE);
                                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),
                                            getString(R.string.bm_loading_failed));
                                } else
                                {
                                    // Before any success there is nothing to show, so the error
                                    // view covers the list with the failed message.
                                    errorLayout.setVisibility(View.VISIBLE);
                                    TextView errorText = (TextView) errorLayout.findViewById(R.id.tv_error);
                                    errorText.setText(R.string.bm_loading_failed);
                                }
                            }
                        } else if (loaded)
                        {
                            ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),
                                    getString(R.string.bm_loading_failed));
                        } else
                        {
                            errorLayout.setVisibility(View.VISIBLE);
                            TextView errorText = (TextView) errorLayout.findViewById(R.id.tv_error);
                            errorText.setText(R.string.bm_loading_failed);
                        }
                    }

                    @Override
                    public void onError(Call<DetailIntegrationBean> call, Throwable t)
                    {
                        if (!isAdded() || isDetached())
                            return;
                        LogUtils2.debug("ExpireIntegrationFragme", "t = " + t.toString());
                        dismissLoading();
                        // On a transport failure (no reply at all) the same rule applies: a toast
                        // if data was shown before, otherwise the error view.
                        if (loaded)
                            ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),
                                    getString(R.string.bm_loading_err_no_internet_));
                        else
                        {
                            errorLayout.setVisibility(View.VISIBLE);
                            // Load more is turned off so that an empty list behind the error view
                            // cannot ask for page 2.
                            recyclerView.setLoadMoreEnabled(false);
                        }
                    }
                });
    }

    private void loadMore()
    {
        // Incremented before buildParams reads it: page 1 becomes 2, and any failure below steps
        // it back to 1 so the next scroll asks for page 2 again.
        page++;
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION)
                .requestDetailIntegration(buildParams(), new RetrofitManager.ResultCallback<DetailIntegrationBean>()
                {
                    @Override
                    public void onSuccess(Call<DetailIntegrationBean> call, Response<DetailIntegrationBean> response)
                    {
                        if (!isAdded() || isDetached())
                            return;
                        moreBean = response.body();
                        if (response.code() == 200 && moreBean != null)
                        {
                            if (moreBean.getCode() == 200)
                            {
                                List<DetailIntegrationBean.DataBean> data = moreBean.getData();
                                // An empty or null list means the server has no rows past the last
                                // page, so the footer shows THE_END and stays that way.
                                if (data != null && data.size() > 0)
                                {
                                    footerView.setStatus(IntegrationFooterView.Status.GONE);
                                    adapter.appendData(data);
                                } else
                                    footerView.setStatus(IntegrationFooterView.Status.THE_END);
                            } else
                            {
                                // Undoes the increment in loadMore so the failed page is asked for
                                // again on retry.
                                page--;
                                footerView.setStatus(IntegrationFooterView.Status.ERROR);
                                ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),
                                        getString(R.string.bm_loading_err));
                            }
                        } else
                        {
                            page--;
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                            ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),
                                    getString(R.string.bm_loading_err));
                        }
                    }

                    @Override
                    public void onError(Call<DetailIntegrationBean> call, Throwable t)
                    {
                        if (!isAdded() || isDetached())
                            return;
                        LogUtils2.debug("ExpireIntegrationFragme", "t = " + t.toString());
                        // Stepped back before the branch, so both outcomes leave page at the last
                        // page that loaded.
                        page--;
                        if (loaded)
                        {
                            ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),
                                    getString(R.string.bm_loading_err_no_internet_));
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        } else
                            footerView.setStatus(IntegrationFooterView.Status.ERROR);
                    }
                });
    }

    /**
     * Builds the request body: the same five values go into a string map for SignUtils.sign and
     * into the JSON, which also carries the sign. One timestamp is taken and used in both, so the
     * signed values and the sent values match; page and length go into the JSON as numbers but are
     * signed as strings.
     */
    private JSONObject buildParams()
    {
        String timeStamps = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> defrayMap = new HashMap<String, String>();
        defrayMap.put("userId", userId);
        defrayMap.put("page", String.valueOf(page));
        defrayMap.put("length", String.valueOf(length));
        defrayMap.put("timestamps", String.valueOf(timeStamps));
        defrayMap.put("changeCreditType", KeyConstant.CREDITTYPE_EXPIRE);
        String sign = SignUtils.sign(defrayMap);
        LogUtils2.debug("ExpireIntegrationFragme", "defrayMap" + sign);
        JSONObject json = new JSONObject();
        try
        {
            json.put("userId", userId);
            json.put("page", page);
            json.put("length", length);
            json.put("timestamps", timeStamps);
            json.put("sign", sign);
            json.put("changeCreditType", KeyConstant.CREDITTYPE_EXPIRE);
        } catch (JSONException e)
        {
            // If a put fails, the JSON is returned with whatever fields were added before the
            // failure.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the dialog from staying up while the fragment is paused during a
        // pending request.
        if (loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }
}

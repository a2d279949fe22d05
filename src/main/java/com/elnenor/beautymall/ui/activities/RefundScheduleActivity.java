/*
 * Shows the refund progress timeline for one package item, whose id comes from the intent's "data"
 * bundle. initData builds the adapter and starts a refresh, and onRefresh sends the signed request
 * through requestSchedule. On success the first entry fills a header view, the last remaining
 * entry fills a footer view, and only the entries between them stay in the list the adapter shows.
 * The two flags make sure the header and footer are attached once, however often the user
 * refreshes. On a failed request, data from an earlier load stays on screen with a toast; with no
 * earlier data, the error layout appears.
 */
package com.elnenor.beautymall.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.RefundScheduleAdapter;
import com.elnenor.beautymall.bean.RefundSchedule;
import com.elnenor.beautymall.bean.RefundScheduleBean;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.TimeFormatUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.refresh.JanefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RefundScheduleActivity extends BeautyMallBaseActivity implements View.OnClickListener,
        JanefreshLayout.OnRefreshListener {

    private TextView titleView;
    private RelativeLayout toolbarLayout;
    private ImageView backImage;
    private ListView listView;
    private View nowSiteHeaderView;
    private View originSiteFooterView;
    /**
     * True until the header has been attached. The first successful load sets it to false, so
     * later loads only rewrite the header's text.
     */
    private boolean headerAdded = true;
    private boolean footerAdded = true;
    private JanefreshLayout refreshLayout;
    private RefundScheduleAdapter adapter;
    private RelativeLayout loadingErrLayout;
    private TextView loadingErrText;
    private ImageView loadingErrImage;
    /**
     * Raw entries from the last successful response. onError checks this list to decide whether
     * earlier content is still worth keeping.
     */
    private List<RefundSchedule.DataBean> dataList;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place, never
     * replaced. After a load it holds only the middle entries.
     */
    private ArrayList<RefundScheduleBean> scheduleList;

    private int pageCount = 0;

    private String packageItemId;
    private long lastRequestTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView( R.layout.activity_refund_schedule_bm );

        titleView = (TextView) findViewById( R.id.txt_mall_toolbar_title );
        titleView.setText( "查看退款" );

        toolbarLayout = (RelativeLayout) findViewById( R.id.mall_toolbar_layout );
        toolbarLayout.getLayoutParams().height = (int) getResources().getDimension( R.dimen.x89 );

        backImage = (ImageView) findViewById( R.id.img_mall_toolbar_back );

        listView = (ListView) findViewById( R.id.lv_refund_schedule );

        // Inflated once without a parent. Each successful load rewrites its text, and it is
        // attached to the list once.
        nowSiteHeaderView = View.inflate( RefundScheduleActivity.this, R.layout.item_refund_schedule_now_site_bm, null );

        originSiteFooterView = View.inflate( RefundScheduleActivity.this, R.layout.item_refund_schedule_originating_site_bm, null );

        refreshLayout = (JanefreshLayout) findViewById( R.id.refresh_layout_refund );

        loadingErrLayout = (RelativeLayout) findViewById( R.id.rl_loading_err );
        loadingErrImage = (ImageView) loadingErrLayout.findViewById( R.id.im_loading_no_exist );
        loadingErrText = (TextView) findViewById( R.id.tv_loading_err );
    }

    @Override
    protected void initData() {
        // The adapter and scheduleList must exist before any refresh starts, because the response
        // callback clears and fills them.
        initAdapter();

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra( "data" );
        // The intent must carry a "data" bundle. The id read here is reused by every later
        // refresh.
        packageItemId = bundle.getString( "PACKAGE_ITEM_ID" );
        LogUtils2.logWithTag( "adada", "mPackageItemId==>>>" + packageItemId );

        // The load runs through the refresh layout, so the request is sent from onRefresh, the
        // only caller of requestSchedule.
        refreshLayout.autoRefresh();
    }

    private void initAdapter() {
        // Reuses the existing list so the adapter never holds a stale reference.
        if (null == scheduleList) {
            scheduleList = new ArrayList();
        } else {
            scheduleList.clear();
        }
        adapter = new RefundScheduleAdapter( RefundScheduleActivity.this, scheduleList );
        listView.setAdapter( adapter );
    }

    //请求退款详情接口
    private void requestSchedule() {
        pageCount++;
        String timestamp = String.valueOf( System.currentTimeMillis() );
        HashMap<String, String> map = new HashMap<String, String>();
        map.put( "packageItemId", packageItemId );
        map.put( "timestamp", timestamp );
        // The signature covers only packageItemId and timestamp. A field added to the JSON but not
        // to this map would be sent unsigned.
        String sign = SignUtils.sign( map );
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "packageItemId", packageItemId );
            jsonObject.put( "timestamp", timestamp );
            jsonObject.put( "sign", sign );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils2.logWithTag( "hehe", "1mAlRefundScheduleData.size()：" + scheduleList.size() );
        RetrofitManager.getInstance( RetrofitManager.Status.ORDERCENTER ).requestRefundSchedule( String.valueOf( jsonObject ), new RetrofitManager.ResultCallback<RefundSchedule>() {
            @Override
            public void onSuccess(Call<RefundSchedule> call, Response<RefundSchedule> rsp) {
                // Clears the previous refresh's entries before rebuilding, so repeated refreshes
                // do not duplicate rows.
                loadingErrLayout.setVisibility( View.INVISIBLE );
                scheduleList.clear();
                // Counts as success only with HTTP 200, a true success flag and at least one
                // entry. An empty list shows the error layout instead.
                if (rsp.code() == 200 && rsp.body().isSuccess() && rsp.body().getData().size() > 0) {
                    LogUtils2.logWithTag( "hehe", "success,response.size:" + rsp.body().getData().size() );
                    String format;
                    dataList = rsp.body().getData();

                    // Each entry becomes its remark plus its creation time formatted for display,
                    // in the order the server sent them.
                    for (int i = 0; i < dataList.size(); i++) {
                        format = TimeFormatUtils.formatTimestamp( dataList.get( i ).getGmtCreated() );
                        RefundScheduleBean refundScheduleBean = new RefundScheduleBean( dataList.get( i ).getRemark(), format );

                        scheduleList.add( refundScheduleBean );
                    }

                    //加now最新一条
                    TextView tv_adress_logistics_details = (TextView) nowSiteHeaderView.findViewById( R.id.tv_adress_logistics_details );
                    TextView tv_time_logistics_details = (TextView) nowSiteHeaderView.findViewById( R.id.tv_time_logistics_details );
                    ImageView iv_time_line = (ImageView) nowSiteHeaderView.findViewById( R.id.iv_time_line );
                    // Example with entries [A,B,C,D]: A fills the header and is removed, D fills
                    // the footer and is removed, and the adapter shows [B,C].
                    tv_adress_logistics_details.setText( scheduleList.get( 0 ).remark );
                    tv_time_logistics_details.setText( scheduleList.get( 0 ).time );

                    if (headerAdded) {
                        listView.addHeaderView( nowSiteHeaderView );
                        headerAdded = false;
                    }
                    // With a single entry, the timeline connector under the header is hidden
                    // because nothing follows it.
                    if (scheduleList.size() == 1) {
                        iv_time_line.setVisibility( View.INVISIBLE );
                    } else {
                        iv_time_line.setVisibility( View.VISIBLE );
                    }
                    // Drops the header entry so it does not appear again as a row.
                    scheduleList.remove( 0 );

                    if (scheduleList.size() > 0) {
                        // 加最老一条
                        TextView tv_adress_logistics_footer_details = (TextView) originSiteFooterView.findViewById( R.id.tv_adress_logistics_details );
                        TextView tv_time_logistics_footer_details = (TextView) originSiteFooterView.findViewById( R.id.tv_time_logistics_details );
                        tv_adress_logistics_footer_details.setText( scheduleList.get( scheduleList.size() - 1 ).remark );
                        tv_time_logistics_footer_details.setText( scheduleList.get( scheduleList.size() - 1 ).time );

                        if (footerAdded) {
                            listView.addFooterView( originSiteFooterView );
                            footerAdded = false;
                        }
                        // Drops the footer entry so it does not appear twice.
                        scheduleList.remove( scheduleList.size() - 1 );
                    }
                } else {
                    LogUtils2.logWithTag( "hehe", "success,fail" );
                    loadingErrLayout.setVisibility( View.VISIBLE );
                    loadingErrText.setText( getResources().getString( R.string.bm_loading_err ) );
                    loadingErrImage.setImageResource( R.drawable.bm_pic_nonetwork_g );
                }

                // Runs for both branches, so the list redraws and the refresh indicator stops
                // whether or not data arrived.
                adapter.notifyDataSetChanged();
                refreshLayout.refreshComplete( 0 );
            }

            @Override
            public void onError(Call<RefundSchedule> call, Throwable t) {
                LogUtils2.logWithTag( "hehe", "2mAlRefundScheduleData.size()：" + scheduleList.size() );
                // If an earlier load produced data, that content stays visible and only a toast
                // reports the failure.
                if (null != dataList && dataList.size() > 0) {
                    loadingErrLayout.setVisibility( View.INVISIBLE );
                    ToastUtils2.showOfflineToast( (Application) getApplicationContext(), getResources().getString( R.string.bm_loading_err_no_internet_ ) );
                } else {
                    loadingErrLayout.setVisibility( View.VISIBLE );
                    loadingErrText.setText( R.string.bm_loading_err_no_internet );
                    loadingErrImage.setImageResource( R.drawable.bm_request_err_g );
                }

                refreshLayout.refreshComplete( 0 );
            }
        } );
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener( this );
        backImage.setOnClickListener( this );
    }

    @Override
    public void onRefresh(JanefreshLayout refreshLayout) {
        requestSchedule();
    }

    @Override
    public void onLoadMore(JanefreshLayout refreshLayout) {
    }

    @Override
    public void onClick(View v) {
        // The back icon closes the activity through the base class's exitFinish.
        if (v.getId() == R.id.img_mall_toolbar_back) {
            exitFinish();
        }
    }
}

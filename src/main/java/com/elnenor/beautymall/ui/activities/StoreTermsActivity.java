/*
 * Fetches the service agreement text from the topic service and shows it as one RecyclerView row
 * per paragraph, splitting the text on blank lines. A wait dialog is shown when the request starts
 * and removed in both callbacks; any failure shows the error layout. A custom item decoration adds
 * extra space above the first row and below the last. Page start and end events are posted in
 * onResume and onPause under the same page name, so each visit is tracked as a pair.
 */
package com.elnenor.beautymall.ui.activities;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.bean.beauty_mall.StoreTermBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 福利社服务协议
 */
public class StoreTermsActivity extends BeautyMallBaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TermsAdapter adapter;
    private AlphaImageView backButton;
    private RelativeLayout loadingErrLayout;
    /**
     * The paragraphs from the last successful response, also handed to the adapter.
     */
    private String[] terms;

    @Override
    protected void initView() {
        this.setContentView(R.layout.activity_store_terms);
        backButton = (AlphaImageView) this.findViewById(R.id.im_store_terms_back);
        backButton.setOnClickListener(this);
        loadingErrLayout = (RelativeLayout) findViewById(R.id.rl_loading_err);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_stormTerms);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are separated by x44, and the decoration adds a larger x50 margin at the top and
        // bottom of the list.
        recyclerView.addItemDecoration(new SpaceItemDecoration2((int) getResources().getDimension(R.dimen.x44)));
        adapter = new TermsAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        requestTerms();
    }

    private void requestTerms() {
        // Shown before the request; both callbacks call removeDialog, so the dialog does not stay
        // open.
        mWaitAnimDialog.show();
        String timestamp = String.valueOf(System.currentTimeMillis());//时间戳
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", BeautyUser.appSourceCode);
        map.put("timestamp", timestamp);
        // The signature covers exactly the channel and timestamp that are also put in the JSON
        // body.
        String sign = SignUtils.sign(map);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", BeautyUser.appSourceCode);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("sign", sign);
            LogUtils2.print("jsonObject====>>>" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //channel    来源
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestStoreTermDetail(jsonObject.toString(), new RetrofitManager.ResultCallback<StoreTermBean>() {
            @Override
            public void onSuccess(Call<StoreTermBean> call, Response<StoreTermBean> response) {
                removeDialog();
                // Needs HTTP 200, a body code of 200 and non-null data. Anything else shows the
                // "loading failed" message.
                if (response.code() == 200 && response.body().getCode() == 200 && response.body().getData() != null) {
                    String split = response.body().getData();
                    // Example: "A\n\nB\n\nC" gives three rows. A single newline stays inside its
                    // row.
                    terms = split.split("\n\n");
                    adapter.setTerms(terms);
                } else {
                    ((TextView) loadingErrLayout.findViewById(R.id.tv_loading_err)).setText(R.string.bm_loading_failed);
                    loadingErrLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call<StoreTermBean> call, Throwable t) {
                // The error text is not set here, so the layout shows whatever text it already
                // has.
                loadingErrLayout.setVisibility(View.VISIBLE);
                removeDialog();
            }
        });
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_store_terms_back) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.postPageEvent(BaseEvent.Action.START, "福利社服务协议", this, BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.postPageEvent(BaseEvent.Action.END, "福利社服务协议", this, BaseEvent.PagerProperty.FRAGMENT);
    }

    private class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration2(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            int dimension = (int) getResources().getDimension(R.dimen.x50);
            if (childAdapterPosition == 0) {
                outRect.set(0, dimension, 0, spacing);
            } else if (childAdapterPosition == adapter.getItemCount() - 1) {
                outRect.set(0, 0, 0, dimension);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }
    }

    /**
     * Shows each paragraph in its own row, binding through CommonViewHolder.
     */
    private class TermsAdapter extends BaseAdapter {
        private String[] terms;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CommonViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        TermsAdapter() {
        }

        public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
            return CommonViewHolder.create(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stormsterms, parent, false)
            );
        }

        public void bindHolder(CommonViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            TextView findView = (TextView) holder.findView(R.id.textView_storeTerm_item);
            findView.setText(terms[position]);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until terms have been set.
            return terms == null ? 0 : terms.length;
        }

        public void setTerms(String[] terms) {
            // A null array is ignored, so the rows already shown stay.
            if (terms != null) {
                this.terms = terms;
                notifyDataSetChanged();
            }
        }
    }
}

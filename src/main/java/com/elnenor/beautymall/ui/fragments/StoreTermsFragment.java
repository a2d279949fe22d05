/*
 * Fetches the store service terms and shows each paragraph as one row of a list. Setup builds a
 * request from the channel code and a timestamp, signs it, and sends it as JSON through
 * RetrofitManager. On success the returned text is split on blank lines and handed to
 * TermsAdapter, and SpacingDecoration adds the gaps between rows. On a failed response or a
 * network error the error layout is shown instead. Page start and end events are posted from
 * onResume and onPause.
 */
package com.elnenor.beautymall.ui.fragments;

import android.graphics.Rect;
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
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.bean.beauty_mall.StoreTermBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 福利社服务协议页面
 */

public class StoreTermsFragment extends BeautyMallBaseFragment implements View.OnClickListener {

    private static final String TAG = StoreTermsFragment.class.getSimpleName();

    private AlphaImageView backButton;
    private RecyclerView termsRecycler;
    private String[] terms;
    private TermsAdapter termsAdapter;
    private RelativeLayout errorLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_stroe_terms_bm, container, false);
        }
        // Setup, including the network request, runs only while initialized is false, so a
        // reused root view is not wired or loaded twice.
        if (!initialized) {
            initViews();
            initData();
            initListeners();
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        backButton = (AlphaImageView) rootView.findViewById(R.id.im_store_terms_back);
        backButton.setOnClickListener(this);

        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        termsRecycler = (RecyclerView) rootView.findViewById(R.id.rv_stormTerms);
        termsRecycler.setLayoutManager(new LinearLayoutManager(activity));

        // getDimension returns pixels as a float, so the cast truncates and the gap is in pixels,
        // whatever the variable name says.
        int spaceDp = (int) getResources().getDimension(R.dimen.x44);
        termsRecycler.addItemDecoration(new SpacingDecoration(spaceDp));
        termsAdapter = new TermsAdapter();
        termsRecycler.setAdapter(termsAdapter);
    }

    @Override
    protected void initData() {
        loadTerms();
    }

    private void loadTerms() {
        loadingDialog.show();
        // The same time string goes into the signed map and the JSON body, so the sign is computed
        // over exactly the timestamp that is sent.
        String time = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("channel", BeautyUser.appSourceCode);
        stringStringMap.put("timestamp", time);

        // The sign covers only the two entries channel and timestamp; the sign itself is added to
        // the body afterwards and is not part of the map.
        String sign = SignUtils.sign(stringStringMap);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", BeautyUser.appSourceCode);
            jsonObject.put("timestamp", time);
            jsonObject.put("sign", sign);
            LogUtils2.log("jsonObject====>>>" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // String.valueOf on a JSONObject calls its toString, so the request receives the JSON text
        // rather than the object.
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestStoreTermDetail(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<StoreTermBean>() {

            @Override
            public void onSuccess(Call<StoreTermBean> call, Response<StoreTermBean> response) {
                dismissLoading();
                // All three must hold: HTTP 200, a body code of 200 and non-null data. The checks
                // short-circuit, so getData is only read once both codes match.
                if (response.code() == 200 && response.body().getCode() == 200 && response.body().getData() != null) {
                    String data = response.body().getData();
                    // Paragraphs are separated by an empty line. For example "A\n\nB\nC" gives two
                    // rows, "A" and "B\nC", and a single newline stays inside its row.
                    // String.split drops trailing empty strings.
                    terms = data.split("\n\n");
                    termsAdapter.setTerms(terms);
                } else {
                    // Before the error layout is made visible, its text and image are set to the
                    // loading-failed message and picture.
                    TextView errorText = (TextView) errorLayout.findViewById(R.id.tv_loading_err);
                    errorText.setText(R.string.bm_loading_failed);
                    ImageView imageView = (ImageView) errorLayout.findViewById(R.id.im_loading_no_exist);
                    imageView.setBackgroundResource(R.drawable.bm_pic_nonetwork_g);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call<StoreTermBean> call, Throwable t) {
                // This branch shows the error layout without setting its text or image, so
                // whatever the layout currently holds is displayed.
                errorLayout.setVisibility(View.VISIBLE);
                dismissLoading();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the END event in onPause under the same page name, so each visible period is
        // reported as one start and end.
        EventTracker.postPageEvent(BaseEvent.Action.START, "福利社服务协议", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.postPageEvent(BaseEvent.Action.END, "福利社服务协议", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view that registers this listener.
        if (v.getId() == R.id.im_store_terms_back) {
            goBack();
        }
    }

    /**
     * 每个item的间距
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels placed below every row except the last.
         */
        private int spacing;

        public SpacingDecoration(int decorationSpace) {
            spacing = decorationSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first row gets an x50 gap on top and the spacing below; the last row gets an x50
            // gap only at the bottom; every other row gets the spacing below. A single-row list
            // matches the first branch, so it never receives the last-row bottom gap.
            int position = parent.getChildAdapterPosition(view);
            // Read from resources on every call, once per row laid out.
            int textViewOffset = (int) getResources().getDimension(R.dimen.x50);
            if (position == 0) {
                outRect.set(0, textViewOffset, 0, spacing);
            } else if (position == termsAdapter.getItemCount() - 1) {
                outRect.set(0, 0, 0, textViewOffset);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }
    }

    private class TermsAdapter extends BaseAdapter{

        /**
         * A separate copy of the fragment's terms field; only setTerms writes it.
         */
        private String[] terms;

        @Override
        public int getItemCount() {
            // Before any data arrives the array is null and the list shows no rows.
            return terms == null ? 0 : terms.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createTermView is the only source of holders for this
            // adapter.
            bindTermView((CommonViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTermView(parent,viewType);
        }

        public CommonViewHolder createTermView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(StoreTermsFragment.this.context).inflate(R.layout.item_stormsterms, parent, false);
            return CommonViewHolder.create(view);
        }

        public void bindTermView(CommonViewHolder holder, int position) {
            super.onBindViewHolder(holder,position);
            TextView textView = (TextView) holder.findView(R.id.textView_storeTerm_item);
            // Each row shows the paragraph at the same index in the array.
            textView.setText(terms[position]);
        }

        public void setTerms(String[] terms) {
            // A null argument is ignored, so the current rows and their count stay unchanged.
            if (terms != null){
                this.terms = terms;
                notifyDataSetChanged();
            }
        }
    }
}

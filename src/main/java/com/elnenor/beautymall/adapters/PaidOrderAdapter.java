/*
 * Shows a scrolling list of orders, one row per order, plus a single placeholder row when a load
 * has returned nothing. Each order row shows its status, one inflated sub-row per goods item, a
 * total item count, a formatted total price and up to three action buttons taken from the order's
 * button list. setOrders replaces the list and marks it loaded, and appendOrders adds to it. Taps
 * on a row go to the detail listener and taps on a button go to the button listener. Each kind of
 * tap is blocked for a short time afterwards by a flag that all rows share.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.myorder.MyOrder;
import com.elnenor.beautymall.views.refresh.JaneRecycleAdapter;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PaidOrderAdapter extends JaneRecycleAdapter {
    private RecyclerView recyclerView;
    private Context context;
    private final Fragment fragment;
    /**
     * Never null after the constructor. setOrders and appendOrders change this same list object
     * rather than replacing it.
     */
    private List<MyOrder.DataBean.RowsBean> orders;
    private LayoutInflater inflater;
    /**
     * The pattern always gives two decimals, e.g. 12.5 -> "12.50" and 0 -> "0.00".
     */
    private final DecimalFormat priceFormat;
    private OnDetailClickListener detailClickListener;
    private OnButtonClickListener buttonClickListener;
    /**
     * Debounce flags shared by every row, not one per row. They are cleared on a tap and set again
     * by a delayed task.
     */
    private boolean detailClickEnabled = true;
    private boolean buttonClickEnabled = true;
    /**
     * Stays false until setOrders runs. It decides whether an empty list shows nothing or one
     * placeholder row.
     */
    private boolean hasLoaded;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PaidOrderAdapter(Context context, List<MyOrder.DataBean.RowsBean> orders, Fragment fragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        priceFormat = new DecimalFormat("######0.00");
        this.fragment = fragment;
        // A null argument is swapped for an empty list, so the later clear, addAll and size calls
        // need no null checks.
        if (orders != null) {
            this.orders = orders;
        } else {
            this.orders = new ArrayList<>();
        }
    }


    /**
     * 详情点击（除了按钮）
     */
    public void setDetailClickListener(OnDetailClickListener listener) {
        this.detailClickListener = listener;
    }

    /**
     * 按钮点击
     */
    public void setButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * 设置订单
     *
     * @param orders
     */
    public void setOrders(List<MyOrder.DataBean.RowsBean> orders) {
        // Set even when the argument is null, so a first load that returns nothing still makes
        // getItemCount report the placeholder row.
        this.hasLoaded = true;
        if (orders != null) {
            // Copies into the list held since the constructor, so a caller who passed that list in
            // sees it change too.
            this.orders.clear();
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }


    /**
     * 添加订单
     *
     * @param orders
     */
    public void appendOrders(List<MyOrder.DataBean.RowsBean> orders) {
        // Does not touch hasLoaded. An append before any setOrders still shows no placeholder on
        // an empty list.
        if (orders != null) {
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // orders is never null here, so only position 0 of an empty list gets the placeholder type
        // 8. Every real order row gets type 2.
        if (orders == null || (position == 0 && orders.size() == 0)) {
            return 8; //空布局
        } else {
            return 2; //订单条目
        }
    }


    @Override
    public int getItemCount() {
        if (orders != null) {
            // Empty and loaded gives 1, the placeholder row. Empty before the first setOrders
            // gives 0 rows. Five orders gives 5.
            if (orders.size() == 0 && hasLoaded) {
                return 1;
            } else {
                return orders.size();
            }
        } else {
            return 0;
        }
    }

    public interface OnDetailClickListener {
        void onDetailClick(View view, int position, long orderNum);
    }

    public interface OnButtonClickListener {
        void onButtonClick(View view, int position, MyOrder.DataBean.RowsBean rowsBean);
    }


    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        // Any type other than 8 or 2 leaves rootView null when it reaches CommonViewHolder.create.
        switch (viewType) {
            case 8:
                rootView = inflater.inflate(R.layout.item_order_empty_bm, parent, false);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.item_paid_order_sended_vertical_bm, parent, false);
                break;
        }
        return CommonViewHolder.create(rootView);
    }

    public void bindItemViewHolder(CommonViewHolder holder, int position) {
        // The row click is bound for the placeholder row as well. Only type 2 rows get order data.
        bindItemClick(holder, position);
        switch (getItemViewType(position)) {
            case 2:
                bindOrderItem(holder, position);
                break;
        }
    }

    /**
     * position is captured when the row is bound and is used as given when the row is tapped. The
     * detail listener must be set before any row is tapped.
     */
    private void bindItemClick(final CommonViewHolder holder, final int position) {
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailClickEnabled) {
                    detailClickEnabled = false;
                    // Guards the placeholder row: position 0 with an empty list would otherwise
                    // index past the end. The tap is still debounced.
                    if (position < orders.size()) {
                        detailClickListener.onDetailClick(holder.getRootView(), position, orders.get(position).getId());
                    }
                    // Re-enables row taps 400 ms later, so a fast double tap on any row opens the
                    // detail only once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detailClickEnabled = true;
                        }
                    }, 400);
                }
            }
        });
    }


    /**
     * Fills one order row. It binds the status text and buttons, rebuilds the goods sub-rows from
     * getOrderItemList, and sums their quantities into the count line.
     */
    private void bindOrderItem(CommonViewHolder holder, int position) {
        //取出当前元素
        MyOrder.DataBean.RowsBean rowsBean = orders.get(position);

        TextView txtState = (TextView) holder.findView(R.id.paid_order_state_name);
        txtState.setText(rowsBean.getStatusName());

        //共几件商品
        TextView txtTotalCount = (TextView) holder.findView(R.id.txt_paid_order_total_count);
        //合计：
        TextView txtTotalPrice = (TextView) holder.findView(R.id.txt_paid_order_total_price);

        LinearLayout llData = (LinearLayout) holder.findView(R.id.ll_paid_order_btnlist);
        //底部按钮
        TextView btnOrder1 = (TextView) holder.findView(R.id.btn_order_first);
        TextView btnOrder2 = (TextView) holder.findView(R.id.btn_order_second);
        TextView btnOrder3 = (TextView) holder.findView(R.id.btn_order_third);
        LinearLayout llContainerGoodsSended = (LinearLayout) holder.findView(R.id.ll_container_goods_sended);


        // Runs before the listeners are attached. It sets each button's visibility and the tag the
        // listener's view will carry.
        bindButtons(rowsBean, llData, btnOrder1, btnOrder2, btnOrder3);

        //点击底部按钮，触发按钮事件调用接口
        btnOrder1.setOnClickListener(createButtonClickListener(position, rowsBean));
        btnOrder2.setOnClickListener(createButtonClickListener(position, rowsBean));
        btnOrder3.setOnClickListener(createButtonClickListener(position, rowsBean));

        //每次绑定数据之前，先移出所有子view
        if (llContainerGoodsSended.getChildCount() != 0) {
            llContainerGoodsSended.removeAllViews();
        }

        //总共数量
        int totalCount = 0;
        int itemCount = 0;
        while (itemCount < rowsBean.getOrderItemList().size()) {

            //获取每条item
            View vItemGoods = inflater.inflate(R.layout.item_paid_order_goods_bm, null);

            //获取每条商品的横线
            View vDevider = vItemGoods.findViewById(R.id.devider_order_goods);
            //第一条商品就隐藏横线
            if (itemCount == 0) {
                // Each sub-row is freshly inflated, so only the first one needs its divider
                // hidden. The rest keep the layout's own visibility.
                vDevider.setVisibility(View.GONE);
            }

            //商品名称
            TextView txtGoodsName = (TextView) vItemGoods.findViewById(R.id.txt_unpaid_order_goods_name);
            TextView txtGoodsFormat = (TextView) vItemGoods.findViewById(R.id.txt_unpaid_order_goods_format);
            TextView txtGoodsCount = (TextView) vItemGoods.findViewById(R.id.txt_unpaid_order_goods_count);
            ImageView imgGoods = (ImageView) vItemGoods.findViewById(R.id.pic_place_order_goods);
            //得到itemlist
            MyOrder.DataBean.RowsBean.OrderItemListBean orderItemListBean = rowsBean.getOrderItemList().get(itemCount);
            //给具体item赋值
            //设置商品图片
            if (BeautyMallConfig.mApplication != null)
                Glide.with(BeautyMallConfig.mApplication).load(orderItemListBean.getPic()).centerCrop().into(imgGoods);
            txtGoodsName.setText(orderItemListBean.getGoodsName());
            txtGoodsFormat.setText(orderItemListBean.getGoodsSkuName());
            txtGoodsCount.setText(String.valueOf(orderItemListBean.getBuyQuantity()));
            //添加每条item到父布局
            llContainerGoodsSended.addView(vItemGoods);

            itemCount++; //继续下一个子item
            // Quantities of 2 and 3 give totalCount 5, so the row shows "共5件商品".
            totalCount += orderItemListBean.getBuyQuantity();//累计数量
        }

        txtTotalCount.setText("共" + totalCount + "件商品");
        // getTotalMoney passes through priceFormat, e.g. 99.9 -> "合计：¥99.90".
        txtTotalPrice.setText("合计：¥" + priceFormat.format(rowsBean.getTotalMoney()));
    }

    /**
     * Maps the button list backwards onto the three views: index 2 goes to btnOrder1, index 1 to
     * btnOrder2 and index 0 to btnOrder3. Entries past index 2 are ignored. With two entries,
     * btnOrder1 stays hidden, entry 1 goes on btnOrder2 and entry 0 on btnOrder3.
     */
    private void bindButtons(MyOrder.DataBean.RowsBean rowsBean, LinearLayout llData, TextView btnOrder1, TextView btnOrder2, TextView btnOrder3) {
        //取出按钮的数据集合
        List<MyOrder.DataBean.RowsBean.BtnListBean> btnListBeanList = rowsBean.getBtnList();
        //先全部隐藏文本
        btnOrder1.setVisibility(View.GONE);
        btnOrder2.setVisibility(View.GONE);
        btnOrder3.setVisibility(View.GONE);

        //先把订单写入tag，有按钮数据时再写入对应的code，供点击事件取得
        btnOrder1.setTag(rowsBean);
        btnOrder2.setTag(rowsBean);
        btnOrder3.setTag(rowsBean);

        // The button strip is hidden as a whole when there are no entries.
        if (btnListBeanList.size() > 0) {
            llData.setVisibility(View.VISIBLE);
        } else {
            llData.setVisibility(View.GONE);
        }

        for (int i = btnListBeanList.size() - 1; i >= 0; i--) {
            //只处理前3个按钮
            if (i == 2) {
                btnOrder1.setText(btnListBeanList.get(i).getTitle());
                btnOrder1.setTag(btnListBeanList.get(i).getCode());
                // Only the code "btn_confirm" gets the pay background and pink text. Every other
                // code gets the logistics style and grey text.
                btnOrder1.setBackgroundResource(btnListBeanList.get(i).getCode().equals("btn_confirm") ? R.drawable.bm_shape_pay : R.drawable.bm_shape_check_logistic);
                btnOrder1.setTextColor(btnListBeanList.get(i).getCode().equals("btn_confirm") ? context.getResources().getColor(R.color.bm_color_e75988) : context.getResources().getColor(R.color.bm_color_666666));
                btnOrder1.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                btnOrder2.setText(btnListBeanList.get(i).getTitle());
                btnOrder2.setTag(btnListBeanList.get(i).getCode());
                btnOrder2.setBackgroundResource(btnListBeanList.get(i).getCode().equals("btn_confirm") ? R.drawable.bm_shape_pay : R.drawable.bm_shape_check_logistic);
                btnOrder2.setTextColor(btnListBeanList.get(i).getCode().equals("btn_confirm") ? context.getResources().getColor(R.color.bm_color_e75988) : context.getResources().getColor(R.color.bm_color_666666));
                btnOrder2.setVisibility(View.VISIBLE);

            } else if (i == 0) {
                btnOrder3.setText(btnListBeanList.get(i).getTitle());
                btnOrder3.setTag(btnListBeanList.get(i).getCode());
                btnOrder3.setBackgroundResource(btnListBeanList.get(i).getCode().equals("btn_confirm") ? R.drawable.bm_shape_pay : R.drawable.bm_shape_check_logistic);
                btnOrder3.setTextColor(btnListBeanList.get(i).getCode().equals("btn_confirm") ? context.getResources().getColor(R.color.bm_color_e75988) : context.getResources().getColor(R.color.bm_color_666666));
                btnOrder3.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    private View.OnClickListener createButtonClickListener(final int position, final MyOrder.DataBean.RowsBean rowsBean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickEnabled) {
                    buttonClickEnabled = false;
                    buttonClickListener.onButtonClick(view, position, rowsBean);
                    // Re-enables button taps 300 ms later. The flag is shared, so one tap blocks
                    // every button in every row for that time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonClickEnabled = true;
                        }
                    }, 300);
                }
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

}

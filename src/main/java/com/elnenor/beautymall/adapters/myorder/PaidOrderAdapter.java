/*
 * Shows a customer's paid orders in a RecyclerView, choosing a layout for each order by how many
 * shipment packages it has, and building the goods rows and action buttons by hand at bind time.
 * onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindItem, which route
 * by the type getItemViewType returns. bindItem always wires a row tap, then fills either the
 * single-package layout or the multi-package layout. Both fillers share bindButtons, which places
 * up to three mapped action buttons and passes their taps to the button listener. Two flags shared
 * by every row debounce taps across the whole list, and both listeners must be set before the user
 * can tap.
 */
package com.elnenor.beautymall.adapters.myorder;

import android.annotation.SuppressLint;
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
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.bean.myorder.MyOrder;
import com.elnenor.beautymall.constant.OrderBtnList;
import com.elnenor.beautymall.manager.orderbtn.OrderButtonStyler;
import com.elnenor.beautymall.views.refresh.JaneRecycleAdapter;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PaidOrderAdapter extends JaneRecycleAdapter {

    /**
     * Backing list, never null after construction. The constructor keeps the caller's list itself,
     * so setData and addData change that same list object.
     */
    private List<MyOrder.DataBean.RowsBean> orders;
    private Context context;
    private LayoutInflater inflater;
    private PaidOrderItemListener itemClickListener;
    private PaidOrderButtonListener buttonClickListener;
    //价格格式化
    private final DecimalFormat priceFormat;
    private RecyclerView recyclerView3;
    private final Fragment fragment;
    /**
     * Debounce flags, each shared by all rows. A tap clears one and a delayed Handler post
     * restores it, so further taps anywhere in the list are ignored for 400 ms (rows) or 300 ms
     * (buttons).
     */
    private boolean itemClickEnabled = true;
    private boolean buttonClickEnabled = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * A null list becomes an empty ArrayList, so later code can call size, clear and addAll
     * without null checks.
     */
    public PaidOrderAdapter(Context context, List<MyOrder.DataBean.RowsBean> list
            , Fragment fragment) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The pattern always prints two decimals and at least one integer digit, with no grouping:
        // 0.5 gives "0.50" and 1234.5 gives "1234.50".
        priceFormat = new DecimalFormat("######0.00");
        this.fragment = fragment;
        if (list != null) {
            this.orders = list;
        } else {
            this.orders = new ArrayList<>();
        }
    }

    public void setItemClickListener(PaidOrderItemListener listener) {
        this.itemClickListener = listener;
    }

    public void setButtonClickListener(PaidOrderButtonListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Replaces the contents and re-arms the inherited hasMore flag, so an empty result shows the
     * placeholder row. A null list only resets the flag and does not refresh. Because clear runs
     * first, passing the very list the adapter already holds leaves it empty.
     */
    public void setData(List<MyOrder.DataBean.RowsBean> list) {
        hasMore = true;
        if (list != null) {
            orders.clear();
            this.orders.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a further page in place. A null list is ignored.
     */
    public void addData(List<MyOrder.DataBean.RowsBean> list) {
        if (list != null) {
            this.orders.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Type 8 is the empty placeholder, type 2 is an order with no package or one package, and type
     * 4 is an order split into two or more packages. For example, three packages give type 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (orders == null || (position == 0 && orders.size() == 0)) {
            return 8;
        }
        if (orders.get(position).getPackageList() == null || orders.get(position).getPackageList().size() <= 1) {
            return 2;
        } else {
            return 4;
        }
    }

    @Override
    public int getItemCount() {
        if (orders == null) {
            return 0;
        }

        // With no orders and hasMore true, the list shows one row, which is the placeholder. With
        // no orders and hasMore false, it shows nothing.
        return (orders.size() == 0 && hasMore) ? 1 : orders.size();
    }

    /**
     * Unknown types get a hidden bare View, so binding still has a holder to work with.
     */
    public CommonViewHolder createItemHolder(ViewGroup root, int viewType) {
        View view;
        switch (viewType) {
            case 2:
                view = inflater.inflate(R.layout.item_paid_order_sended_vertical_bm, root, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_paid_order_incomplete_send_bm, root, false);
                break;
            case 8:
                view = inflater.inflate(R.layout.item_order_empty_bm, root, false);
                break;
            default:
                view = new View(context);
                view.setVisibility(View.GONE);
                break;

        }
        return CommonViewHolder.create(view);
    }

    public void bindItem(CommonViewHolder holder, int position) {
        // The row tap is wired for every type, including the placeholder. The bounds check inside
        // bindItemClick keeps a placeholder tap from reaching the listener.
        bindItemClick(holder, position);
        switch (getItemViewType(position)) {
            case 2:
                bindSendedItem(holder, position);
                break;
            case 4:
                bindIncompleteSendItem(holder, position);
                break;
        }
    }

    /**
     * 绑定分包的订单item
     */
    @SuppressLint("SetTextI18n")
    private void bindIncompleteSendItem(CommonViewHolder holder, int position) {
        TextView mainStateTxt = (TextView) holder.findView(R.id.incomplete_send_order_state_name);
        LinearLayout secondStateLinear = (LinearLayout) holder.findView(R.id.layout_count_item_order_incomplete_send);
        TextView primaryTxt = (TextView) holder.findView(R.id.txt_incomplete_send_order_total_count);
        TextView secondTxt = (TextView) holder.findView(R.id.txt_incomplete_send_order_total_price);
        LinearLayout mainBtnLinear = (LinearLayout) holder.findView(R.id.ll_incomplete_send_order_btnlist);

        // Hidden first and shown again only when the order-level button list is non-empty. Its
        // final visibility then decides whether each package shows its own buttons.
        mainBtnLinear.setVisibility(View.GONE);

        TextView firstMainBtn = (TextView) holder.findView(R.id.btn_incomplete_send_order_first);
        TextView secondMainBtn = (TextView) holder.findView(R.id.btn_incomplete_send_order_second);
        TextView thirdMainBtn = (TextView) holder.findView(R.id.btn_incomplete_send_order_third);
        LinearLayout packageContainer = (LinearLayout) holder.findView(R.id.ll_container_package_sended);

        MyOrder.DataBean.RowsBean row = orders.get(position);
        mainStateTxt.setText(row.getStatusName());
        if (row.getPackageList() != null) {
            if (row.getBtnList().size() > 0) {
                //Item的主body
                mainBtnLinear.setVisibility(View.VISIBLE);
                bindButtons(position, 0, row.getBtnList(), row, mainBtnLinear, firstMainBtn, secondMainBtn, thirdMainBtn);
            } else {
                mainBtnLinear.setVisibility(View.GONE);
            }

        }
        // Rows are recycled, so package views from an earlier bind are removed before rebuilding.
        packageContainer.removeAllViews();
        int allCount = 0;
        // len is the 1-based number of the package being built. It marks the last package and
        // supplies packageIndex as len - 1.
        int len = 1;
        List<MyOrder.DataBean.RowsBean.PackageListBean> packageList = row.getPackageList();
        for (MyOrder.DataBean.RowsBean.PackageListBean pack : packageList) {
            View singlePackage = inflater.inflate(R.layout.item_paid_order_incomplete_send_package,
                    (ViewGroup) holder.getRootView(), false);
            TextView nameTxt = (TextView) singlePackage.findViewById(R.id.txt_name_order_package);
            TextView stateTxt = (TextView) singlePackage.findViewById(R.id.txt_state_order_package);

            nameTxt.setText(pack.getName());
            stateTxt.setText(pack.getStatusName());

            // The spacer below a package is hidden only for the last one. With 3 packages, only
            // len 3 hides it.
            singlePackage.findViewById(R.id.incomplete_send_package_space_one)
                    .setVisibility(len == packageList.size() ? View.GONE : View.VISIBLE);

            LinearLayout singlePackageGoods = (LinearLayout) singlePackage.findViewById(R.id.container_paid_order_package);

            LinearLayout singlePackageContainer = (LinearLayout) singlePackage.findViewById(R.id.ll_incomplete_send_package_btnlist);
            View packageDiver = singlePackage.findViewById(R.id.incomplete_send_package_line_one);
            TextView singlePackageThirdBtn = (TextView) singlePackage.findViewById(R.id.btn_incomplete_send_package_third);
            TextView singlePackageSecondBtn = (TextView) singlePackage.findViewById(R.id.btn_incomplete_send_package_second);
            TextView singlePackageFirstBtn = (TextView) singlePackage.findViewById(R.id.btn_incomplete_send_package_first);

            // The line above a package's buttons appears whenever that package has any buttons.
            packageDiver.setVisibility(pack.getBtnList().size() > 0 ? View.VISIBLE : View.GONE);
            // Order-level buttons take precedence. Package buttons show only when the main button
            // row is hidden, and then each package's taps report its own index, 0 for the first
            // package.
            if (mainBtnLinear.getVisibility() == View.VISIBLE) {
                singlePackageContainer.setVisibility(View.GONE);
            } else if (mainBtnLinear.getVisibility() == View.GONE) {
                singlePackageContainer.setVisibility(View.VISIBLE);
                bindButtons(position, len - 1, pack.getBtnList(), row, singlePackageContainer, singlePackageFirstBtn
                , singlePackageSecondBtn, singlePackageThirdBtn);
            }
            for (MyOrder.DataBean.RowsBean.PackageListBean.PackageItemListBean orderItem :
                    pack.getItemList()) {
                // Counts add up across all packages. Quantities 2 and 1 in one package and 3 in
                // another give "共6件商品".
                allCount += orderItem.getNum();
                double price = orderItem.getRealCostMoney();
                //循环添加商品布局
                View singleGoods = inflater.inflate(R.layout.item_paid_order_goods_bm, null);
                View goodsDevider = singleGoods.findViewById(R.id.devider_order_goods);
                // An identity check against the package's first item hides the divider above the
                // first goods row of each package.
                if (orderItem == pack.getItemList().get(0)) {
                    goodsDevider.setVisibility(View.GONE);
                }
                TextView nameView = (TextView) singleGoods.findViewById(R.id.txt_unpaid_order_goods_name);
                TextView selectView = (TextView) singleGoods.findViewById(R.id.txt_unpaid_order_goods_format);
                TextView countView = (TextView) singleGoods.findViewById(R.id.txt_unpaid_order_goods_count);
                ImageView goodsLogo = (ImageView) singleGoods.findViewById(R.id.pic_place_order_goods);
                nameView.setText(orderItem.getGoodsName());
                selectView.setText(orderItem.getGoodsSkuName());
                countView.setText(String.valueOf(orderItem.getNum()));
                Glide.with(BeautyMallConfig.mApplication).load(orderItem.getPic()).into(goodsLogo);
                singlePackageGoods.addView(singleGoods);
            }
            packageContainer.addView(singlePackage);
            len++;
        }

        primaryTxt.setText("共" + allCount + "件商品");
        // The multi-package total always uses total money, whatever the order status.
        double allPrice = row.getTotalMoney();
        secondTxt.setText("合计：" + "¥" + formatPrice(allPrice));

    }

    /**
     * 格式化价格
     */
    private String formatPrice(double price) {
        return priceFormat.format(price);
    }

    /**
     * item的点击事件绑定
     */
    private void bindItemClick(final CommonViewHolder holder, final int position) {

        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickEnabled) {
                    itemClickEnabled = false;
                    // position is captured at bind time. The bounds check skips the listener for
                    // the placeholder row (position 0 with no orders), while the debounce still
                    // starts.
                    if (position < orders.size()) {
                        // itemClickListener must be set before a tap reaches here. Status 0 is
                        // reported as UNPAY and every other status as PAID.
                        itemClickListener.onItemClick(holder.getRootView(), position, orders.get(position)
                                , orders.get(position).getId(),
                                orders.get(position).getStatus() == 0 ? ORDERTYPE.UNPAY : ORDERTYPE.PAID);
                    }
                    // The Handler is created inside onClick, so the re-enable runs on the UI
                    // thread's looper 400 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemClickEnabled = true;
                        }
                    }, 400);

                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void bindSendedItem(CommonViewHolder holder, int position) {
        TextView mainStateTxt = (TextView) holder.findView(R.id.paid_order_state_name);

        TextView primaryTxt = (TextView) holder.findView(R.id.txt_paid_order_total_count);
        TextView secondTxt = (TextView) holder.findView(R.id.txt_paid_order_total_price);

        LinearLayout mainBtnLinear = (LinearLayout) holder.findView(R.id.ll_paid_order_btnlist);

        TextView firstMainBtn = (TextView) holder.findView(R.id.btn_order_first);
        TextView secondMainBtn = (TextView) holder.findView(R.id.btn_order_second);
        TextView thirdMainBtn = (TextView) holder.findView(R.id.btn_order_third);
        LinearLayout packageLinear = (LinearLayout) holder.findView(R.id.ll_container_goods_sended);

        MyOrder.DataBean.RowsBean row = orders.get(position);
        if (row == null) {
            return;
        }
        mainStateTxt.setText(row.getStatusName());
        // Order-level buttons on this single-package layout always report packageIndex 0.
        bindButtons(position, 0, row.getBtnList(), row, mainBtnLinear, firstMainBtn, secondMainBtn, thirdMainBtn);

        packageLinear.removeAllViews();

        int allCount = 0;
        // Only the first package's goods are shown. The condition also ends the loop at once when
        // the package list is null or empty, leaving the count at 0.
        for (int i = 0; row.getPackageList() != null && !row.getPackageList().isEmpty()
                && i < row.getPackageList().get(0).getItemList().size(); i++) {

            //循环添加商品布局
            View singleGoods = inflater.inflate(R.layout.item_paid_order_goods_bm, null);
            View goodsDevider = singleGoods.findViewById(R.id.devider_order_goods);
            if (i == 0) {
                goodsDevider.setVisibility(View.GONE);
            }
            TextView nameView = (TextView) singleGoods.findViewById(R.id.txt_unpaid_order_goods_name);
            TextView selectView = (TextView) singleGoods.findViewById(R.id.txt_unpaid_order_goods_format);
            TextView countView = (TextView) singleGoods.findViewById(R.id.txt_unpaid_order_goods_count);
            ImageView goodsLogo = (ImageView) singleGoods.findViewById(R.id.pic_place_order_goods);

            MyOrder.DataBean.RowsBean.PackageListBean.PackageItemListBean orderItem =
                    row.getPackageList().get(0).getItemList().get(i);
            // Null items add neither a row nor a count.
            if (orderItem != null) {
                if (BeautyMallConfig.mApplication != null) {
                    Glide.with(BeautyMallConfig.mApplication).load(orderItem.getPic()).fitCenter().into(goodsLogo);
                }
                nameView.setText("" + orderItem.getGoodsName());
                selectView.setText("" + orderItem.getGoodsSkuName());
                countView.setText(String.valueOf(orderItem.getNum()));
                packageLinear.addView(singleGoods);
                allCount += orderItem.getNum();
            }
        }

        primaryTxt.setText("共" + allCount + "件商品");
        // Status 0 shows real money, and any other status shows total money.
        secondTxt.setText("合计：" + "¥" + (row.getStatus() == 0 ? formatPrice(row.getRealMoney())
                : formatPrice(row.getTotalMoney())));

    }

    /**
     * 绑定主按钮行
     */
    private void bindButtons(final int position, final int packageIndex,
                             List<MyOrder.DataBean.RowsBean.BtnListBean> btnList, final MyOrder.DataBean.RowsBean row,
                             LinearLayout mainBtnLinear,
                             TextView firstMainBtn, TextView secondMainBtn, TextView thirdMainBtn) {
        // All three slots are hidden first, so a recycled row never keeps buttons from an earlier
        // order.
        firstMainBtn.setVisibility(View.GONE);
        secondMainBtn.setVisibility(View.GONE);
        thirdMainBtn.setVisibility(View.GONE);
        // The container is visible whenever the list has entries, even if none of them map to a
        // slot.
        mainBtnLinear.setVisibility(btnList.size() > 0 ? View.VISIBLE : View.GONE);
        // Walks the list from the end and fills slots in that order, skipping codes that
        // OrderBtnList does not map for PAID orders, so at most three buttons show. Mapped codes
        // A, B, C, D give first = D, second = C, third = B, and A is dropped.
        for (int i = btnList.size() - 1, index = 0; i >= 0; i--) {
            String curCode = btnList.get(i).getCode();
            if (OrderBtnList.mappingOrderBtnList(curCode, OrderBtnList.OrderBtnType.PAID)) {
                if (index == 0) {
                    firstMainBtn.setText(btnList.get(i).getTitle());
                    // The listener receives this view, so its tag carries the action code that was
                    // tapped.
                    firstMainBtn.setTag(curCode);
                    firstMainBtn.setVisibility(View.VISIBLE);
                    OrderButtonStyler.getInstance().applyStyle(OrderBtnList.OrderBtnType.PAID, firstMainBtn, curCode);
                } else if (index == 1) {
                    secondMainBtn.setText(btnList.get(i).getTitle());

                    secondMainBtn.setTag(curCode);
                    secondMainBtn.setVisibility(View.VISIBLE);
                    OrderButtonStyler.getInstance().applyStyle(OrderBtnList.OrderBtnType.PAID, secondMainBtn, curCode);
                } else if (index == 2) {
                    thirdMainBtn.setText(btnList.get(i).getTitle());
                    thirdMainBtn.setTag(curCode);
                    thirdMainBtn.setVisibility(View.VISIBLE);
                    OrderButtonStyler.getInstance().applyStyle(OrderBtnList.OrderBtnType.PAID, thirdMainBtn, curCode);
                }
                index++;
            }
        }
        //绑定主按钮点击实践
        firstMainBtn.setOnClickListener(createButtonClickListener(position, packageIndex, row));
        secondMainBtn.setOnClickListener(createButtonClickListener(position, packageIndex, row));
        thirdMainBtn.setOnClickListener(createButtonClickListener(position, packageIndex, row));
    }

    @NonNull
    private View.OnClickListener createButtonClickListener(final int position,
                                                           final int packageIndex, final MyOrder.DataBean.RowsBean row) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One flag covers every button in the list: after any button tap, all buttons
                // ignore taps for 300 ms. buttonClickListener must already be set.
                if (buttonClickEnabled) {
                    buttonClickEnabled = false;
                    buttonClickListener.onButtonClick(v, position, packageIndex, row);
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
        // Keeps the attached RecyclerView before the superclass handles the attachment.
        this.recyclerView3 = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Reports a row tap with the order, its id, and whether status 0 marked it as unpaid.
     */
    public interface PaidOrderItemListener {
        void onItemClick(View v, int position, MyOrder.DataBean.RowsBean row, long id
                , ORDERTYPE type);
    }

    /**
     * packageIndex is 0 for order-level buttons, and the package's position for buttons on a
     * package card.
     */
    public interface PaidOrderButtonListener {

        /**
         * Item内部的按钮的响应事件
         */
        void onButtonClick(View v, int position, int packageIndex, MyOrder.DataBean.RowsBean row);
    }

    public enum ORDERTYPE {
        UNPAY, PAID
    }
}

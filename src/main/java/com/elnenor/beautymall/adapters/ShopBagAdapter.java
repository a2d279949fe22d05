/*
 * Backs the shopping bag list with swipe-menu rows, one per GoodsInShopBag, in one of two modes.
 * In NORMAL mode a row's check state is kept in the static ShopBagCheckState.checkSatates map
 * keyed by cart id. In EDIT mode it is kept in this adapter's checkedStates map, which
 * enterEditMode seeds with false for every item and exitEditMode clears, with swipe turned off
 * while editing. Each bind first looks up the row's views into adapter fields, then attaches
 * listeners and fills in goods data through those same fields, so the steps must keep that order.
 * Quantity button clicks go to the listener passed to the constructor, with the row position as
 * the button's tag.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.shopbag.GoodsInShopBag;
import com.elnenor.beautymall.bean.shopbag.ShopBagCheckState;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.beautymall.views.swiprecyclerview.SwipeMenuAdapter;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShopBagAdapter extends SwipeMenuAdapter {

    /**
     * Starts in NORMAL mode and is switched only by enterEditMode and exitEditMode.
     */
    private Action action = Action.NORMAL;
    private ShopBagaState state;
    private List<GoodsInShopBag> goods;
    /**
     * Edit-mode check state keyed by cart id. In NORMAL mode it is cleared and not read during
     * binding.
     */
    private Map<Long, Boolean> checkedStates;
    public boolean editing;
    public boolean loaded;
    /**
     * 购物车状态改变监听器
     */
    private OnCheckChangeListener checkListener;
    private OnItemClickListener itemClickListener;
    private OnEmptyListener emptyListener;
    // 通用界面组件
    private Context context;
    private LayoutInflater inflater;
    /**
     * This and the view fields below point at the row bound most recently. They are valid only
     * within a single bindViewHolder call.
     */
    private CheckBox checkBox;
    private ImageView goodsPic;// 商品图片
    private TextView goodsName;//商品名字描述

    private TextView bagLoseEffectText, loseEffectText;// 失效标签

    private TextView goodsFormat;//商品规格

    private TextView goodsPrice;//商品价格

    private TextView goodsCreditText;//积分

    private TextView remainingNumText;// 剩余个数

    private AlphaImageView addButton;//添加数量

    private AlphaImageView reduceButton;//减少数量

    private TextView numText;// 商品数量

    private LinearLayout bujinLayout;
    private View priceLayout,remainingNumLayout;//商品价格，商品剩余个数
    private View editLoseEffectView;//失效标签编辑模式
    /**
     * Receives clicks from both the add and reduce buttons. The clicked view's tag holds the row
     * position as an Integer.
     */
    private View.OnClickListener numClickListener;

    public static final String TAG = ShopBagAdapter.class.getSimpleName();


    /**
     * A null list becomes a new empty ArrayList. Otherwise the caller's list object is kept, so
     * setGoods and removeItem change that same list.
     */
    public ShopBagAdapter(List<GoodsInShopBag> goods, Context context, View.OnClickListener listener) {
        if (goods == null) this.goods = new ArrayList<>();
        else this.goods = goods;
        checkedStates = new HashMap<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        numClickListener = listener;
    }

    public void setState(ShopBagaState state) {
        this.state = state;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckListener(OnCheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setEmptyListener(OnEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * 获得每个购物车项的选中状态
     *
     * @return 购物车项的选中状态集合
     */
    public Map<Long, Boolean> getCheckedStates() {
        // Returns the adapter's own map, so anything the caller puts in it is seen by later binds
        // in EDIT mode.
        return checkedStates;
    }

    /**
     * Returns true as soon as any stored value is true, and false for an empty map. For example,
     * {1:false, 2:true} gives true, and {1:false} gives false.
     */
    public boolean isAllChecked() {
        boolean allChecked = false;
        if (checkedStates != null) {

            for (Map.Entry<Long, Boolean> entry : checkedStates.entrySet()) {
                if (entry.getValue()) {
                    allChecked = true;
                    break;
                }
            }
        }
        return allChecked;
    }

    /**
     * A null argument is ignored. Otherwise the list is replaced, every row is redrawn, and
     * emptyListener, which must already be set, is told whether the bag is now empty.
     */
    public void setGoods(List<GoodsInShopBag> goods) {

        if (goods != null) {
            this.goods.clear();
            this.goods.addAll(goods);
            notifyDataSetChanged();
            if (this.goods.size() == 0) {
                emptyListener.onEmpty(true);
            } else {
                emptyListener.onEmpty(false);
            }
        }
    }



    /**
     * Disables swipe menus and resets every item's edit check to false, so edit mode always starts
     * with nothing ticked.
     */
    public void enterEditMode() {
        action = Action.EDIT;
        setSwipeEnabled(false);
        if (checkedStates != null) {
            checkedStates.clear();
            for (GoodsInShopBag o : goods) {
                checkedStates.put(o.getCartId(), false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the edit-mode map is cleared. NORMAL-mode checks in ShopBagCheckState are kept and
     * reappear on the redraw.
     */
    public void exitEditMode() {
        action = Action.NORMAL;
        setSwipeEnabled(true);
        if (checkedStates != null) {
            checkedStates.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Writes into checkedStates whatever the current mode is. Binding reads that map only in EDIT
     * mode, so in NORMAL mode the change does not show on screen.
     */
    public void checkAll(boolean isAllSelected) {
        Iterator iterator = goods.iterator();
        while (iterator.hasNext()) {
            GoodsInShopBag goodsInShopBag = (GoodsInShopBag) iterator.next();
            long cartId = goodsInShopBag.getCartId();
            checkedStates.put(cartId, isAllSelected);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns false if any stored value is false; otherwise true. An empty map gives true, so
     * right after exitEditMode this returns true.
     */
    public boolean isAllSelected() {
        boolean allChecked =true;
        for (Map.Entry<Long, Boolean> entry : checkedStates.entrySet()) {
            if (!entry.getValue()){
                allChecked=false;
                break;
            }
        }
        return allChecked;
    }

    /**
     * Does nothing on an empty list. Otherwise it removes the item, animates the gap and reports
     * emptiness through emptyListener, which must be set.
     */
    public void removeItem(int position) {
        if (goods != null && goods.size() > 0) {
            goods.remove(position);
            notifyItemRemoved(position);
            // With 5 items, removing index 1 leaves 4, so positions 1 to 3 (count 3) are rebound
            // with their shifted positions.
            notifyItemRangeChanged(position, goods.size() - position);
            if (this.goods.size() == 0) {
                emptyListener.onEmpty(true);
            } else {
                emptyListener.onEmpty(false);
            }
            // Row listeners capture the position at bind time, so the rows below the gap are
            // rebound at once with their new positions; a full rebind follows one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    @Override
    public int getItemCount() {
        return goods != null ? goods.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Every row uses the single view type 1, which createContentView and bindViewHolder both
        // switch on.
        return 1;
    }

    @Override
    public View createContentView(ViewGroup parent, int viewType) {
        View item = null;

        switch (viewType) {
            case 1:
                item = inflater.inflate(R.layout.item_shopping_bag_bm, parent, false);
                break;
        }

        return item;
    }


    /**
     * The holder wraps the whole inflated group, so findView searches all of its descendants.
     */
    public CommonViewHolder createViewHolder(View view, int viewType) {
        ViewGroup group = (ViewGroup) view;

        View itemRoot = group.getChildAt(0);
        return CommonViewHolder.create(group);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(View view, int viewType) {
        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    /**
     * bindItemViews must run first because it fills the view fields that the other two steps use.
     */
    public void bindViewHolder(CommonViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 1:
                bindItemViews(holder, position);
                bindCheckBoxListener( position);
                bindGoodsInfo(holder, position);
                break;
        }
    }

    private void bindItemViews(CommonViewHolder holder, final int position) {
       checkBox = (CheckBox) holder.findView(R.id.cbox_shopping_check);
        goodsPic = (ImageView) holder.findView(R.id.pic_shopping_check);
        goodsName = (TextView) holder.findView(R.id.txt_goods_name);
        goodsFormat = (TextView) holder.findView(R.id.txt_goods_format);
        goodsPrice = (TextView) holder.findView(R.id.txt_goods_price);
        goodsCreditText = (TextView) holder.findView(R.id.txt_goods_credit);
        remainingNumText = (TextView) holder.findView(R.id.txt_goods_remaining_num);
        numText = (TextView) holder.findView(R.id.edt_shop_num);
        addButton = (AlphaImageView) holder.findView(R.id.btn_shop_add);
        reduceButton = (AlphaImageView) holder.findView(R.id.btn_shop_reduce);
        loseEffectText = (TextView) holder.findView(R.id.txt_shopping_lose_effect);
        bagLoseEffectText = (TextView) holder.findView(R.id.txt_shop_bag_lose_effect);
        bujinLayout = (LinearLayout) holder.findView(R.id.layout_shop_bujin);
        priceLayout = holder.findView(R.id.layout_goods_price);
        // Reset to visible because updateEditState hides it for unavailable goods, and a recycled
        // row may have come from one.
        priceLayout.setVisibility(View.VISIBLE);
        remainingNumLayout = holder.findView(R.id.rl_goods_remaining_num);
        editLoseEffectView = holder.findView(R.id.txt_shopping_lose_effect_edit);
        // The box starts unchecked. bindGoodsInfo then applies any stored state, so an item with
        // no entry in the current mode's map stays unchecked.
        checkBox.setChecked(false);
        checkBox.setVisibility(View.VISIBLE);
        loseEffectText.setVisibility(View.GONE);
        bagLoseEffectText.setVisibility(View.GONE);
        final View rootView = holder.getRootView();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed on is the one captured when this row was bound.
                itemClickListener.onItemClick(position, rootView);
            }
        });

        int right = (int) context.getResources().getDimension(R.dimen.x100);
        ClickUtils.expandTouchArea(checkBox,0,0,right,0);


    }

    private void bindGoodsInfo(CommonViewHolder holder, int position) {
       GoodsInShopBag goodsInShopBag = goods.get(position);
        if (goodsInShopBag != null) {
            long cartId = goodsInShopBag.getCartId();
            // 记录购物车项的选中状态
            switch (action) {
                case NORMAL:
                    // 非编辑模式下选中状态存储在 ShopBagCheckState 中
                    if (ShopBagCheckState.checkSatates.containsKey(cartId)) {
                        ShopBagCheckState.Cart cart = ShopBagCheckState.checkSatates.get(cartId);
                        checkBox.setChecked(cart.isChecked());
                    }
                    LogUtils2.debug(TAG, "initData: " + ShopBagCheckState.checkSatates);
                    break;
                case EDIT:
                    // In EDIT mode only items seeded by enterEditMode, or added by checkAll or a
                    // tap, have an entry here.
                    if (checkedStates.containsKey(cartId)) {
                        checkBox.setChecked(checkedStates.get(cartId));
                    }
                    break;
            }

            goodsName.setText("" + goodsInShopBag.getGoodsName());
            // Money is always shown with two decimals: 12.5 becomes "12.50" and 0.5 becomes
            // "0.50".
            String price = new DecimalFormat("######0.00").format(goodsInShopBag.getCostMoney());//需要花费的钱
            switch (goodsInShopBag.getCostType()) {
                case 0://花费积分
                    goodsPrice.setText(goodsInShopBag.getCostCredit() + "积分");
                    goodsPrice.setVisibility(View.VISIBLE);
                    goodsCreditText.setVisibility(View.GONE);
                    break;
                case 1://花费现金
                    goodsPrice.setText("¥" + price);
                    goodsPrice.setVisibility(View.VISIBLE);
                    goodsCreditText.setVisibility(View.GONE);
                    break;
                case 2://混合则同时显示现金和积分
                    goodsPrice.setText("¥" + price);
                    goodsCreditText.setVisibility(View.VISIBLE);
                    goodsCreditText.setText("+" + goodsInShopBag.getCostCredit() + "积分");
                    break;
            }

            goodsFormat.setText("" + goodsInShopBag.getSkuSpec());
            int num = goodsInShopBag.getQuantity();
            numText.setText(String.valueOf(num));
            // The image loads only when the application reference is set and the goods has an icon
            // URL.
            if (BeautyMallConfig.mApplication!=null&&goodsInShopBag.getGoodsIconUrl() != null) {
                Glide.with(BeautyMallConfig.mApplication).load(goodsInShopBag.getGoodsIconUrl()).fitCenter().into(goodsPic);
            }
            //更新商品剩余的个数
            updateStockState( position,num);

            //更新商品是否失效的显示
            updateEditState(position);
        }

    }

    /**
     * Runs after updateStockState so that, for unavailable goods, hiding remainingNumLayout
     * overrides the stock display. Goods count as unavailable when not on the shelf or when stock
     * is 0.
     */
    private void updateEditState(int position) {
        GoodsInShopBag goodsInShopBag = goods.get(position);
        //判断是否可用
        if (!goodsInShopBag.isIsUpshelf() || goodsInShopBag.getStockNumber() == 0) {
            // For unavailable goods in NORMAL mode the checkbox is hidden and the inline lapse
            // label is shown. In EDIT mode the checkbox stays visible so the item can still be
            // selected, and the edit-mode lapse label is shown instead.
            checkBox.setVisibility(action == Action.NORMAL ? View.GONE : View.VISIBLE);
            bujinLayout.setVisibility(View.GONE);
            goodsFormat.setVisibility(View.GONE);
            loseEffectText.setVisibility(action == Action.NORMAL ? View.VISIBLE : View.GONE);
            bagLoseEffectText.setVisibility(View.VISIBLE);
            goodsName.setTextColor(context.getResources().getColor(R.color.bm_color_999999));
            priceLayout.setVisibility(View.GONE);
            remainingNumLayout.setVisibility(View.GONE);
            editLoseEffectView.setVisibility(action == Action.NORMAL ? View.GONE : View.VISIBLE);
        } else {
            editLoseEffectView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            bujinLayout.setVisibility(View.VISIBLE);
            goodsFormat.setVisibility(View.VISIBLE);
            loseEffectText.setVisibility(View.GONE);
            bagLoseEffectText.setVisibility(View.GONE);
            goodsName.setTextColor(context.getResources().getColor(R.color.bm_color_333333));
            editLoseEffectView.setVisibility(View.GONE);
        }
    }

    /**
     * Controls the low-stock notice and the enabled state of the quantity buttons from the stock
     * and the current quantity.
     */
    private void updateStockState(int position, int num) {
        int stockNumber = goods.get(position).getStockNumber();
        // Stock of 5 or fewer shows a remaining-count notice: a stock of 3 shows "仅剩3件", while a
        // stock of 6 hides the notice.
        if (stockNumber <= 5) {
            remainingNumLayout.setVisibility(View.VISIBLE);
            remainingNumText.setVisibility(View.VISIBLE);
            remainingNumText.setText("仅剩" + stockNumber + "件");
        } else {
            remainingNumLayout.setVisibility(View.GONE);
            remainingNumText.setVisibility(View.GONE);
        }
        // At or above stock, add is disabled, and reduce is disabled only at quantity 1. With
        // stock 5: quantity 5 gives add off and reduce on, and quantity 1 with stock 1 turns both
        // off. Below stock, add is on and reduce is on only above 1, so stock 10 with quantity 1
        // gives add on and reduce off.
        if (num >= stockNumber) {
            addButton.setEnabled(false);
            if (num == 1) {
                reduceButton.setEnabled(false);
            } else {
                reduceButton.setEnabled(true);
            }
        } else if (num < stockNumber) {
            addButton.setEnabled(true);
            if (num > 1) reduceButton.setEnabled(true);
            else
                reduceButton.setEnabled(false);
        }

    }

    /**
     * Registers the checkbox and quantity button handlers for the row at this bound position.
     */
    private void bindCheckBoxListener(final int position) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only real taps are recorded. The setChecked calls made while binding leave the
                // stored state untouched.
                if (buttonView.isPressed()){
                    GoodsInShopBag goodsInShopBag = goods.get(position);
                    if (goodsInShopBag != null) {
                        long cartId = goodsInShopBag.getCartId();
                        switch (action) {
                            // NORMAL mode stores a full Cart record carrying shelf status and
                            // quantity, replacing any earlier entry for this cart id.
                            case NORMAL:
                                // 选择状态变化添加至 ShopBagCheckState 中
                                ShopBagCheckState.Cart cart = new ShopBagCheckState.Cart(cartId, isChecked, goodsInShopBag.isIsUpshelf(), goodsInShopBag.getQuantity());
                                ShopBagCheckState.checkSatates.put(cartId, cart);
                                break;
                            case EDIT:
                                checkedStates.put(cartId, isChecked);
                                break;
                        }
                    }

                    // Called on every tap-driven change, so checkListener must be set before rows
                    // can be tapped.
                    checkListener.onCheckChanged(position, buttonView, isChecked);
                }
            }
        });
        // The tags let the shared numClickListener tell which row a click came from.
        addButton.setTag(Integer.valueOf(position));
        reduceButton.setTag(Integer.valueOf(position));
        // 设置数量加减的监听器
        addButton.setOnClickListener(numClickListener);
        reduceButton.setOnClickListener(numClickListener);
    }

    public enum ShopBagaState {
        /**
         * 购物车为空
         */
        EMPTY,
        /**
         * 网络不可用
         */
        NONET,
        /**
         * 网络正常，但加载购物车信息失败
         */
        LOADERRO,
        /**
         * 购物车正常显示
         */
        NORMAL;
    }

    public interface OnCheckChangeListener {
        /**
         * 购物车选中状态监听函数
         *
         * @param position 状态改变的项
         * @param checkBox 双选框
         * @param isCheck  是否选中
         */
        void onCheckChanged(int position, CompoundButton checkBox, boolean isCheck);
    }

    /**
     * position is the row position captured when the row was bound, and v is the row's root view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public interface OnEmptyListener {
        void onEmpty(boolean isEmpty);
    }

    /**
     * 购物车的编辑状态
     */
    enum Action {
        /**
         * 正常模式
         */
        NORMAL,
        /**
         * 编辑模式
         */
        EDIT
    }

}

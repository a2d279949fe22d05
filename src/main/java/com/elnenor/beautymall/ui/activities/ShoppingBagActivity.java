/*
 * Shows the signed-in user's shopping bag, keeps per-cart selection in the static checkSatates map
 * shared through ShopBagCheckState, and runs checkout from that selection. loadShoppingBag fetches
 * the bag and flattens every group's carts into goods. It adds or prunes map entries, orders the
 * list with unavailable items last and hands the list to ShopBagAdapter. Selection, quantity
 * changes and deletions update both goods and checkSatates, then call updateTotalPrice and
 * refreshCheckAll. Checkout is a chain of callbacks, buy button to loadCredit to hasEnoughCredit
 * to goToPay to PlaceOrderActivity, and canSubmit blocks a second chain while one is running. An
 * edit-mode toggle turns the buy button into batch delete, and each row also offers
 * swipe-to-delete. Both delete paths share one blur overlay dialog.
 */
package com.elnenor.beautymall.ui.activities;

import static com.elnenor.beautymall.bean.shopbag.ShopBagCheckState.checkSatates;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.ShopBagAdapter;
import com.elnenor.beautymall.bean.integrationBean.MyIntegrationBean;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.bean.shopbag.GoodsInShopBag;
import com.elnenor.beautymall.bean.shopbag.ShopBag;
import com.elnenor.beautymall.bean.shopbag.ShopBagCheckState;
import com.elnenor.beautymall.bean.shopbag.ShopBagData;
import com.elnenor.beautymall.bean.shopbag.ShopItemDelete;
import com.elnenor.beautymall.bean.shopbag.ShopItemsDelete;
import com.elnenor.beautymall.bean.shopbag.ShopPlus;
import com.elnenor.beautymall.bean.shopbag.ShopReduce;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.ui.activities.homepage.NewBeautyMallHomeActivity;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.order.ShopBagApiClient;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.refresh.JaneSwipeDeleteRecycle;
import com.elnenor.beautymall.views.refresh.JanefreshLayout;
import com.elnenor.beautymall.views.swiprecyclerview.OnSwipeMenuItemClickListener;
import com.elnenor.beautymall.views.swiprecyclerview.SwipeMenu;
import com.elnenor.beautymall.views.swiprecyclerview.SwipeMenuBridge;
import com.elnenor.beautymall.views.swiprecyclerview.SwipeMenuCreator;
import com.elnenor.beautymall.views.swiprecyclerview.SwipeMenuItem;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as its own listener for clicks, check changes, adapter callbacks, pull-to-refresh and
 * swipe menus, so each handler branches on the view id or the kind of callback.
 */
public class ShoppingBagActivity extends BeautyMallBaseActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, ShopBagAdapter.OnEmptyListener,
    ShopBagAdapter.OnCheckChangeListener, ShopBagAdapter.OnItemClickListener,
    JanefreshLayout.OnRefreshListener, SwipeMenuCreator, OnSwipeMenuItemClickListener {
  private static final String TAG = ShoppingBagActivity.class.getSimpleName();
  private RelativeLayout layoutShopBag;
  private JanefreshLayout refreshLayout;
  private JaneSwipeDeleteRecycle recyclerView;
  private TextView toolbarTitle;
  private ImageView backButton;
  private CheckBox checkAllBox;
  private TextView totalPrice;
  private TextView buyNowButton;
  private ShopBagAdapter adapter;
  private ShopBag shopBag;
  private BlurOverlay dialog;
  /**
   * Flat list of every cart item across all server groups, in the order set by sortByUpshelf.
   * Adapter positions from tags, row callbacks and swipe clicks index straight into it. It stays
   * null until the first successful load.
   */
  private ArrayList<GoodsInShopBag> goods;
  /**
   * While true, onCheckedChanged also acts on check changes made from code, not only on presses.
   * It is cleared the first time the check-all box is handled outside edit mode.
   */
  private boolean autoCheckAll = true;
  /**
   * Credit balance as text from the integration response. hasEnoughCredit and canUseCredit parse
   * it with Integer.parseInt, so a non-numeric value throws NumberFormatException.
   */
  private String freeCredit;
  /**
   * True while a checkout chain is in progress. It starts true, so the buy button does nothing
   * until a load succeeds and sets it false. Every end of the chain sets it back to false.
   */
  private boolean canSubmit = true;
  /**
   * Sent to goPay as 1 or 0, depending on canUseCredit.
   */
  private int useFreeCredit = 0;
  private RelativeLayout emptyLayout;
  private LinearLayout balanceLayout;
  private View dialogView;
  private RelativeLayout dialogContainer;
  private TextView cancelText;
  private TextView confirmText;
  /**
   * Once a load has succeeded, later failures keep the list on screen and only show a toast
   * instead of the full-screen error.
   */
  private boolean hasLoaded;
  private RelativeLayout loadingErrorLayout;
  private TextView loadingErrorText;
  private ImageView loadingErrorImage;
  /**
   * Passed to goPay as it stands.
   */
  private int payMode = 1;
  private CheckBox editCheckBox;
  private TextView totalText;
  private TextView noFreightText;
  private TextView goHomePageText;
  private SwipeMenuBridge swipeMenuLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override protected void initView() {
    // initListener dereferences adapter, editCheckBox and goHomePageText, all of which are
    // assigned here, so it must run after this method.
    setContentView(R.layout.activity_shopping_bag_bm);
    layoutShopBag = (RelativeLayout) findViewById(R.id.layout_shop_bag);
    loadingErrorLayout = (RelativeLayout) findViewById(R.id.rl_loading_err);
    loadingErrorText = (TextView) loadingErrorLayout.findViewById(R.id.tv_loading_err);
    loadingErrorImage = (ImageView) loadingErrorLayout.findViewById(R.id.im_loading_no_exist);
    refreshLayout = (JanefreshLayout) findViewById(R.id.refresh_layout_shopping);
    recyclerView = (JaneSwipeDeleteRecycle) findViewById(R.id.recycle_shopping);
    toolbarTitle = (TextView) findViewById(R.id.txt_mall_toolbar_title);
    backButton = (ImageView) findViewById(R.id.img_mall_toolbar_back);
    checkAllBox = (CheckBox) findViewById(R.id.cbox_shop_checkall);
    int distance = (int) getResources().getDimension(R.dimen.x50);
    // Enlarges the check-all box's touch target by the x50 dimension on each of the four sides.
    ClickUtils.expandTouchArea(checkAllBox, distance, distance, distance, distance);
    totalPrice = (TextView) findViewById(R.id.txt_shop_totalprice);
    buyNowButton = (AlphaTextView) findViewById(R.id.btn_shop_buynow);
    balanceLayout = (LinearLayout) findViewById(R.id.ll_shop_bag_balance);
    emptyLayout = (RelativeLayout) findViewById(R.id.layout_shop_bag_empty);
    // The adapter starts without goods; setGoods fills it after each load.
    adapter = new ShopBagAdapter(null, this, this);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(manager);
    recyclerView.setSwipeMenuCreator(this);
    adapter.setItemClickListener(this);
    recyclerView.setAdapter(adapter);
    SpaceItemDecoration2 itemDecoration =
        new SpaceItemDecoration2((int) getResources().getDimension(R.dimen.y20));
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // initDialog needs layoutShopBag to be assigned first, because it becomes the overlay's
    // parent.
    initDialog();

    goHomePageText = (TextView) findViewById(R.id.txt_go_home_page);
    editCheckBox = (CheckBox) findViewById(R.id.cbox_shop_editor);
    totalText = (TextView) findViewById(R.id.txt_shop_total);
    noFreightText = (TextView) findViewById(R.id.txt_without_yunfei);
  }

  /**
   * Builds one overlay that both delete paths reuse. Each path rebinds the cancel and confirm
   * listeners every time it opens the overlay, so the most recent binding is the one that runs.
   */
  private void initDialog() {
    dialog = new BlurOverlay.OverlayBuilder().setContext(this)
        .setParent(layoutShopBag)
        .setLayoutId(R.layout.dialog_shop_bag_bm)
        .setContainerId(R.id.layout_dialog_shop_bag)
        .build();
    dialogView = dialog.getRootView();
    dialogContainer = dialog.getContentLayout();
    cancelText = (TextView) dialogView.findViewById(R.id.txt_cancel_dialog_shop_bag_bm);
    confirmText = (TextView) dialogView.findViewById(R.id.txt_confirm_dialog_shop_bag_bm);
  }

  /**
   * Reloads the bag each time the screen starts, including when the user returns from checkout or
   * product details. The load is started through the refresh layout, whose listener is onRefresh.
   */
  @Override protected void onStart() {
    super.onStart();
    recyclerView.scrollToPosition(0);
    refreshLayout.autoRefresh();
  }

  private void loadShoppingBag() {
    new ShopBagApiClient().fetchShopBag(new ShopBagApiClient.ShopCallback<ShopBag>() {
      @Override public void onSuccess(Call<ShopBag> call, Response<ShopBag> response) {
        // Only an HTTP 200 whose body code is also 200 counts as success. The body is dereferenced
        // without a null check.
        if (response.code() == 200 && response.body().getCode() == 200) {
          editCheckBox.setVisibility(View.VISIBLE);
          // Turns the buy button on now that goods exist.
          canSubmit = false;
          adapter.loaded = true;
          loadingErrorLayout.setVisibility(View.INVISIBLE);
          shopBag = response.body();
          goods = new ArrayList<>();

          // Merges the carts of every group into one list; group boundaries are not kept.
          for (ShopBagData item : shopBag.getData()) {
            for (GoodsInShopBag goodsItem : item.getCart()) {
              goods.add(goodsItem);
            }
          }
          hasLoaded = true;
          // For an empty bag, the adapter shows the empty state and the method returns before the
          // check map, total or check-all box are touched. This path has to finish the refresh
          // itself, because the return skips the shared refreshComplete at the end.
          if (goods.size() == 0) {
            adapter.setGoods(goods);
            adapter.setState(ShopBagAdapter.ShopBagaState.EMPTY);
            refreshLayout.refreshComplete(0);
            return;
          }
          // Runs before sorting and before updateTotalPrice and isAllChecked, both of which call
          // get on checkSatates for every cart id with no null check.
          syncCheckStates(goods);
          goods = sortByUpshelf(goods);
          LogUtils2.logDebug(TAG, "success: " + goods);
          adapter.setGoods(goods);
          adapter.setState(ShopBagAdapter.ShopBagaState.NORMAL);
          // Until the user has toggled some check, the check-all box is forced off. If it was on,
          // the change still reaches onCheckedChanged (autoCheckAll is still true) and clears
          // every map entry.
          if (ShopBag.isFirstOprateShoppingbag) {
            checkAllBox.setChecked(false);
          }
          updateTotalPrice();
          refreshCheckAll();
          // Disables check-all when no item is both on shelf and in positive quantity, because
          // there is nothing it could select.
          if (allUnavailable(goods)) {
            checkAllBox.setChecked(false);
            checkAllBox.setEnabled(false);
          } else {
            checkAllBox.setEnabled(true);
          }
          balanceLayout.setVisibility(View.VISIBLE);
        } else {
          // The server answered but reported failure. After an earlier success the old list stays
          // and a toast is shown; on the first load a full-screen error replaces it.
          adapter.setState(ShopBagAdapter.ShopBagaState.LOADERRO);
          if (hasLoaded) {
            loadingErrorLayout.setVisibility(View.GONE);
            ToastUtils2.showOfflineToast(ShoppingBagActivity.this.getApplication(),
                getString(R.string.bm_loading_failed));
          } else {
            editCheckBox.setVisibility(View.GONE);
            loadingErrorLayout.setVisibility(View.VISIBLE);
            loadingErrorImage.setImageResource(R.drawable.bm_pic_nonetwork_g);
            loadingErrorText.setText(R.string.bm_loading_failed);
          }
          balanceLayout.setVisibility(View.GONE);
        }
        refreshLayout.refreshComplete(0);
      }

      @Override public void onError(Call<ShopBag> call, Throwable t) {
        // Network-level failure. It follows the same split on hasLoaded but shows a different
        // image and message.
        adapter.setState(ShopBagAdapter.ShopBagaState.NONET);
        if (hasLoaded) {
          ToastUtils2.showToastAtOffset(BeautyMallConfig.mApplication,
              BeautyMallConfig.mApplication.getString(R.string.bm_loading_err_no_internet_),
              Toast.LENGTH_SHORT,
              -(int) BeautyMallConfig.mApplication.getResources().getDimension(R.dimen.x24));
        } else {
          editCheckBox.setVisibility(View.GONE);
          loadingErrorLayout.setVisibility(View.VISIBLE);
          loadingErrorImage.setImageResource(R.drawable.bm_request_err_g);
          loadingErrorText.setText(R.string.bm_loading_err_no_internet);
        }
        refreshLayout.refreshComplete(0);
      }
    });
  }

  /**
   * Returns true for an empty list. Example: items (on shelf, quantity 0) and (off shelf, quantity
   * 3) give true; adding one item (on shelf, quantity 1) gives false.
   */
  private boolean allUnavailable(ArrayList<GoodsInShopBag> goods) {
    for (GoodsInShopBag item : goods) {
      if (item.isIsUpshelf() && item.getQuantity() > 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Adds an unchecked entry for each new cart id. Then, for each existing key, it scans goods. A
   * match that is sold out or off shelf is unchecked, and a match that is available keeps its
   * state. A key with no match is removed when the scan reaches the last index. Example: goods ids
   * [5, 7] and keys {5, 7, 9}: key 9 fails at i=0 and i=1, and i=1 is the last index, so 9 is
   * dropped. With an empty goods list nothing is removed, but the caller returns before that case.
   */
  private void syncCheckStates(List<GoodsInShopBag> goods) {
    for (GoodsInShopBag item : goods) {
      if (!checkSatates.containsKey(item.getCartId())) {
        checkSatates.put(item.getCartId(),
            new ShopBagCheckState.Cart(item.getCartId(), false, item.isIsUpshelf(),
                item.getQuantity()));
      }
    }
    Iterator<Long> iterator = checkSatates.keySet().iterator();
    while (iterator.hasNext()) {
      Long key = iterator.next();
      for (int i = 0; i < goods.size(); i++) {
        if (goods.get(i).getCartId() == key) {
          if (goods.get(i).getQuantity() <= 0 || !goods.get(i).isIsUpshelf()) {
            checkSatates.get(key).setChecked(false);
            break;
          } else {
            break;
          }
        } else {
          if (i == goods.size() - 1) {
            // Removing through the keySet iterator also removes the entry from the map without
            // breaking the iteration.
            iterator.remove();
          }
        }
      }
    }
  }

  /**
   * Sorts goods in place by the natural order of GoodsInShopBag. It then splits the list, keeping
   * the sorted order in each part: items on shelf with stock above 0 come first, everything else
   * after. The caller replaces goods with the returned list. The split tests stockNumber, while
   * allUnavailable tests quantity.
   */
  private ArrayList<GoodsInShopBag> sortByUpshelf(List<GoodsInShopBag> goods) {
    Collections.sort(goods);
    ArrayList<GoodsInShopBag> upshelfGoods = new ArrayList<>();
    ArrayList<GoodsInShopBag> otherGoods = new ArrayList<>();
    ArrayList<GoodsInShopBag> tempherGoods = new ArrayList<>();
    for (GoodsInShopBag item : goods) {
      if (item.isIsUpshelf() && item.getStockNumber() > 0) {
        upshelfGoods.add(item);
      } else {
        otherGoods.add(item);
      }
    }
    upshelfGoods.addAll(otherGoods);
    return upshelfGoods;
  }

  @Override protected void initData() {
    toolbarTitle.setText(getResources().getString(R.string.bm_shopping_bag_title));
  }

  @Override protected void initListener() {
    refreshLayout.setOnRefreshListener(this);
    backButton.setOnClickListener(this);
    buyNowButton.setOnClickListener(this);
    recyclerView.setSwipeMenuItemClickListener(this);
    checkAllBox.setOnCheckedChangeListener(this);
    adapter.setCheckListener(this);
    adapter.setEmptyListener(this);
    editCheckBox.setOnCheckedChangeListener(this);
    goHomePageText.setOnClickListener(this);
  }

  @Override public void onRefresh(JanefreshLayout refreshLayout) {
    loadShoppingBag();
  }

  /**
   * The bag loads in a single request, so there is nothing to page.
   */
  @Override public void onLoadMore(JanefreshLayout refreshLayout) {
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.img_mall_toolbar_back) {
      closeSwipeMenu();
      exitFinish();
    } else if (v.getId() == R.id.btn_shop_buynow) {
      // Posted on every buy-button press, before any check of mode or selection.
      EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_BAG_CHECKOUT, IMallStatistics.STAT_ID_BAG_CHECKOUT);
      if (editCheckBox.isChecked()) {
        // In edit mode the button deletes. The confirm overlay opens only when
        // adapter.isAllChecked returns true; otherwise a toast is shown.
        if (adapter.isAllChecked()) {
          dialog.showOverActivity(this);
          bindCancelButton();
          bindDeleteButton();
        } else {
          ToastUtils2.showToastWithOffset(getApplication(), "您还没有选择商品哦~",
              Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        }
      } else {
        // Presses that ClickUtils.isValidClick rejects are dropped before any state changes.
        if (!ClickUtils.isValidClick()) {
          return;
        }
        if (hasCheckedItem()) {
          // Setting canSubmit before the asynchronous credit request makes repeated taps do
          // nothing until the chain resets it.
          if (!canSubmit) {
            canSubmit = true;
            mWaitAnimDialog.show();
            loadCredit();
          }
        } else {
          ToastUtils2.showToastWithOffset(getApplication(), "您还没有选择商品哦~",
              Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        }
      }
    } else if (v.getId() == R.id.btn_shop_add || v.getId() == R.id.btn_shop_reduce) {
      // The add and reduce buttons carry their adapter position as an Integer tag, which also
      // serves as the index into goods.
      int position = (int) v.getTag();
      GoodsInShopBag item = goods.get(position);
      if (v.getId() == R.id.btn_shop_add) {
        addQuantity(item);
      } else if (v.getId() == R.id.btn_shop_reduce) {
        // Reduce is sent only while quantity is above 0; at 0 the button is disabled instead.
        if (item.getQuantity() > 0) {
          reduceQuantity(item);
        } else {
          v.setEnabled(false);
        }
      }
    } else if (v.getId() == R.id.txt_go_home_page) {
      goToActivity(NewBeautyMallHomeActivity.class, new Bundle());
    }
  }

  /**
   * Collects the cart ids whose entry in the adapter's own checked-state map is true, then deletes
   * them in one request. This edit-mode selection is separate from checkSatates.
   */
  private void bindDeleteButton() {
    confirmText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.hide();
        Map<Long, Boolean> allSelected = adapter.getCheckedStates();
        final ArrayList<Long> list = new ArrayList<Long>();
        list.clear();
        for (Map.Entry<Long, Boolean> obj : allSelected.entrySet()) {
          if (obj.getValue()) {
            list.add(obj.getKey());
          }
        }
        deleteCarts(list);
      }
    });
  }

  /**
   * On full success, each id is removed from checkSatates and from goods. The adapter is then
   * refreshed, switching to the empty state if nothing is left, and the total is recomputed. Any
   * other response leaves the list unchanged, and only a network error shows a toast.
   */
  private void deleteCarts(final ArrayList<Long> ids) {
    new ShopBagApiClient().removeCartItems(ids,
        new ShopBagApiClient.ShopCallback<ShopItemsDelete>() {
      @Override public void onSuccess(Call<ShopItemsDelete> call,
          Response<ShopItemsDelete> response) {
        if (response.code() == 200 && response.body().getCode() == 200) {
          for (Long item : ids) {
            if (checkSatates.containsKey(item)) {
              checkSatates.remove(item);
            }
            Iterator<GoodsInShopBag> iterator = goods.iterator();
            while (iterator.hasNext()) {
              GoodsInShopBag next = iterator.next();
              if (next.getCartId() == item) {
                iterator.remove();
              }
            }
          }
          adapter.setGoods(goods);
          if (goods.size() == 0) {
            adapter.setState(ShopBagAdapter.ShopBagaState.EMPTY);
          }
          updateTotalPrice();
        }
      }

      @Override public void onError(Call<ShopItemsDelete> call, Throwable t) {
        ToastUtils2.showToastAtOffset(BeautyMallConfig.mApplication,
            BeautyMallConfig.mApplication.getString(R.string.bm_loading_err_no_internet_),
            Toast.LENGTH_SHORT,
            -(int) BeautyMallConfig.mApplication.getResources().getDimension(R.dimen.x24));
      }
    });
  }

  private void bindCancelButton() {
    cancelText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.hide();
      }
    });
  }

  /**
   * Parses the balance and walks the selected items that are on shelf and in stock. It counts
   * them, subtracts leastCredit times quantity for each, and counts those whose leastCredit is
   * non-zero. Each return statement yields true, so the result depends only on reaching a return
   * without an exception. It needs a checkSatates entry for every cart in goods.
   */
  private boolean canUseCredit() {
    if (freeCredit != null) {
      int freeCredit1 = Integer.parseInt(freeCredit);
      int canUseCreditCount = 0;
      int reallyUseCount = 0;
      for (GoodsInShopBag item : goods) {
        if (checkSatates.get(item.getCartId()).isChecked()
            && item.getStockNumber() > 0
            && item.isIsUpshelf()) {
          reallyUseCount++;
          freeCredit1 -= item.getLeastCredit() * item.getQuantity();
          if (item.getLeastCredit() != 0) {
            canUseCreditCount++;
          }
          if (reallyUseCount == canUseCreditCount) {
            return true;
          }
        }
      }
      for (GoodsInShopBag item : goods) {
        if (checkSatates.get(item.getCartId()).isChecked()
            && item.getStockNumber() > 0
            && item.isIsUpshelf()) {
          if (item.getLeastCredit() == 0) {
            LogUtils2.logDebug(TAG, "canUserCreait:    freeCredit"
                + freeCredit1
                + "\t"
                + "mFreeCredit"
                + freeCredit);
            return true;
          }
        }
      }
      return true;
    }
    return true;
  }

  /**
   * Subtracts leastCredit times quantity for each selected item that is on shelf and in stock,
   * then tests whether the balance stays at or above zero. Example: "100" with (30 × 2) and (50 ×
   * 1) gives 100 − 60 − 50 = −10, so the result is false. A null balance gives false. Carts with
   * no map entry are skipped.
   */
  private boolean hasEnoughCredit() {
    if (freeCredit != null) {
      int freeCredit1 = Integer.parseInt(freeCredit);
      for (GoodsInShopBag item : goods) {
        int leastCredit = item.getLeastCredit();
        ShopBagCheckState.Cart cart = checkSatates.get(item.getCartId());
        if (cart != null && cart.isChecked() && item.isIsUpshelf() && item.getStockNumber() > 0) {
          freeCredit1 -= leastCredit * item.getQuantity();
        }
      }
      return freeCredit1 >= 0;
    }
    return false;
  }

  /**
   * Asks the server to increase the quantity by one. On success it copies the returned quantity
   * and stock into the local item, redraws, and selects that cart through checkCart. A body with a
   * failure code changes nothing.
   */
  private void addQuantity(final GoodsInShopBag item) {
    new ShopBagApiClient().increaseCartItem(item.getCartId(),
        new ShopBagApiClient.ShopCallback<ShopPlus>() {
      @Override public void onSuccess(Call<ShopPlus> call, Response<ShopPlus> response) {
        if (response.code() == 200 && response.body().getCode() == 200) {
          ShopPlus shopPlus = response.body();
          int quantity = shopPlus.getData().getQuantity();
          int stockNumber = shopPlus.getData().getStockNumber();
          item.setQuantity(quantity);
          item.setStockNumber(stockNumber);
          adapter.setGoods(goods);
          checkCart(shopPlus.getData().getCartId());
        }
      }

      @Override public void onError(Call<ShopPlus> call, Throwable t) {
        removeDialog();
        ToastUtils2.showToastAtOffset(BeautyMallConfig.mApplication,
            BeautyMallConfig.mApplication.getString(R.string.bm_loading_err_no_internet_),
            Toast.LENGTH_SHORT,
            -(int) BeautyMallConfig.mApplication.getResources().getDimension(R.dimen.x24));
      }
    });
  }

  /**
   * Selects the cart only if it has an entry. The total and the check-all box are refreshed either
   * way.
   */
  private void checkCart(long cartId) {
    if (checkSatates.containsKey(cartId)) checkSatates.get(cartId).setChecked(true);
    updateTotalPrice();
    refreshCheckAll();
  }

  /**
   * Mirrors addQuantity for a decrease: server values replace the local ones, and the changed cart
   * becomes selected.
   */
  private void reduceQuantity(final GoodsInShopBag item) {
    new ShopBagApiClient().decreaseCartItem(item.getCartId(),
        new ShopBagApiClient.ShopCallback<ShopReduce>() {
      @Override public void onSuccess(Call<ShopReduce> call, Response<ShopReduce> response) {
        if (response.code() == 200 && response.body().getCode() == 200) {
          ShopReduce shopReduce = response.body();
          int quantity = shopReduce.getData().getQuantity();
          int stockNumber = shopReduce.getData().getStockNumber();
          item.setQuantity(quantity);
          item.setStockNumber(stockNumber);
          adapter.setGoods(goods);
          checkCart(shopReduce.getData().getCartId());
        }
      }

      @Override public void onError(Call<ShopReduce> call, Throwable t) {
        removeDialog();
        ToastUtils2.showToastAtOffset(BeautyMallConfig.mApplication,
            BeautyMallConfig.mApplication.getString(R.string.bm_loading_err_no_internet_),
            Toast.LENGTH_SHORT,
            -(int) BeautyMallConfig.mApplication.getResources().getDimension(R.dimen.x24));
      }
    });
  }

  /**
   * An empty list ends the chain without any request. On success the response goes to
   * PlaceOrderActivity as Gson JSON under "shopBagAddress", together with a fresh list of selected
   * goods. A non-200 HTTP code shows a failure toast. HTTP 200 with a failing body code shows
   * nothing. Every path resets canSubmit and closes the wait dialog.
   */
  private void goToPay(List<GoodsInShopBag> item) {
    if (item.size() > 0) {
      new ShopBagApiClient().goPay(BeautyUser.userId, item, useFreeCredit, payMode,
          new ShopBagApiClient.ShopCallback<GoPayResponse>() {
            @Override
            public void onSuccess(Call<GoPayResponse> call, Response<GoPayResponse> response) {
              if (response.code() == 200 && response.body().getCode() == 200) {
                GoPayResponse goPayResponse = response.body();
                Bundle bundle = new Bundle();
                bundle.putString("shopBagAddress", new Gson().toJson(goPayResponse));
                // putParcelableArrayList only compiles because GoodsInShopBag is Parcelable.
                bundle.putParcelableArrayList("shopBagGoods", getCheckedUpshelfGoods());
                goToActivity(PlaceOrderActivity.class, bundle, "ShoppingBagActivity");
                EventTracker.trackElementClick("P210_B01_M80_P04_L1_F00");
              } else if (response.code() != 200) {
                showHttpResult(HttpResult.LOADINGFAILEDTOAST);
              }
              canSubmit = false;
              removeDialog();
            }

            @Override public void onError(Call<GoPayResponse> call, Throwable t) {
              ToastUtils2.showToastAtOffset(BeautyMallConfig.mApplication,
                  BeautyMallConfig.mApplication.getString(R.string.bm_loading_err_no_internet_),
                  Toast.LENGTH_SHORT,
                  -(int) BeautyMallConfig.mApplication.getResources().getDimension(R.dimen.x24));
              canSubmit = false;
              removeDialog();
            }
          });
    } else {
      canSubmit = false;
      removeDialog();
    }
  }

  /**
   * Refreshes the credit balance right before checkout. A sufficient balance sets useFreeCredit
   * and passes the selected goods to goPay. An insufficient balance, a failing response or a
   * network error each end the chain, resetting canSubmit and closing the wait dialog.
   */
  private void loadCredit() {
    new ShopBagApiClient().fetchMyIntegration(
        new ShopBagApiClient.ShopCallback<MyIntegrationBean>() {
      @Override
      public void onSuccess(Call<MyIntegrationBean> call, Response<MyIntegrationBean> response) {
        if (response.code() == 200 && response.body().getCode() == 200) {
          MyIntegrationBean myIntegrationBean = response.body();
          freeCredit = myIntegrationBean.getData().getFreeCredit();
          if (hasEnoughCredit()) {
            useFreeCredit = canUseCredit() ? 1 : 0;
            goToPay(getCheckedUpshelfGoods());
          } else {
            canSubmit = false;
            ToastUtils2.showToastWithOffset(getApplication(),
                getString(R.string.bm_credit_is_not_enough), Toast.LENGTH_SHORT,
                -getResources().getDimensionPixelOffset(R.dimen.x24));
            removeDialog();
          }
        } else {
          canSubmit = false;
          removeDialog();
          ToastUtils2.showToastWithOffset(getApplication(), getString(R.string.bm_loading_err),
              Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        }
      }

      @Override public void onError(Call<MyIntegrationBean> call, Throwable t) {
        removeDialog();
        canSubmit = false;
        ToastUtils2.showToastAtOffset(BeautyMallConfig.mApplication,
            BeautyMallConfig.mApplication.getString(R.string.bm_loading_err_no_internet_),
            Toast.LENGTH_SHORT,
            -(int) BeautyMallConfig.mApplication.getResources().getDimension(R.dimen.x24));
      }
    });
  }

  /**
   * Uses the on-shelf flag of the loaded goods item and requires stockNumber ≠ 0. It needs an
   * entry for every cart in goods.
   */
  private ArrayList<GoodsInShopBag> getCheckedUpshelfGoods() {
    // The result keeps the order of goods, so available items come first after sortByUpshelf.
    ArrayList<GoodsInShopBag> goodsInShopBags = new ArrayList<>();
    for (int i = 0; i < goods.size(); i++) {
      long id = goods.get(i).getCartId();
      int stockNumber = goods.get(i).getStockNumber();
      if (checkSatates.get(id).isChecked()
          && goods.get(i).isIsUpshelf()
          && stockNumber != 0) {
        goodsInShopBags.add(goods.get(i));
      }
    }
    return goodsInShopBags;
  }

  /**
   * Every row type gets the same single right-side delete item. Its text color -1 is opaque white
   * as an ARGB int, its width is the x134 dimension and its height is the full row.
   */
  @Override public void createSwipeMenu(SwipeMenu leftMenu, SwipeMenu rightMenu,
      int viewType) {
    SwipeMenuItem deleteMenu =
        new SwipeMenuItem(ShoppingBagActivity.this).setText("删除")
            .setTextColor(-1)
            .setWidth((int) getResources().getDimension(R.dimen.x134))
            .setBackgroundColor(getResources().getColor(R.color.bm_color_e56866))
            .setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    rightMenu.addMenuItem(deleteMenu);
  }

  /**
   * Opens the overlay unless it is already showing, then rebinds cancel, confirm and backdrop taps
   * to this row's menu. The position is later used as an index into goods.
   */
  @Override
  public void onSwipeMenuItemClick(final SwipeMenuBridge menuBridge,
      final int position,
      final int swipeDirection, final int adapterPosition) {
    swipeMenuLayout = menuBridge;
    if (!dialog.isShowing()) {
      dialog.showOverActivity(this);
    }
    bindCancelClose(menuBridge);
    bindConfirmDelete(menuBridge, position, swipeDirection);
    bindDialogClose(menuBridge);
  }

  /**
   * Tapping the overlay's container dismisses it and closes the open swipe menu.
   */
  private void bindDialogClose(final SwipeMenuBridge menuBridge) {
    dialogContainer.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialog.hide();
        menuBridge.closeMenu();
      }
    });
  }

  private void bindConfirmDelete(final SwipeMenuBridge menuBridge, final int position,
      final int swipeDirection) {
    // Confirm only hides the overlay. The deletion starts in the onHideEnd callback, and only for
    // a swipe direction of 0 and a position inside goods. The callback is cleared only when a
    // delete is started, and the swipe menu is closed in every case.
    confirmText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.hide();
        dialog.setCallback(new BlurOverlay.OverlayCallback() {
          @Override public void onShowStart() {
          }

          @Override public void onHideEnd() {
            if (swipeDirection == 0 && position < goods.size() && position >= 0) {
              mWaitAnimDialog.show();
              deleteGoods(goods.get(position), position);
              dialog.clearCallback();
            }
            menuBridge.closeMenu();
          }
        });
      }
    });
  }

  /**
   * Cancel hides the overlay and closes the row's swipe menu without deleting anything.
   */
  private void bindCancelClose(final SwipeMenuBridge menuBridge) {
    cancelText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.hide();
        menuBridge.closeMenu();
      }
    });
  }

  /**
   * On full success, the cart's map entry is removed, the item leaves goods and the adapter drops
   * that position. A non-200 HTTP code shows a failure toast. Every success callback closes the
   * wait dialog and recomputes the total.
   */
  private void deleteGoods(final GoodsInShopBag item, final int position) {
    new ShopBagApiClient().removeCartItem(item.getCartId(),
        new ShopBagApiClient.ShopCallback<ShopItemDelete>() {
      @Override public void onSuccess(Call<ShopItemDelete> call,
          Response<ShopItemDelete> response) {
        if (response.code() == 200 && response.body().getCode() == 200) {
          if (checkSatates.containsKey(item.getCartId())) {
            checkSatates.remove(item.getCartId());
          }
          for (int i = 0; i < shopBag.getData().size(); i++) {
            if (goods.contains(item)) {
              goods.remove(item);
            }
          }
          adapter.removeItem(position);
        } else if (response.code() != 200) {
          showHttpResult(HttpResult.LOADINGFAILEDTOAST);
        }
        removeDialog();
        updateTotalPrice();
      }

      @Override public void onError(Call<ShopItemDelete> call, Throwable t) {
        removeDialog();
        ToastUtils2.showToastAtOffset(BeautyMallConfig.mApplication,
            BeautyMallConfig.mApplication.getString(R.string.bm_loading_err_no_internet_),
            Toast.LENGTH_SHORT,
            -(int) BeautyMallConfig.mApplication.getResources().getDimension(R.dimen.x24));
      }
    });
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Acts on a change only if the user pressed the button or autoCheckAll is still set; other
    // changes made from code are ignored.
    if (!buttonView.isPressed() && !autoCheckAll) return;
    closeSwipeMenu();
    if (buttonView.getId() == R.id.cbox_shop_checkall) {
      // In edit mode, check-all only changes the adapter's deletion selection. Outside it, every
      // map entry is set, the first-operation flag is cleared and the list is redrawn.
      if (editCheckBox.isChecked()) {
        setAllChecked(isChecked);
      } else {
        if (autoCheckAll) {
          autoCheckAll = false;
        }
        ShopBag.isFirstOprateShoppingbag = false;
        setAllChecked(isChecked);
        if (goods != null && goods.size() > 0) {
          adapter.setGoods(goods);
          updateTotalPrice();
        }
      }
    } else if (buttonView.getId() == R.id.cbox_shop_editor) {
      // The labels switch between the texts shown for the two modes, and the buy button's label
      // changes with them.
      editCheckBox.setText(isChecked ? "完成" : "编辑");
      buyNowButton.setText(isChecked ? "删除" : "去购买");
      if (isChecked) {
        adapter.enterEditMode();
        // Edit mode starts with check-all off and enabled, and hides the price, total and freight
        // texts.
        checkAllBox.setChecked(false);
        checkAllBox.setEnabled(true);
        totalPrice.setVisibility(View.GONE);
        totalText.setVisibility(View.GONE);
        noFreightText.setVisibility(View.GONE);
      } else {
        totalPrice.setVisibility(View.VISIBLE);
        totalText.setVisibility(View.VISIBLE);
        noFreightText.setVisibility(View.VISIBLE);
        // Edit-mode selection goes to the adapter, not to checkSatates, so the purchase selection
        // is still there and check-all is restored from it. The box is then disabled again if no
        // item is available.
        checkAllBox.setChecked(isAllChecked());
        adapter.exitEditMode();
        if (allUnavailable(goods)) {
          checkAllBox.setChecked(false);
          checkAllBox.setEnabled(false);
        } else {
          checkAllBox.setEnabled(true);
        }
      }
    }
  }

  /**
   * Outside edit mode every entry is set, including those for unavailable items. The total,
   * isAllChecked and checkout ignore unavailable items on their own. The select-all event is
   * posted only when selecting.
   */
  private void setAllChecked(boolean isChecked) {
    if (editCheckBox.isChecked()) {
      adapter.checkAll(isChecked);
    } else {
      if (isChecked) {
        EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_BAG_SELECT_ALL, IMallStatistics.STAT_ID_BAG_SELECT_ALL);
      }
      Iterator<Long> iterator = checkSatates.keySet().iterator();
      while (iterator.hasNext()) {
        Long key = iterator.next();
        ShopBagCheckState.Cart cart = checkSatates.get(key);
        cart.setChecked(isChecked);
        checkSatates.put(key, cart);
      }
    }
  }

  /**
   * Sums costMoney times quantity over the selected items that are on shelf with stock above 0,
   * and shows the result with two decimals. Example: (12.5 × 2) + (3.0 × 1) = 28.0, shown as
   * ¥28.00, and 0.5 is shown as ¥0.50. It needs goods to be non-null and a map entry for each
   * cart.
   */
  private double updateTotalPrice() {
    double total = 0;
    for (int i = 0; i < goods.size(); i++) {
      long id = goods.get(i).getCartId();
      if (checkSatates.get(id).isChecked()
          && goods.get(i).isIsUpshelf()
          && goods.get(i).getStockNumber() > 0) {
        total = total + (goods.get(i).getCostMoney() * goods.get(i).getQuantity());
      }
    }
    DecimalFormat decimalFormat = new DecimalFormat("######0.00");
    totalPrice.setText("¥" + decimalFormat.format(total));
    return total;
  }

  /**
   * Stores the flag on the goods item every time. The check-all box and the total are synced only
   * for user presses on a row's checkbox. In edit mode check-all follows the adapter's selection;
   * otherwise it follows isAllChecked.
   */
  @Override public void onCheckChanged(int position, CompoundButton view, boolean checks) {
    GoodsInShopBag goodsInShopBag = goods.get(position);
    goodsInShopBag.setChecked(checks);
    if (view.isPressed() && view.getId() == R.id.cbox_shopping_check) {
      if (editCheckBox.isChecked()) {
        checkAllBox.setChecked(adapter.isAllSelected());
      } else {
        ShopBag.isFirstOprateShoppingbag = false;
        checkAllBox.setChecked(isAllChecked());
        updateTotalPrice();
      }
    }
  }

  /**
   * Skips entries that are off shelf or whose count is 0 or less, so an empty map, or one with
   * only such entries, gives true. Example: {on shelf, count 2, checked} and {off shelf,
   * unchecked} give true.
   */
  private boolean isAllChecked() {
    for (Iterator<Long> iterator = checkSatates.keySet().iterator(); iterator.hasNext(); ) {
      Object o = iterator.next();
      ShopBagCheckState.Cart cart = checkSatates.get(o);
      if (!cart.isUpshelf() || cart.getCount() <= 0) continue;
      if (!cart.isChecked()) {
        return false;
      }
    }
    LogUtils2.logDebug(TAG, "isAllChecked:  checkSatates" + checkSatates);
    return true;
  }

  /**
   * True as soon as one entry is checked, on shelf and has a positive count.
   */
  private boolean hasCheckedItem() {
    Log.i(TAG, "isHaveChecked: " + checkSatates);
    for (Iterator<Long> iterator = checkSatates.keySet().iterator(); iterator.hasNext(); ) {
      Object o = iterator.next();
      ShopBagCheckState.Cart cart = checkSatates.get(o);
      if (cart.isChecked() && cart.isUpshelf() && cart.getCount() > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * The adapter reports whether it is empty. The empty layout and the balance bar plus edit toggle
   * are shown alternately.
   */
  @Override public void onEmpty(boolean isEmpty) {
    LogUtils2.logDebug(TAG, "addEmptyListener: " + isEmpty);
    if (isEmpty) {
      emptyLayout.setVisibility(View.VISIBLE);
      balanceLayout.setVisibility(View.GONE);
      editCheckBox.setVisibility(View.GONE);
    } else {
      emptyLayout.setVisibility(View.GONE);
      balanceLayout.setVisibility(View.VISIBLE);
      editCheckBox.setVisibility(View.VISIBLE);
    }
  }

  @Override public void onItemClick(int position, View v) {
    // Ignores positions past the end of goods, which can happen after a deletion.
    if (goods.size() > position) {
      GoodsInShopBag goodsInShopBag = goods.get(position);
      Bundle bundle = new Bundle();
      bundle.putLong("goodsId", goodsInShopBag.getGoodsId());
      goToActivity(GoodsDetailsActivity.class, bundle);
    }
  }

  /**
   * Syncs check-all only outside edit mode. The debug log calls isAllChecked a second time.
   */
  private void refreshCheckAll() {
    if (!editCheckBox.isChecked()) {
      checkAllBox.setChecked(isAllChecked());
      LogUtils2.logDebug(TAG, "checkAllChecked:     isAllChecked: " + isAllChecked());
    }
  }

  @Override public void onBackPressed() {
    // Back first dismisses the overlay and any open swipe menu; only otherwise does it leave the
    // screen.
    if (dialog.isShowing()) {
      closeSwipeMenu();
      dialog.hide();
    } else {
      super.onBackPressed();
    }
  }

  private void closeSwipeMenu() {
    recyclerView.closeOpenedMenu();
  }

  /**
   * Ends the page-view event that onResume starts, using the same page name.
   */
  @Override protected void onPause() {
    super.onPause();
    EventTracker.postPageEvent(BaseEvent.Action.END, "我的购物袋", this,
        BaseEvent.PagerProperty.ACTIVITY);
  }

  @Override protected void onResume() {
    super.onResume();
    EventTracker.trackScreenView("P210_B01_M80_P04_L1");
    EventTracker.postPageEvent(BaseEvent.Action.START, "我的购物袋", this,
        BaseEvent.PagerProperty.ACTIVITY);
  }

  /**
   * Adds the y20 gap above every row, the first one included.
   */
  private class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {

    int offset;

    public SpaceItemDecoration2(int offset) {
      this.offset = offset;
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
        RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      outRect.top = offset;
    }
  }
}

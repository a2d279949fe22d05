/*
 * Shows the signed-in user's saved delivery addresses inside the order flow and lets the user
 * pick, add, edit or delete one. Each start schedules loadAddresses, which queries the server and
 * replaces addressList and the adapter data. It then toggles the empty layout and the add link to
 * match. Clicks from the toolbar, the adapter rows and two blur overlays all arrive in onClick,
 * and both add and edit reuse one DeliveryAddressFragment whose arguments decide the mode. Picking
 * a row copies that address into the static DeliverUser fields and marks the PlaceOrderActivity as
 * changed, while deleting the address currently held in DeliverUser clears its id.
 */
package com.elnenor.beautymall.ui.fragments.placeAnOrder;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.AddressLibsAdapter;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.bean.HttpBean;
import com.elnenor.beautymall.bean.placeorder.AddressList;
import com.elnenor.beautymall.bean.placeorder.DeliverUser;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.PlaceOrderActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.order.OrderApiClient;
import com.elnenor.beautymall.views.BlurOverlay;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for view clicks, adapter row clicks and long clicks, and adapter
 * address actions, so all user input lands in methods of this class.
 */
public class AddressLibraryFragment extends BeautyMallBaseFragment implements View.OnClickListener, AddressLibsAdapter.OnAddressActionListener, AddressLibsAdapter.AddressSelectCallback, BaseAdapter.OnItemClickListener {
    public static final String TAG = AddressLibraryFragment.class.getSimpleName();
    private RecyclerView addressRecycler;
    private TextView addAddressButton;
    private TextView titleText;
    private TextView addAddressText;
    private ImageView backImage;
    private LinearLayout emptyLayout;
    //适配器
    private AddressLibsAdapter addressLibsAdapter;
    //数据列表
    private List<AddressList.DataBean> addressList;
    //添加地址的碎片
    private DeliveryAddressFragment deliveryAddressFragment;
    /**
     * Two overlays built on the root view in initDialogs: one confirms a delete, the other tells
     * the user the address count has reached 20.
     */
    private BlurOverlay deleteDialog;
    private BlurOverlay enoughDialog;
    private TextView confirmDeleteText;
    private TextView cancelDeleteText;
    private TextView confirmEnoughText;
    //待删除地址的id
    private Long selectedAddressId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and then reused, but initViews, initData and
        // initListeners still run on every call, so the adapter, overlays, list and
        // DeliveryAddressFragment are rebuilt each time onCreateView runs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_address_library, container, false);
        }
        initViews();
        initData();
        initListeners();
        return rootView;
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) rootView.findViewById(R.id.img_mall_toolbar_back);
        addressRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_address_library);
        titleText = (TextView) rootView.findViewById(R.id.txt_mall_toolbar_title);
        addAddressText = (TextView) rootView.findViewById(R.id.txt_add_address);
        // The add link stays hidden until a load returns at least one address.
        addAddressText.setVisibility(View.GONE);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_address_empty);
        addAddressButton = (TextView) rootView.findViewById(R.id.txt_address_libs_add);
        //初始化适配器
        addressLibsAdapter = new AddressLibsAdapter(getActivity(), null, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        addressRecycler.setLayoutManager(layoutManager);
        addressRecycler.setAdapter(addressLibsAdapter);
        initDialogs();
    }

    /**
     * 初始化对话框
     */
    private void initDialogs() {
        //删除地址的对话框
        deleteDialog = new BlurOverlay.OverlayBuilder()
                .setContext(getActivity())
                .setLayoutId(R.layout.dialog_delete_address_bm)
                .setContainerId(R.id.layout_dialog_delete_address)
                .setParent((ViewGroup) rootView)
                .build();
        // The confirm and cancel buttons live inside the overlay's own view, so they are looked up
        // there rather than in rootView; both route back to onClick.
        View root = deleteDialog.getRootView();
        confirmDeleteText = (TextView) root.findViewById(R.id.txt_confirm_dialog_delete_address);
        cancelDeleteText = (TextView) root.findViewById(R.id.txt_cancel_dialog_delete_address);
        confirmDeleteText.setOnClickListener(this);
        cancelDeleteText.setOnClickListener(this);

        //地址总数达到20个的对话框
        enoughDialog = new BlurOverlay.OverlayBuilder()
                .setContext(getActivity())
                .setLayoutId(R.layout.dialog_address_enough_bm)
                .setContainerId(R.id.layout_dialog_address_enough)
                .setParent((ViewGroup) rootView)
                .build();
        root = enoughDialog.getRootView();
        confirmEnoughText = (TextView) root.findViewById(R.id.txt_confirm_dialog_address_enough);
        confirmEnoughText.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Starts empty so the size check in onClick works before the first load answers;
        // loadAddresses later replaces this reference with the server's list.
        addressList = new ArrayList<>();
        // A single instance is shared by every add and edit path, and its arguments are
        // overwritten before each use.
        deliveryAddressFragment = new DeliveryAddressFragment();
        titleText.setText("收货地址管理");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindRootView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every onStart posts a fresh query 400 ms later on the current thread's Handler, so the
        // list is reloaded each time the fragment starts, not only on first creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAddresses();
            }
        }, 400);
    }


    //请求地址列表
    private void loadAddresses() {
        // The loading dialog shown here is closed by dismissLoading in both callbacks.
        loadingDialog.show();
        //查询地址列表
        new OrderApiClient().queryAddressList(Long.parseLong(BeautyUser.userId), new OrderApiClient.ApiCallback<AddressList>() {
            @Override
            public void onSuccess(Call<AddressList> call, Response<AddressList> response) {
                dismissLoading();
                if (response.code() == 200) {
                    if (response.body().getCode() == 200) {//请求成功
                        showHttpResult(HttpResult.SUCCESSED);
                        AddressList addressList = response.body();
                        // The field is swapped for the server's list, so positions later passed to
                        // onItemClick index the same data the adapter shows.
                        AddressLibraryFragment.this.addressList = addressList.getData();
                        addAddressText.setVisibility(AddressLibraryFragment.this.addressList.size() > 0 ? View.VISIBLE : View.GONE);
                        addressLibsAdapter.setData(AddressLibraryFragment.this.addressList);
                        // Example: three addresses give an item count of 3, so the empty layout is
                        // hidden and the add link shown; zero addresses reverse both.
                        if (addressLibsAdapter.getItemCount() == 0) {//地址列表为空,显示
                            emptyLayout.setVisibility(View.VISIBLE);
                            addAddressText.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            addAddressText.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (response.code() != 200) {//请求失败
                    // When rows from an earlier load remain, a lighter failure result is shown and
                    // the old list stays on screen; otherwise the full failure result is shown and
                    // the empty layout is hidden with it.
                    if (addressLibsAdapter.getItemCount() > 0) {//进入前就有数据
                        showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                    } else {
                        showHttpResult(HttpResult.LOADINGFAILED);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Call<AddressList> call, Throwable t) {//请求失败
                dismissLoading();
                // Same split as the HTTP failure branch above, using the no-network results
                // instead.
                if (addressLibsAdapter.getItemCount() > 0) {//进入前就有数据
                    showHttpResult(HttpResult.NONINTERNETMOVE);
                } else {
                    showHttpResult(HttpResult.NOINTERNET);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(this);
        addAddressText.setOnClickListener(this);
        addAddressButton.setOnClickListener(this);
        addressLibsAdapter.setLongClickListener(this);
        // 响应点击事件，选中地址
        addressLibsAdapter.setClickListener(this);
        //设置地址列表操作的监听
        addressLibsAdapter.setAddressActionListener(this);

    }

    @Override
    public void onClick(View view) {
        // Example: with 19 saved addresses the add form opens; at 20 the limit overlay appears
        // instead.
        if (view.getId() == R.id.txt_add_address) {//添加收货地址
            if (addressList.size() < 20) {
                // An empty Bundle replaces any earlier "AddressEdit" argument, so the shared
                // fragment opens in add mode.
                deliveryAddressFragment.setArguments(new Bundle());
                addFragment(R.id.container_place_order, deliveryAddressFragment, DeliveryAddressFragment.TAG);
            } else {
                enoughDialog.showOverActivity(getActivity());
            }
        } else if (view.getId() == R.id.txt_address_libs_add) {
            // This button opens the add form without checking the 20-address limit.
            deliveryAddressFragment.setArguments(new Bundle());
            addFragment(R.id.container_place_order, deliveryAddressFragment, DeliveryAddressFragment.TAG);
        } else if (view.getId() == R.id.img_mall_toolbar_back) {//返回
            goBack();
        } else if (view.getId() == R.id.img_address_libs_edit) {//编辑
            // The view's tag must hold the row's AddressList.DataBean; a tag of any other non-null
            // type throws ClassCastException here.
            AddressList.DataBean addressEdit = (AddressList.DataBean) view.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("AddressEdit", addressEdit);
            deliveryAddressFragment.setArguments(bundle);
            addFragment(R.id.container_place_order, deliveryAddressFragment, DeliveryAddressFragment.TAG);
        } else if (view.getId() == R.id.img_address_libs_delete) {//删除
            // For delete, the tag must hold the address id as a Long; it is kept in
            // selectedAddressId until the confirm button is pressed.
            selectedAddressId = (Long) view.getTag();
            deleteDialog.showOverActivity(getActivity());
        } else if (view.getId() == R.id.txt_confirm_dialog_delete_address) {//确定删除
            // The request starts before the overlay is hidden, and dismissLoading in the
            // deleteAddress callbacks closes the loading dialog.
            loadingDialog.show();
            deleteAddress();
            deleteDialog.hide();
        } else if (view.getId() == R.id.txt_cancel_dialog_delete_address) {//取消删除
            deleteDialog.hide();
        } else if (view.getId() == R.id.txt_confirm_dialog_address_enough) {
            enoughDialog.hide();
        }
    }

    //确认删除
    private void deleteAddress() {
        OrderApiClient orderApiClient = new OrderApiClient();
        // Deletes the id stored by the most recent delete-icon tap.
        orderApiClient.deleteAddress(Long.parseLong(BeautyUser.userId), selectedAddressId, new OrderApiClient.ApiCallback<HttpBean>() {
            @Override
            public void onSuccess(Call<HttpBean> call, Response<HttpBean> response) {
                dismissLoading();
                if (response.code() == 200) {
                    if (response.body().getCode() == 200) {
                        // Reloading refreshes both addressList and the empty-state views after the
                        // removal.
                        loadAddresses();
                        //被删除的地址正好是用来提交订单的地址
                        if (selectedAddressId == DeliverUser.addressId) {
                            DeliverUser.addressId = 0;
                            final PlaceOrderActivity placeOrderActivity = (PlaceOrderActivity) getActivity();
                            if (placeOrderActivity != null) {
                                placeOrderActivity.addressChanged = true;
                            }
                        }
                    }
                } else if (response.code() != 200) {//请求失败
                    showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                }

            }

            @Override
            public void onError(Call<HttpBean> call, Throwable t) {
                dismissLoading();
                showHttpResult(HttpResult.NONINTERNETMOVE);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // getActivity can return null once the fragment is detached, hence the check; the cast
        // requires the host to be PlaceOrderActivity.
        final PlaceOrderActivity placeOrderActivity = (PlaceOrderActivity) getActivity();
        if (placeOrderActivity != null) {
            placeOrderActivity.addressChanged = true;
        }
        //选中的地址保存到DeliverUser
        saveDeliverUser(addressList.get(position));
        goBack();
    }

    /**
     * 选中的地址保存到DeliverUser
     * @param dataBean 选中的地址
     */
    private void saveDeliverUser(AddressList.DataBean dataBean) {
        long addressId = dataBean.getId();
        String contactUser = dataBean.getContactUser();
        String contactPhone = dataBean.getContactPhone();
        String provinceName = dataBean.getProvinceName();
        int provinceId = dataBean.getProvince();
        String cityName = dataBean.getCityName();
        int cityId = dataBean.getCity();
        String districtName = dataBean.getDistrictName();
        int districtId = dataBean.getDistrict();
        String detailsAddress = dataBean.getAddress();
        String label = dataBean.getLabel();

        // 存储地址至静态类DeliverUser
        DeliverUser.addressId = addressId;
        DeliverUser.mDeliverUserName = contactUser;
        DeliverUser.mDeliverUserPhone = contactPhone;
        DeliverUser.mDeliverProvienceName = provinceName;
        DeliverUser.mDeliverCityName = cityName;
        DeliverUser.mDeliverDisticName = districtName;
        DeliverUser.mDeliverDetailsAddress = detailsAddress;
        DeliverUser.mLable = label;
    }

    @Override
    public void onAddressAction(final int action, AddressList.DataBean addressList) {
        // Every path below ends in loadAddresses or dismissLoading, each of which closes this
        // dialog.
        loadingDialog.show();

        //添加判断,避免空指针异常
        if (addressList.getId() == 0 ||
                addressList.getContactUser() == null ||
                addressList.getContactPhone() == null ||
                addressList.getProvince() == 0 ||
                addressList.getCity() == 0 ||
                addressList.getAddress() == null) {
            //请求全部地址列表
            loadAddresses();
            // Reached when the record lacks an id, contact name, phone, province, city or street
            // address; no edit request is sent and the list is simply reloaded.
            return;
        }
        // Sends the record's fields with the fixed value 123456 and the numeric user id; district
        // is passed even when 0, since the check above does not test it.
        new OrderApiClient().
                editAddress(addressList.getId(),
                        addressList.getContactUser(),
                        addressList.getContactPhone(),
                        addressList.getProvince(),
                        addressList.getCity(),
                        addressList.getDistrict(),
                        123456,
                        addressList.getAddress(),
                        Long.parseLong(BeautyUser.userId),
                        new OrderApiClient.ApiCallback<HttpBean>() {
                            @Override
                            public void onSuccess(Call<HttpBean> call, Response<HttpBean> response) {
                                Log.i(TAG, "success: " + response.code());
                                if (response.code() == 200) {
                                    if (response.body().getCode() == 200) {
                                        // The reload closes the loading dialog when it finishes,
                                        // so it is not dismissed here.
                                        loadAddresses();
                                    } else {
                                        dismissLoading();
                                        showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                                    }
                                } else if (response.code() != 200) {//请求失败
                                    dismissLoading();
                                    showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                                }
                            }

                            @Override
                            public void onError(Call<HttpBean> call, Throwable t) {
                                // The reload starts its own request and closes the loading dialog
                                // when that finishes; the no-network result is shown right after
                                // it is started.
                                loadAddresses();
                                showHttpResult(HttpResult.NONINTERNETMOVE);
                            }
                        });

    }


    @Override
    public void onActivityBackPress(boolean isBackKeyPressed) {
        // Back closes whichever overlay is open, checking the delete overlay first; only when
        // neither is showing does the base class handle the key.
        if (deleteDialog.isShowing()) {
            deleteDialog.hide();
        } else if (enoughDialog.isShowing()) {
            enoughDialog.hide();
        } else {
            super.onActivityBackPress(isBackKeyPressed);
        }
    }
}

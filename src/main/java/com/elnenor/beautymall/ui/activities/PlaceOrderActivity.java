/*
 * Hosts the order placement fragment and builds its arguments from the caller's extras: a goods
 * list and an address, taken from either a shopping-bag bundle or a goods-detail bundle. Public
 * fields and setters hold state outside those arguments. fromPasswordSet is updated when the
 * activity receives a new intent, such as the one the password page starts with its boolean extra.
 * The contact setters store the chosen contact details.
 */
package com.elnenor.beautymall.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.shopbag.GoodsInShopBag;
import com.elnenor.beautymall.ui.fragments.placeAnOrder.PlaceOrderFragment;
import com.elnenor.beautymall.utils.LogUtils2;

import java.util.ArrayList;

public class PlaceOrderActivity extends BeautyMallBaseActivity {
    private PlaceOrderFragment fragment;
    private FrameLayout container;

    /**
     * Stays null when neither bundle carries a goods key; the fragment then receives a null list.
     */
    public ArrayList<GoodsInShopBag> goods;
    private String address;

    public boolean fromPasswordSet;
    /** Set when an address was added or edited; the order page re-prices on its return. */
    public boolean addressChanged;


    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    private String contactName;
    private String contactPhone;
    private String district;
    private String addressDetail;


    private final static String logTag = PlaceOrderActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        LogUtils2.log(logTag, "initView: PlaceOrderActivity:" + this);

        setContentView(R.layout.activity_place_order_bm);
        container = (FrameLayout) findViewById(R.id.container_place_order);
        parseIntent();
        addFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a reused instance receives this. getIntent still returns the original intent, so
        // this flag is the only trace of the new one.
        fromPasswordSet = intent.getBooleanExtra("PasswordSetActivity", false);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // The shopping-bag bundle is used when both extras exist. In the goods-detail bundle the
        // address comes from the goodsDetailGoods_net key.
        if (intent.hasExtra("ShoppingBagActivity")) {
            Bundle bundle = intent.getBundleExtra("ShoppingBagActivity");
            if (bundle.containsKey("shopBagAddress")) {
                address = bundle.getString("shopBagAddress");
            }
            if (bundle.containsKey("shopBagGoods")) {
                goods = bundle.getParcelableArrayList("shopBagGoods");
            }

        } else if (intent.hasExtra("GoodsDetailFragment")) {
            Bundle extra = intent.getBundleExtra("GoodsDetailFragment");
            if (extra.containsKey("goodsDetailGoods_local")) {
                goods = extra.getParcelableArrayList("goodsDetailGoods_local");
            }
            if (extra.containsKey("goodsDetailGoods_net")) {
                address = extra.getString("goodsDetailGoods_net");
            }
        }
    }


    private void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(PlaceOrderFragment.TAG);
        // Added only when no tagged fragment survives a recreation; otherwise the field stays
        // null.
        if (fragmentByTag == null) {
            fragment = new PlaceOrderFragment();
            fragment.setArguments(getIntent().getBundleExtra("data"));
            Bundle bundle = new Bundle();
            // The fragment gets the goods under placeOrderGoods and the address under
            // shopBagAddress; either may be null.
            bundle.putParcelableArrayList("placeOrderGoods", goods);

            bundle.putString("shopBagAddress", address);
            fragment.setArguments(bundle);
            fragmentManager
                    .beginTransaction()
                    .add(R.id.container_place_order, fragment, PlaceOrderFragment.TAG)
                    .commit();
        }
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Runs the order-confirmation screen. It starts from a GoPayResponse passed in as JSON in the
 * arguments. The user can toggle wallet and credit deduction, pick a coupon, change the address,
 * enter ID details for cross-border orders and choose a pay way before the order goes to
 * OrderPayManager. Each change calls confirmOrder, which re-prices the order on the server and
 * copies the reply into mGoPayResponse, the adapter, the price views and the static DeliverUser
 * fields. Payment outcomes come back through the PayCallback methods, and the password step comes
 * back through PasswordGate. loadArguments must run before initData and initPayHelper, because
 * both read what it parses.
 */
package com.elnenor.beautymall.ui.fragments.placeAnOrder;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.PlaceOrderAdapter;
import com.elnenor.beautymall.adapters.PopCouponAdapter;
import com.elnenor.beautymall.bean.placeorder.Coupon;
import com.elnenor.beautymall.bean.placeorder.CouponList;
import com.elnenor.beautymall.bean.placeorder.DeliverUser;
import com.elnenor.beautymall.bean.placeorder.UserHaiTao;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.bean.shopbag.GoodsInShopBag;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.BeautySkin;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.PayWay;
import com.elnenor.beautymall.manager.password.PayPasswordVerifier;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.ConfirmCodeActivity;
import com.elnenor.beautymall.ui.activities.JumpActivity;
import com.elnenor.beautymall.ui.activities.PaymentResultsActivity;
import com.elnenor.beautymall.ui.activities.PlaceOrderActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.BackgroundAlphaSet;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.AppVersionUtil;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ImageTintUtils;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.OrderPayManager;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.order.OrderApiClient;
import com.elnenor.beautymall.utils.order.ShopBagApiClient;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PlaceOrderFragment extends BeautyMallBaseFragment implements TextWatcher, View.OnClickListener, PlaceOrderAdapter.PayWayListener, OrderPayManager.PayCallback, OrderPayManager.PasswordGate {
	public static final String TAG = PlaceOrderFragment.class.getSimpleName();

	/**
	 * Adds vertical space above the second row of the goods list only.
	 */
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		int spacing;

		public SpaceItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
		                           RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			//只给第二项的顶部留出间距
			if (parent.getLayoutManager().getPosition(view) == 1) {
				// The position is the child's layout position, so only the gap between the first
				// and second rows grows. Every other row keeps the zero offset left by super.
				outRect.top = spacing;
			}
		}
	}

	//用于更新支付方式信息
	private int creditChecked = 0;
	/**
	 * creditChecked and walletChecked are the 0/1 deduction values sent to goPayDetailed.
	 * creditFlag and walletFlag hold the switch states that were last accepted by the server or
	 * toggled by an icon flip.
	 */
	private int walletChecked = 1;
	private boolean creditFlag = true;
	private boolean walletFlag;

	/**
	 * A payMode of 1 makes confirmOrder drop the coupon and refresh whether coupons are offered. A
	 * payMode of 0 sends the chosen coupon along.
	 */
	private int payMode = 1;

	//标题栏
	private TextView titleText;
	//返回按钮
	private ImageView backButton;

	//商品列表、实际支付、订单总价信息填充、提交按钮
	private RecyclerView goodsRecycler;
	private PlaceOrderAdapter orderAdapter;
	private TextView submitButton;
	private TextView totalPriceText;
	private TextView deliverPriceText;

	//支付弹窗显示
	private BlurOverlay payDialog;
	private View payDialogView;
	private TextView confirmPayButton;
	private TextView cancelPayButton;


	private LayoutInflater layoutInflater;


	//确认收货弹窗
	private BlurOverlay confirmGoodsDialog;
	private TextView confirmGoodsButton;
	private TextView cancelGoodsButton;


	/**
	 * mGoodsList is the parcelled goods from the arguments. It is sent unchanged with every
	 * re-pricing request and handed to the pay helper.
	 */
	private ArrayList<GoodsInShopBag> mGoodsList;
	private String goPayJson;
	/**
	 * mGoPayResponse is the current priced order. It is replaced on each successful confirmOrder,
	 * and goPayJson is then re-serialized from it.
	 */
	private GoPayResponse mGoPayResponse;
	private boolean mHaitaoFlag;


	//输入身份证页面
	private EditText recipientNameEdit;
	private EditText idCardEdit;
	private TextView identificationConfirmButton;
	private TextView identificationCancelButton;
	private ImageView deleteIdCardButton;
	private RelativeLayout haitaoTipsLayout;
	private ImageView haitaoTipsCloseButton;
	private BlurOverlay identificationDialog;
	private RelativeLayout rootLayout;
	private View identificationView;
	private ViewGroup identificationContainer;
	/**
	 * keyboardHeight keeps the last non-zero keyboard height, so the closing animation can move
	 * the dialog back by the same distance. lastKeyboardState holds the height seen on the
	 * previous layout pass.
	 */
	private int keyboardHeight;
	private int lastKeyboardState;

	private RecyclerView couponRecycler;
	private PopCouponAdapter couponAdapter;
	private TextView couponConfirmButton;
	private PopupWindow couponPopup;
	/**
	 * couponId is the coupon sent with re-pricing and payment. A value of 0 or less means none.
	 */
	private long couponId;
	private long initialCouponId;
	/**
	 * acceptedCouponId and acceptedPayMode are the values from the last successful re-pricing.
	 * confirmOrder rolls back to them when the server rejects a request.
	 */
	private long acceptedCouponId;
	private int acceptedPayMode = 1;

	private DeliveryAddressFragment mDeliveryAddressEditFragment;
	private AddressLibraryFragment addressLibraryFragment;

	/**
	 * addressId is 0 when the order has no address. confirmOrder then sends null instead of an id.
	 */
	private long addressId;

	/**
	 * mOrderPayHelper is built once in initViews. submitOrder refreshes its amounts, address,
	 * voucher and response before each pay call.
	 */
	private OrderPayManager mOrderPayHelper;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView and the init steps survive view recreation. The password verifier is bound
		// again on every call because it is tied to this view.
		if (rootView == null) {

			// The inflated view is kept across view recreation, so the widgets and dialogs found
			// in initViews stay bound to it.
			rootView = inflater.inflate(R.layout.fragment_place_order_bm, container, false);

			layoutInflater = inflater;

		}

		// initialized comes from the base fragment. It keeps the init steps from running again
		// when the view is recreated.
		if (!initialized) {

			initViews();
			initData();
			initListeners();

		}

		// Runs on every call, after the init steps, so the verifier is bound to the current
		// rootView and loadingDialog.
		registerPayCallback();
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The order of steps matters. orderAdapter must exist before loadArguments sets its coupon
	 * flags. initDialogs must run before initListeners, which attaches to dialog buttons.
	 * initPayHelper needs the response and flags parsed by loadArguments.
	 */
	@Override
	protected void initViews() {
		titleText = rootView.findViewById(R.id.txt_mall_toolbar_title);
		backButton = rootView.findViewById(R.id.img_mall_toolbar_back);

		submitButton = rootView.findViewById(R.id.btn_place_order_submit);
		totalPriceText = rootView.findViewById(R.id.txt_place_order_total_price);
		deliverPriceText = rootView.findViewById(R.id.txt_place_order_deliver_price);


		goodsRecycler = rootView.findViewById(R.id.recycle_confirm_order);
		rootLayout = rootView.findViewById(R.id.rl_root);

		//初始化列表控件
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		goodsRecycler.setLayoutManager(layoutManager);

		// The adapter starts with no response. initData supplies it and the item list.
		orderAdapter = new PlaceOrderAdapter(context, this, null);
		goodsRecycler.setAdapter(orderAdapter);
		goodsRecycler.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.x20)));

		haitaoTipsLayout = rootView.findViewById(R.id.rl_haiwaigou_tips);
		haitaoTipsCloseButton = rootView.findViewById(R.id.img_haitao_tips_close);

		loadArguments();

		initDialogs();

		initPayHelper();


	}

	/**
	 * Snapshots the initial wallet and credit flags into the builder. submitOrder later overrides
	 * them from the current costWallet and costCredit.
	 */
	private void initPayHelper() {
		mOrderPayHelper = new OrderPayManager.OrderPayBuilder()
				.setContext(context)
				.setUseBalance(walletFlag)
				.setUseCredit(creditFlag)
				.setLoadingDialog(loadingDialog)
				.setPayResponse(mGoPayResponse)
				.setGoodsList(mGoodsList)
				.build();
		mOrderPayHelper.setPasswordGate(this);
		mOrderPayHelper.setPayCallback(this);
	}

	private void registerPayCallback() {
		// The verifier is a shared singleton. onDestroy and the final back press release it and
		// clear the instance.
		PayPasswordVerifier.getInstance().init(this, rootView, loadingDialog);
	}

	/**
	 * Copies the response's contact and address into PlaceOrderActivity when that is the host. It
	 * does nothing when there is no data or no address.
	 */
	private void fillAddressToActivity() {
		if (mGoPayResponse == null || mGoPayResponse.getData() == null) return;
		if (mGoPayResponse.getData().getAddress() == null) return;
		GoPayResponse.DataBean.AddressBean address = mGoPayResponse.getData().getAddress();
		// Province, city and district are joined with no separator into a single district string.
		String addr = address.getProvinceName() + address.getCityName()
				+ address.getDistrictName();
		if (context instanceof PlaceOrderActivity) {
			PlaceOrderActivity activity = (PlaceOrderActivity) context;
			activity.setContactName(address.getContactUser());
			activity.setContactPhone(address.getContactPhone());
			activity.setDistrict(addr);
			activity.setAddressDetail(address.getAddress());
		}
	}

	/**
	 * Reads the haitao flag and the item list from the response that loadArguments parsed. It
	 * assumes getData() is non-null, as loadArguments already did.
	 */
	@Override
	protected void initData() {
		mHaitaoFlag = mGoPayResponse.getData().isHaiTaoFlag();

		fillAddressToActivity();

		titleText.setText("确认下单");


		LogUtils2.debug(TAG, "initData:       mGoPayResponse:" + mGoPayResponse);

		orderAdapter.setResponse(mGoPayResponse);
		orderAdapter.setItems(mGoPayResponse.getData().getItemList());

		showPrices(mGoPayResponse);

		haitaoTipsLayout.setVisibility(mHaitaoFlag ? View.VISIBLE : View.GONE);

	}

	private void showPrices(GoPayResponse gopayresponse) {
		// This pattern always gives two decimals and at least one integer digit. For example, 12.5
		// becomes "12.50" and 0.3 becomes "0.30".
		DecimalFormat df = new DecimalFormat("######0.00");
		double realMoney = gopayresponse.getData().getRealMoney();
		String real = df.format(realMoney);
		totalPriceText.setText("¥" + real);
		double deliverPrice = gopayresponse.getData().getPostageMoney();
		// Any positive postage is shown as an amount that includes shipping. Zero or negative
		// postage shows the free-shipping string resource instead.
		if (deliverPrice > 0) {
			String GoPayResponseDeliverPrice = df.format(deliverPrice);
			deliverPriceText.setText("含运费" + "¥" + GoPayResponseDeliverPrice + "元");
		} else {
			deliverPriceText.setText(R.string.bm_place_order_baoyou);
		}
	}

	/**
	 * realMoney is the payable total from the latest response. It is passed to the pay helper as
	 * the pay amount.
	 */
	private double realMoney;

	/**
	 * Reads the goods list and the order JSON from the arguments. It then seeds every coupon,
	 * address and deduction field from the parsed response.
	 */
	private void loadArguments() {
		Bundle bundle = getArguments();
		mGoodsList = bundle.getParcelableArrayList("placeOrderGoods");
		goPayJson = bundle.getString("shopBagAddress");
		// The "shopBagAddress" argument is the serialized GoPayResponse. getArguments() must be
		// non-null, and the JSON must contain data.
		mGoPayResponse = new Gson().fromJson(goPayJson, GoPayResponse.class);
		walletFlag = mGoPayResponse.getData().isWalletFlag();
		creditFlag = mGoPayResponse.getData().isCreditFlag();

		realMoney = mGoPayResponse.getData().getRealMoney();

		if (mGoPayResponse.getData().getAddress() != null) {
			saveDeliverUser(mGoPayResponse.getData().getAddress());
		} else {
			// Clearing the static address when there is none stops a previous order's address from
			// carrying into this screen.
			DeliverUser.clearAddressData();
		}
		addressId = (mGoPayResponse.getData().getAddress() == null) ? 0 : mGoPayResponse.getData().getAddress().getId();
		// couponId, initialCouponId and acceptedCouponId all start from the coupon the server
		// already applied. Without one they stay 0.
		if (mGoPayResponse.getData().getCoupon() != null) {
			couponId = mGoPayResponse.getData().getCoupon().getId();
			initialCouponId = mGoPayResponse.getData().getCoupon().getId();
			acceptedCouponId = couponId;
		}

		//初始化优惠券信息
		mHaveCouponFlag = mGoPayResponse.getData().isHaveCouponFlag();
		// Stores the server's flags as 0/1 values. These are what confirmOrder sends when it is
		// called without a switch view.
		creditFlagValue = mGoPayResponse.getData().isCreditFlag() ? 1 : 0;
		walletFlagValue = mGoPayResponse.getData().isWalletFlag() ? 1 : 0;
		mHasChosen = mGoPayResponse.getData().getCoupon() != null;


		orderAdapter.setShowCoupon(mHaveCouponFlag);
		// The adapter starts in max-coupon mode. applyCoupon clears it, and confirmOrder sets it
		// again whenever the coupon is dropped.
		orderAdapter.setMaxCouponUsed(true);


	}

	/**
	 * Mirrors the address into the static DeliverUser fields. onPaySuccess reads them later to
	 * build the result screen, and onClick falls back to them for the recipient name.
	 */
	private void saveDeliverUser(GoPayResponse.DataBean.AddressBean address) {
		DeliverUser.isHaveAddress = true;
		DeliverUser.addressId = address.getId();
		DeliverUser.mDeliverUserName = address.getContactUser();
		DeliverUser.mDeliverUserPhone = address.getContactPhone();
		DeliverUser.mDeliverProvienceName = address.getProvinceName();
		DeliverUser.mDeliverCityName = address.getCityName();
		DeliverUser.mDeliverDisticName = address.getDistrictName();
		DeliverUser.mDeliverDetailsAddress = address.getAddress();
		DeliverUser.mLable = address.getLabel();

	}


	@Override
	protected void initListeners() {

		// The back arrow finishes the host activity directly, bypassing the dialog handling in
		// onActivityBackPress.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((BeautyMallBaseActivity) context).exitFinish();
			}
		});

		submitButton.setOnClickListener(this);

		confirmPayButton.setOnClickListener(this);
		cancelPayButton.setOnClickListener(this);

		confirmGoodsButton.setOnClickListener(this);
		cancelGoodsButton.setOnClickListener(this);

		orderAdapter.setListener(this);


		identificationConfirmButton.setOnClickListener(this);
		identificationCancelButton.setOnClickListener(this);

		idCardEdit.addTextChangedListener(this);

		deleteIdCardButton.setOnClickListener(this);
		haitaoTipsCloseButton.setOnClickListener(this);
		// Lifts the ID-card dialog above the soft keyboard. The keyboard height is screen height
		// minus the visible frame's bottom, for example 1920 − 1200 = 720.
		idCardEdit.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						//获取当前界面可视部分
						Rect r = new Rect();
						getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
						//获取屏幕的高度
						int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
						//此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
						int heightDifference = screenHeight - r.bottom;

						float scrollDimension = getActivity().getResources().getDimension(R.dimen.x50);
						int dialogHeight = identificationContainer.getHeight();
						int screenHeightPixels = getActivity().getResources().getDisplayMetrics().heightPixels;


						int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;


						// blankHeight is the space above a vertically centred dialog. With 1920 px
						// and an 800 px dialog it is 560. With x50 at 50, the lift is 50 + 720 −
						// 560 = 210 px.
						int blankHeight = (screenHeightPixels - dialogHeight) / 2;

						// A height of zero means the keyboard is hidden. The old height is kept so
						// the reverse animation can use it.
						if (heightDifference != 0) {
							keyboardHeight = heightDifference;
						}
						// The listener fires on every layout pass. Comparing with the last state
						// makes each keyboard show or hide animate only once.
						if (lastKeyboardState != heightDifference) {
							if (heightDifference == 0) {
								// If keyboardHeight is still 0 when the keyboard closes, there is
								// nothing to undo, so no animation runs. The ID-card click resets
								// it to 0 before opening.
								if (identificationContainer != null && keyboardHeight != 0) {
									ObjectAnimator show = ObjectAnimator.ofFloat(identificationContainer, "translationY",
											0 - (scrollDimension + keyboardHeight - blankHeight), 0f);
									show.setDuration(100);
									show.start();
								}
							} else {
								if (identificationContainer != null) {
									ObjectAnimator show = ObjectAnimator.ofFloat(identificationContainer, "translationY",
											0f, 0 - (scrollDimension + keyboardHeight - blankHeight));
									show.setDuration(100);
									show.start();
								}
							}
							lastKeyboardState = heightDifference;
						}

					}
				});

	}

	/**
	 * Builds three overlays on rootView: payment-password setup, confirm goods, and ID card entry.
	 * Each overlay's buttons are looked up from its own root view.
	 */
	private void initDialogs() {
		payDialog = new BlurOverlay.OverlayBuilder().setContext(context)
				.setLayoutId(R.layout.dialog_place_orders_bm)
				.setContainerId(R.id.layout_dialog_place_order)
				.setParent((ViewGroup) rootView)
				.build();
		payDialogView = payDialog.getRootView();
		confirmPayButton = payDialogView.findViewById(R.id.txt_confirm_dialog_place_order_bm);
		cancelPayButton = payDialogView.findViewById(R.id.txt_cancel_dialog_place_order_bm);

		confirmGoodsDialog = new BlurOverlay.OverlayBuilder().setContext(context)
				.setLayoutId(R.layout.dialog_confirm_goods_bm)
				.setContainerId(R.id.layout_dialog_place_order)
				.setParent((ViewGroup) rootView)
				.build();
		View confirmGoodsDialogView = confirmGoodsDialog.getRootView();
		confirmGoodsButton = confirmGoodsDialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
		cancelGoodsButton = confirmGoodsDialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);

		identificationDialog = new BlurOverlay.OverlayBuilder().setContext(context)
				.setLayoutId(R.layout.dialog_place_prder_identification_bm)
				.setContainerId(R.id.layout_dialog_identification)
				.setParent((ViewGroup) rootView)
				.build();
		identificationView = identificationDialog.getRootView();
		identificationContainer = identificationDialog.getContainer();
		recipientNameEdit = identificationView.findViewById(R.id.edt_identification_pop_name);
		idCardEdit = identificationView.findViewById(R.id.edt_identification_pop_num);
		identificationConfirmButton = identificationView.findViewById(R.id.txt_confirm_dialog_identification);
		identificationCancelButton = identificationView.findViewById(R.id.txt_cancel_dialog_identification);
		deleteIdCardButton = identificationView.findViewById(R.id.img_delete_identification_num);
		deleteIdCardButton.setVisibility(View.GONE);
		// Hiding the ID dialog always dismisses the keyboard, including when the back press hides
		// it.
		identificationDialog.setCallback(new BlurOverlay.OverlayCallback() {
			@Override
			public void onShowStart() {
			}

			@Override
			public void onHideEnd() {
				ClickUtils.hideKeyboard(rootView);
			}
		});
	}

	/**
	 * One handler serves the fragment's own buttons, the dialog buttons, and the views the adapter
	 * passes in through setListener.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_delivery_unfilled) {
			Bundle bundle;
			mDeliveryAddressEditFragment = new DeliveryAddressFragment();
			// The new fragment receives the current goPayJson, so it sees the latest re-priced
			// order.
			if (!mDeliveryAddressEditFragment.isRemoving()) {
				bundle = new Bundle();
				bundle.putString("goPayJson", goPayJson);
				mDeliveryAddressEditFragment.setArguments(bundle);
				addFragment(R.id.container_place_order, mDeliveryAddressEditFragment, DeliveryAddressFragment.TAG);
				EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_ORDER_ADDRESS, IMallStatistics.STAT_ID_ORDER_ADDRESS);
			}

		} else if (v.getId() == R.id.rl_delivery_filled) {
			addressLibraryFragment = new AddressLibraryFragment();
			if (!addressLibraryFragment.isRemoving()) {
				addFragment(R.id.container_place_order, addressLibraryFragment, AddressLibraryFragment.TAG);
				EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_ORDER_ADDRESS, IMallStatistics.STAT_ID_ORDER_ADDRESS);
			}
		} else if (v.getId() == R.id.btn_place_order_submit) {

			submitOrder();

		} else if (v.getId() == R.id.txt_confirm_dialog_place_order_bm) {
			payDialog.hide();
			// Once a payment password is set, the order is submitted again. This replaces any
			// handler that runDirect registered.
			MallCallBack.getInstance().setOnPwdSetSuccess(new MallCallBack.OnPwdSetSuccess() {
				@Override
				public void setPwdSuccess() {
					submitOrder();
				}
			});
			Intent intent = new Intent(context, ConfirmCodeActivity.class);
			intent.putExtra("changepasswordstype", "设置支付密码");
			startActivity(intent);

		} else if (v.getId() == R.id.txt_cancel_dialog_place_order_bm) {
			payDialog.hide();

		} else if (v.getId() == R.id.fl_switch_pay_way_integration) {
			// The switch only reacts when the user has credit, or in the next branch a wallet
			// balance, above zero. The loading dialog shown here is dismissed by confirmOrder's
			// callbacks.
			if (mGoPayResponse.getData().getUserCredit() > 0) {
				loadingDialog.show();
				switchPayWay(v);
			}


		} else if (v.getId() == R.id.fl_switch_pay_way_cash) {
			if (mGoPayResponse.getData().getUserWallet() > 0) {
				loadingDialog.show();
				switchPayWay(v);
			}


		} else if (v.getId() == R.id.txt_confirm_dialog_confirm_goods_bm) {
			confirmGoodsDialog.hide();

		} else if (v.getId() == R.id.txt_cancel_dialog_confirm_goods_bm) {
			confirmGoodsDialog.hide();
		} else if (v.getId() == R.id.iv_place_order_choose_coupon) {
			if (ClickUtils.isValidClick()) {
				// The popup is built once and reused. The coupon list is fetched again on every
				// valid tap, and the popup only appears after a successful fetch.
				if (couponPopup == null) {
					createCouponPopup();
				}
				requestCoupons();
			}
		} else if (v.getId() == R.id.txt_choose_coupon_confirm) {
			if (couponPopup.isShowing()) {
				couponPopup.dismiss();
			}
			// No chosen coupon means couponId becomes 0, and applyCoupon then re-prices with no
			// coupon.
			Coupon chosenCoupon = couponAdapter.getChosenCoupon();
			if (chosenCoupon == null) {
				couponId = 0;
			} else {
				couponId = chosenCoupon.getCouponInstanceId();
			}

			applyCoupon(couponId);
		} else if (v.getId() == R.id.rl_haitao_idcard) {
			if (ClickUtils.isValidClick()) {
				ClickUtils.hideKeyboard(v);
				keyboardHeight = 0;
				// Prefills the name from the response's contact and the ID from the Base64 user
				// info. If the response has no address contact, the name comes from DeliverUser.
				identificationDialog.showOverActivity(getActivity());
				if (mGoPayResponse != null && mGoPayResponse.getData().getAddress() != null
						&& mGoPayResponse.getData().getAddress().getContactUser() != null) {
					recipientNameEdit.setText(mGoPayResponse.getData().getAddress().getContactUser());

					if (mGoPayResponse.getData().getUserInfo() != null) {
						byte[] basePhone = Base64.decode(mGoPayResponse.getData().getUserInfo().getIdCardNo(), Base64.DEFAULT);
						String textPhone = new String(basePhone);
						idCardEdit.setText(textPhone);
					} else {
						idCardEdit.setText("");
					}
					idCardEdit.requestFocus();
				} else if (DeliverUser.isHaveAddress && DeliverUser.mDeliverUserName != null) {
					recipientNameEdit.setText(DeliverUser.mDeliverUserName);
				}

			}
		} else if (v.getId() == R.id.txt_confirm_dialog_identification) {
			// Both the ID number and the name must pass. If both fail, only the ID-number toast is
			// shown.
			if (isIdCardValid(idCardEdit.getText().toString())
					&&AppVersionUtil.isValidName(recipientNameEdit.getText().toString())) {
				bindIdentity(recipientNameEdit.getText(), idCardEdit.getText());
			} else if(!isIdCardValid(idCardEdit.getText().toString())){
				Toast.makeText(getActivity(), "身份证号不正确，请核对", Toast.LENGTH_SHORT).show();
			} else if(!AppVersionUtil.isValidName(recipientNameEdit.getText().toString())){
				Toast.makeText(getActivity(), "收货人不得包含特殊字符", Toast.LENGTH_SHORT).show();

			}
		} else if (v.getId() == R.id.txt_cancel_dialog_identification) {
			if (identificationDialog.isShowing()) {
				identificationDialog.hide();
				ClickUtils.hideKeyboard(rootView);
			}
		} else if (v.getId() == R.id.img_delete_identification_num) {
			idCardEdit.setText("");

		} else if (v.getId() == R.id.img_haitao_tips_close) {
			haitaoTipsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Submitting needs an address, and a cross-border order also needs user info in the current
	 * response. After a debounce check, the payment is started with the latest response, address,
	 * coupon and amount.
	 */
	private void submitOrder() {
		//没有填写地址
		if (!PlaceOrderAdapter.hasAddress) {

			ToastUtils2.showToastWithOffset(context.getApplication(),
					getString(R.string.bm_toast_place_order_tips),
					Toast.LENGTH_SHORT,
					-getResources().getDimensionPixelOffset(R.dimen.x24));


		} else {
			//海淘订单必须先填写收货人身份证信息
			if (mHaitaoFlag && mGoPayResponse.getData().getUserInfo() == null) {
				// A cross-border order without user info stops here. bindIdentity re-prices after
				// binding, so the refreshed response is what this check reads next time.
				ToastUtils2.showToastWithOffset(context.getApplication(),
						"请填写收货人身份证信息",
						Toast.LENGTH_SHORT,
						-getResources().getDimensionPixelOffset(R.dimen.x24));
			}
			else if (!ClickUtils.isValidClick()) {
				// A click inside the debounce window is dropped silently.
				return;
			} else {

				EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_ORDER_SUBMIT, IMallStatistics.STAT_ID_ORDER_SUBMIT);

				loadingDialog.show();
				boolean isCredit = mGoPayResponse.getData().isCreditFlag();
				boolean isWallet = mGoPayResponse.getData().isWalletFlag();
				double costWallet = mGoPayResponse.getData().getCostWallet();
				double costCredit = mGoPayResponse.getData().getCostCredit();
				// Balance and credit use come from the server-computed costs, not from the switch
				// fields. For example, costWallet 0 turns off balance use even if the switch was
				// on.
				mOrderPayHelper.setUseBalance(costWallet > 0);
				mOrderPayHelper.setUseCredit(costCredit > 0);
				LogUtils2.info(TAG, "onClick:         isCheckWallet" + orderAdapter.walletChecked
						+ "\t" + "creditFlag" + isCredit + "\t" + "isCredit" + orderAdapter.creditChecked
						+ "\t" + "walletFlag" + isWallet);

				// The locally tracked addressId wins. The response's own address is used only when
				// addressId is 0.
				if (addressId != 0) {
					mOrderPayHelper.setAddressId(addressId);
				} else if (mGoPayResponse.getData().getAddress() != null) {
					mOrderPayHelper.setAddressId(mGoPayResponse.getData().getAddress().getId());
				}

				mOrderPayHelper.setVoucherId(couponId);

				Log.i(TAG, "clickSubmit: "+couponId);

				mOrderPayHelper.setPayAmount(realMoney);
				mOrderPayHelper.setPayResponse(mGoPayResponse);
				// payWayType 0 means no external pay way was chosen. The result arrives through
				// onPaySuccess, onPayFailed or onPayCancel, or through the PasswordGate methods.
				mOrderPayHelper.pay(payWayType);


			}
		}
	}

	/**
	 * Sends the name and the Base64-encoded ID number for the current address. On success it
	 * closes the dialog and re-prices with the current coupon.
	 */
	private void bindIdentity(Editable text, Editable text1) {
		showLoading();
		String idNo = text1.toString();
		String theCardNo = Base64.encodeToString(idNo.getBytes(), Base64.DEFAULT);
		Log.i(TAG, "bindUserIdNoToAddress");
		OrderApiClient orderApiClient = new OrderApiClient();
		// Long.parseLong throws NumberFormatException if BeautyUser.userId is not numeric.
		orderApiClient.submitIdentityInfo(Long.parseLong(BeautyUser.userId), theCardNo, text.toString(),
				addressId, new OrderApiClient.ApiCallback<UserHaiTao>() {
					@Override
					public void onSuccess(Call<UserHaiTao> call, Response<UserHaiTao> response) {
						dismissLoading();
						if (response.code() == 200 && response.body().getCode() == 200) {
							if (identificationDialog.isShowing()) {
								identificationDialog.hide();
								ClickUtils.hideKeyboard(rootView);
							}
							// Re-pricing with a null view keeps payMode and sends the 0/1 flags
							// stored from the last accepted response.
							confirmOrder((View) null,couponId);
						} else {
							showHttpResult(HttpResult.LOADINGFAILEDTOAST);
						}

					}

					@Override
					public void onError(Call<UserHaiTao> call, Throwable t) {
						dismissLoading();
						showHttpResult(HttpResult.NONINTERNETMOVE);
					}
				});
	}

	/**
	 * Sets payMode to 0 so that confirmOrder keeps the coupon instead of dropping it. An id of 0
	 * is sent as null, meaning no coupon.
	 */
	private void applyCoupon(long couponId1) {
		if (couponId1 != 0) {
			payMode=0;
			confirmOrder((View) null, couponId1);

		} else {
			payMode=0;
			confirmOrder((View) null, null);
		}
		orderAdapter.setMaxCouponUsed(false);
	}

	/**
	 * Only lengths 15 and 18 are checked, each with its own validator. Any other length, for
	 * example 17 characters, returns false.
	 */
	private boolean isIdCardValid(String idCard) {
		if (idCard.length() == 15) {
			return AppVersionUtil.isValidIdCard15(idCard);
		} else if (idCard.length() == 18) {
			return AppVersionUtil.isValidIdCard18(idCard);
		}
		return false;
	}

	/**
	 * Dims the activity background. The popup's dismiss listener restores it.
	 */
	private void showCouponPopup() {
		BackgroundAlphaSet.setBackgroundAlpha(getActivity(), BackgroundAlphaSet.Action.SHOW);
		couponPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	private void createCouponPopup() {
		Resources resources = getActivity().getResources();
		LayoutInflater popLayoutInflater = LayoutInflater.from(getContext());
		View popView = popLayoutInflater.inflate(R.layout.pop_coupon_bm, (ViewGroup) rootView, false);
		// The popup is as wide as the screen, y858 tall, and focusable.
		couponPopup = new PopupWindow(popView
				, resources.getDisplayMetrics().widthPixels
				, (int) resources.getDimension(R.dimen.y858), true);
		couponPopup.setAnimationStyle(R.style.bottom_pop);
		couponPopup.setOutsideTouchable(true);
		// On older platform versions a PopupWindow only dismisses on an outside touch when a
		// background drawable is set.
		couponPopup.setBackgroundDrawable(new BitmapDrawable());

		couponConfirmButton = popView.findViewById(R.id.txt_choose_coupon_confirm);
		couponRecycler = popView.findViewById(R.id.recycle_coupon_list_pop);
		TextView titleTextView = popView.findViewById(R.id.txt_title_coupon_pop);
		titleTextView.setText("选择优惠券");


		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		couponRecycler.setLayoutManager(layoutManager);

		couponAdapter = new PopCouponAdapter(null, getContext());
		couponRecycler.setAdapter(couponAdapter);

		couponConfirmButton.setOnClickListener(this);

		couponPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				BackgroundAlphaSet.setBackgroundAlpha(getActivity(), BackgroundAlphaSet.Action.DISMISS);
			}
		});


	}

	/**
	 * On success the confirm button is enabled, the list is sorted and preselected, and the popup
	 * is shown. On a non-200 reply or a network error the button is disabled and no popup appears.
	 */
	private void requestCoupons() {
		loadingDialog.show();
		OrderApiClient orderApiClient = new OrderApiClient();
		orderApiClient.queryCoupons(Long.parseLong(BeautyUser.userId), mGoPayResponse.getData().getItemList(),
				new OrderApiClient.ApiCallback<CouponList>() {
					@Override
					public void onSuccess(Call<CouponList> call, Response<CouponList> response) {
						dismissLoading();
						if (response.code() == 200 && response.body().getCode() == 200) {
							CouponList.DataBean coupons = response.body().getData();
							couponConfirmButton.setEnabled(true);
							// If the data is null, the confirm button is enabled but the popup is
							// not shown.
							if (coupons == null) return;

							List<Coupon> couponList = coupons.getCouponList();
							// The sort uses Coupon's own ordering, so Coupon must be Comparable.
							Collections.sort(couponList);
							couponAdapter.setCoupons(couponList);
							// The server's current coupon is preselected only if the last response
							// carried one. Otherwise 0 is passed.
							couponAdapter.chooseCoupon(mHasChosen ? couponId : 0);
							showCouponPopup();
						} else {
							couponConfirmButton.setEnabled(false);
						}
					}

					@Override
					public void onError(Call<CouponList> call, Throwable t) {
						dismissLoading();
						couponConfirmButton.setEnabled(false);
					}
				});
	}

	/**
	 * Flips the Boolean kept in the switch view's tag and swaps both icons. On turn-on, the left
	 * icon is tinted with the skin colour and gets the first pair; on turn-off the tint is cleared
	 * and it gets the second pair. A null view is not a FrameLayout, so nothing happens.
	 */
	private void switchPayWayIcon(View v, int leftIconCloseRes, int rightIconCloseRes, int leftIconOpenRes, int rightIconOpenRes) {
		if (v instanceof FrameLayout) {
			ImageView leftIcon = (ImageView) ((FrameLayout) v).getChildAt(0);
			ImageView offIcon = (ImageView) ((FrameLayout) v).getChildAt(1);
			// Precondition: the tag must already hold a Boolean, otherwise unboxing fails.
			boolean isSwitchOn = (boolean) v.getTag();
			v.setTag(!isSwitchOn);

			if (!isSwitchOn) {
				ImageTintUtils.applyTint(leftIcon, BeautySkin.beautySkin);
				leftIcon.setImageResource(leftIconCloseRes);
				offIcon.setImageResource(rightIconCloseRes);
			} else {
				ImageTintUtils.clearTint(leftIcon);
				leftIcon.setImageResource(leftIconOpenRes);
				offIcon.setImageResource(rightIconOpenRes);
			}
			// walletFlag is also pushed to the adapter. creditFlag is only stored.
			if (v.getId() == R.id.fl_switch_pay_way_cash) {
				walletFlag = (boolean) v.getTag();
				orderAdapter.setWalletChecked(walletFlag);
			} else if (v.getId() == R.id.fl_switch_pay_way_integration) {
				creditFlag = (boolean) v.getTag();
			}
		}
	}

	/**
	 * mHasChosen is true when the latest response carried an applied coupon. It decides whether
	 * the coupon popup preselects couponId.
	 */
	private boolean mHasChosen;
	private boolean mHaveCouponFlag;
	/**
	 * creditFlagValue and walletFlagValue hold the last accepted response's flags as 0/1 values.
	 */
	private int creditFlagValue, walletFlagValue;

	/**
	 * 切换余额抵扣、积分抵扣使用
	 *
	 * @param wrapper 切换的按钮
	 */
	private void switchPayWay(@Nullable View wrapper) {
		// The tapped switch's value is inverted and the other keeps its state. For example, with
		// creditFlag true and walletFlag false, tapping credit sends 0/0 and tapping cash sends
		// 1/1.
		if (wrapper != null) {
			if (wrapper.getId() == R.id.fl_switch_pay_way_integration) {
				creditChecked = creditFlag ? 0 : 1;
				walletChecked = walletFlag ? 1 : 0;
			} else if (wrapper.getId() == R.id.fl_switch_pay_way_cash) {
				creditChecked = creditFlag ? 1 : 0;
				walletChecked = walletFlag ? 0 : 1;
			}
		} else {
			creditChecked = creditFlag ? 1 : 0;
			walletChecked = walletFlag ? 1 : 0;
		}
		// A positive couponId is sent along. Otherwise null is sent, meaning no coupon.
		if (couponId > 0) {
			confirmOrder(wrapper, couponId);
		} else {
			confirmOrder(wrapper, null);
		}
	}

	/**
	 * Re-prices the order on the server with the current switches, address and coupon. A reply
	 * with a non-200 code restores payMode and couponId to the values of the last accepted reply;
	 * a network failure only shows a toast.
	 */
	private void confirmOrder(@Nullable View wrapper, @Nullable Long couponId1) {
		// The rollback values are taken from the last accepted reply, not from the current fields.
		int oldMode = acceptedPayMode;
		long oldCouponId = acceptedCouponId;
		Log.i(TAG, "confirmOrderconfirmOrderconfirmOrder: " + couponId);
		// Toggling credit forces payMode 1 and drops the coupon. While payMode stays 1, every
		// later re-pricing also drops it.
		if (wrapper != null && wrapper.getId() == R.id.fl_switch_pay_way_integration) {

			payMode = 1;
			couponId1 = null;
			orderAdapter.setMaxCouponUsed(true);
		} else if (payMode == 1) {

			couponId1 = null;
			orderAdapter.setMaxCouponUsed(true);
		}
		// Without a switch view, the server's last accepted flags replace whatever switchPayWay or
		// the fields held.
		if (wrapper == null) {
			creditChecked = creditFlagValue;
			walletChecked = walletFlagValue;
		}

		Long orderAddressId = (addressId > 0) ? addressId : null;


		ShopBagApiClient apiClient = new ShopBagApiClient();
		apiClient.goPayDetailed(BeautyUser.userId, mGoodsList, creditChecked, walletChecked, orderAddressId, couponId1, payMode,
				new ShopBagApiClient.ShopCallback<GoPayResponse>() {
					@Override
					public void onSuccess(Call<GoPayResponse> call, Response<GoPayResponse> response) {
						dismissLoading();
						// A reply counts as accepted only if both the HTTP code and the body code
						// are 200.
						if (response.code() == 200 && response.body().getCode() == 200) {

							mGoPayResponse = response.body();

							if (payMode == 1) {
								mHaveCouponFlag = mGoPayResponse.getData().isHaveCouponFlag();
								orderAdapter.setShowCoupon(mHaveCouponFlag);
								Log.i(TAG, "success:        mHaveCouponFlag:" + mHaveCouponFlag);
							}

							// couponId takes the applied coupon's id from the response. If the
							// response has no coupon, couponId keeps its value and only mHasChosen
							// becomes false.
							GoPayResponse.DataBean.CouponBean firstCoupon = mGoPayResponse.getData().getCoupon();
							if (firstCoupon != null) {
								couponId = firstCoupon.getId();
								mHasChosen = true;
							} else {
								mHasChosen = false;
							}
							// Stores the new rollback point that the next failed reply will
							// restore.
							acceptedPayMode = payMode;
							acceptedCouponId = couponId;

							creditFlagValue = mGoPayResponse.getData().isCreditFlag() ? 1 : 0;
							walletFlagValue = mGoPayResponse.getData().isWalletFlag() ? 1 : 0;

							// goPayJson is re-serialized so that address screens opened later get
							// the re-priced order.
							goPayJson = new Gson().toJson(mGoPayResponse);

							if (mGoPayResponse.getData().getAddress() != null) {
								saveDeliverUser(mGoPayResponse.getData().getAddress());
							} else {
								DeliverUser.clearAddressData();
							}
							realMoney = mGoPayResponse.getData().getRealMoney();
							walletFlag = mGoPayResponse.getData().isWalletFlag();
							creditFlag = mGoPayResponse.getData().isCreditFlag();

							orderAdapter.setResponse(mGoPayResponse);
							orderAdapter.setItems(response.body().getData().getItemList());

							orderAdapter.setMode(payMode);

							showPrices(mGoPayResponse);
							// The switch icon flips only after the server accepts the request, so
							// a rejected toggle leaves the switch unchanged.
							switchPayWayIcon(wrapper, R.drawable.bm_btn_switch_on_01, R.drawable.bm_btn_switch_on_02,
									R.drawable.bm_btn_switch_off_01, R.drawable.bm_btn_switch_off_02);
						} else {
							// A rejected reply restores payMode and couponId. The flags, prices
							// and adapter stay as they were.
							payMode = oldMode;
							couponId = oldCouponId;
						}
					}

					@Override
					public void onError(Call<GoPayResponse> call, Throwable t) {
						// A network failure keeps the payMode and couponId set before the call,
						// with no rollback.
						ToastUtils2.showOfflineToast(context.getApplication(), getResources().getString(R.string.bm_loading_err_no_internet_));
						dismissLoading();
					}
				});
	}

	/**
	 * Takes the address id left in DeliverUser, then re-prices 400 ms later with the current
	 * coupon and payMode. It skips the re-pricing if the activity is gone or finishing.
	 */
	private void refreshAfterAddressReturn() {
		addressId = DeliverUser.addressId;
		mGoPayResponse.getData().getAddress();
		// The Handler binds to the calling thread's looper, which is the main thread when called
		// from onResume.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null || getActivity().isFinishing()) return;
				showLoading();
				confirmOrder((View) null, couponId);
			}
		}, 400);
	}


	/**
	 * payWayType is 1, 2 or 3 for the selected external pay way and 0 when none is selected.
	 * submitOrder passes it to pay.
	 */
	public int payWayType = 0;

	/**
	 * Keeps the three pay checkboxes mutually exclusive and records the selected type. A null
	 * button resets the type to 0.
	 */
	@Override
	public void onPayWaySelected(CompoundButton buttonView, boolean isChecked, CheckBox zhiFuBao, CheckBox weChatPay, CheckBox yiWangTong) {
		if (buttonView != null) {
			if (buttonView.getId() == R.id.cbox_pay_way_zhifubao) {
				if (isChecked) {
					weChatPay.setChecked(false);
					yiWangTong.setChecked(false);
					payWayType = 1;
				} else {
					// Unchecking the only checked box checks it again, so one pay way stays
					// selected once one has been picked.
					if (!weChatPay.isChecked() && !yiWangTong.isChecked()) {
						buttonView.setChecked(true);
					}
				}
			} else if (buttonView.getId() == R.id.cbox_pay_way_weichat) {
				if (isChecked) {
					zhiFuBao.setChecked(false);
					yiWangTong.setChecked(false);
					payWayType = 2;
				} else {
					if (!zhiFuBao.isChecked() && !yiWangTong.isChecked()) {
						buttonView.setChecked(true);
					}
				}
			} else if (buttonView.getId() == R.id.cbox_pay_way_yiwangtong) {
				if (isChecked) {
					zhiFuBao.setChecked(false);
					weChatPay.setChecked(false);
					payWayType = 3;
				} else {
					if (!zhiFuBao.isChecked() && !weChatPay.isChecked()) {
						buttonView.setChecked(true);
					}
				}
			}
		} else {
			payWayType = 0;
		}
	}

	private boolean jumpPending;
	private Long jumpOrderId;

	/**
	 * The user already has a password, so the verifier popup is shown directly with the pay
	 * helper's callback.
	 */
	@Override
	public void runWithLoading(OrderPayManager.ConfirmCallback callback) {
		dismissLoading();
		PayPasswordVerifier.getInstance().showPopup(callback);
	}

	/**
	 * Shows the password-setup dialog. Its confirm button replaces the handler registered below
	 * with one that calls submitOrder, so that handler is the one that runs after setup when the
	 * user confirms.
	 */
	@Override
	public void runDirect(OrderPayManager.ConfirmCallback callback) {
		dismissLoading();
		payDialog.showOverFragment(this);
		MallCallBack.getInstance().setOnPwdSetSuccess(new MallCallBack.OnPwdSetSuccess() {
			@Override
			public void setPwdSuccess() {
				PayPasswordVerifier.getInstance().showPopup(callback);
			}
		});
	}

	/**
	 * Opens the result screen with the DeliverUser address and the paid amount only when an
	 * address and an order id exist. The host activity is finished in every case.
	 */
	@Override
	public void onPaySuccess(PayWay way, final Long orderId, double amount) {
		dismissLoading();
		if (DeliverUser.isHaveAddress && orderId != null) {
			Bundle bundle = new Bundle();
			String contactUser = DeliverUser.mDeliverUserName;
			String contactPhone = DeliverUser.mDeliverUserPhone;
			String addr = DeliverUser.mDeliverProvienceName + DeliverUser.mDeliverCityName +
					DeliverUser.mDeliverDisticName;
			String addressDetails = DeliverUser.mDeliverDetailsAddress;
			bundle.putString("contactUser", contactUser);
			bundle.putString("contactPhone", contactPhone);
			bundle.putString("address", addr);
			bundle.putString("addressDetails", addressDetails);
			bundle.putDouble("realMoney", amount);
			bundle.putLong("orderId", orderId);
			Intent intent = new Intent(context, PaymentResultsActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		((BeautyMallBaseActivity) context).exitFinish();
	}

	/**
	 * Without an order id nothing is shown. Code 0 and the listed codes each show a toast and then
	 * open the order through jumpToOrderPage.
	 */
	@Override
	public void onPayFailed(PayWay way, final Long orderId, final int errCode) {
		dismissLoading();
		if (orderId != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (errCode == 0) {
						ToastUtils2.showToastWithOffset(context.getApplication(),
								"支付失败，请在限时内完成付款，否则订单会被系统关闭",
								Toast.LENGTH_SHORT,
								-getResources().getDimensionPixelOffset(R.dimen.x24));
						jumpToOrderPage(orderId);
					} else if (errCode == 30023) {
						ToastUtils2.showToastAtOffset(context.getApplication(),
								"账户余额不足",
								Toast.LENGTH_SHORT,
								-getResources().getDimensionPixelOffset(R.dimen.x24));
						jumpToOrderPage(orderId);
					} else if (errCode == 30022 || errCode == 22015 || errCode == 22022) {
						ToastUtils2.showToastAtOffset(context.getApplication(),
								"积分不够，\n多分享、做任务可以赚积分哦~",
								Toast.LENGTH_SHORT,
								-getResources().getDimensionPixelOffset(R.dimen.x24));
						jumpToOrderPage(orderId);
					} else if (errCode == 22016) {
						ToastUtils2.showToastAtOffset(context.getApplication(),
								"库存不足",
								Toast.LENGTH_SHORT,
								-getResources().getDimensionPixelOffset(R.dimen.x24));
						jumpToOrderPage(orderId);
					} else if (errCode == 22042) {
						// This code shows its string resource without leaving the screen. Codes
						// not listed show nothing.
						ToastUtils2.showToastAtOffset(context.getApplication(),
								getString(R.string.code_22042),
								Toast.LENGTH_SHORT,
								-getResources().getDimensionPixelOffset(R.dimen.x24));
					}

				}
			});
		}
	}

	/**
	 * Opens JumpActivity with the order id under "jump_order_id", then finishes the host activity.
	 */
	private void jumpToOrderPage(Long orderId) {
		jumpPending = true;
		jumpOrderId = orderId;
		Bundle args = new Bundle();
		args.putLong("jump_order_id", orderId);
		openActivity(JumpActivity.class, args);
		((BeautyMallBaseActivity) context).exitFinish();
	}

	/**
	 * With an order id, a toast is posted and the order page is opened. The host activity is then
	 * finished whether or not an id was given.
	 */
	@Override
	public void onPayCancel(PayWay way, final Long orderId) {
		dismissLoading();
		if (orderId != null) {
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils2.showToastWithOffset(context.getApplication(),
								"支付失败，请在限时内完成付款，否则订单会被系统关闭",
								Toast.LENGTH_SHORT,
								-getResources().getDimensionPixelOffset(R.dimen.x24));
					}
				});

				jumpToOrderPage(orderId);
			}
		}
		((BeautyMallBaseActivity) context).exitFinish();
	}

	/**
	 * Closes the topmost layer first, in this order: pay dialog, ID dialog, loading dialog. Only a
	 * back press with none of them showing leaves the screen.
	 */
	@Override
	public void onActivityBackPress(boolean isOnKeyDown) {

		if (payDialog != null && payDialog.isShowing()) {
			payDialog.hide();
		} else if (identificationDialog != null && identificationDialog.isShowing()) {
			identificationDialog.hide();
		} else if (loadingDialog != null && loadingDialog.isShowing()) {
			dismissLoading();
		} else {
			// Leaving this way also drops the global password callback and the shared verifier, as
			// onDestroy does.
			super.onActivityBackPress(isOnKeyDown);
			MallCallBack.getInstance().setOnPwdSetSuccess(null);
			PayPasswordVerifier.getInstance().release();
			PayPasswordVerifier.clearInstance();
		}

	}

	/**
	 * Clears state held by BackgroundAlphaSet when the view is destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BackgroundAlphaSet.clear();
	}

	@Override
	public void onDestroy() {
		MallCallBack.getInstance().setOnPwdSetSuccess(null);
		PayPasswordVerifier.getInstance().release();
		PayPasswordVerifier.clearInstance();
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The clear button is visible only while the ID field has text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		deleteIdCardButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The address flag is consumed before refreshing, so each address change triggers only one
	 * re-pricing. The host must be a PlaceOrderActivity.
	 */
	@Override
	public void onResume() {
		if (initialized) {
			PlaceOrderActivity activity = (PlaceOrderActivity) getActivity();
			if (activity != null && activity.addressChanged) {
				activity.addressChanged = false;
				refreshAfterAddressReturn();
			}
		}
		super.onResume();

		EventTracker.trackScreenView("P210_B01_M80_P05_L1");

		EventTracker.postPageEvent(BaseEvent.Action.START, "确认下单", getContext(), BaseEvent.PagerProperty.FRAGMENT);

	}

	/**
	 * Ends the page event that onResume started.
	 */
	@Override
	public void onPause() {
		super.onPause();

		EventTracker.postPageEvent(BaseEvent.Action.END, "确认下单", getContext(), BaseEvent.PagerProperty.FRAGMENT);

	}
}

/*
 * Runs the shopping-bag requests: fetching the bag, adding goods, raising or lowering an item's
 * count, removing one or several items, checking out, and listing the user's points. Each method
 * signs a string map of its fields with SignUtils.sign and sends a body with the same values plus
 * the sign. The bag requests use the SHOPCENTER RetrofitManager instance, checkout uses
 * ORDERCENTER and the points list uses INTEGRATION. fetchShopBagItems and updateCheckStates
 * together write the static map ShopBagCheckState.checkSatates, keyed by cart id, which keeps a
 * checked flag and a count for each cart item. Most methods forward results to a ShopCallback
 * without reading them.
 */
package com.elnenor.beautymall.utils.order;

import android.support.annotation.Nullable;

import com.elnenor.beautymall.bean.integrationBean.MyIntegrationBean;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.bean.shopbag.GoodsInShopBag;
import com.elnenor.beautymall.bean.shopbag.ShopBag;
import com.elnenor.beautymall.bean.shopbag.ShopBagAddGoods;
import com.elnenor.beautymall.bean.shopbag.ShopBagCheckState;
import com.elnenor.beautymall.bean.shopbag.ShopBagData;
import com.elnenor.beautymall.bean.shopbag.ShopItemDelete;
import com.elnenor.beautymall.bean.shopbag.ShopItemsDelete;
import com.elnenor.beautymall.bean.shopbag.ShopPlus;
import com.elnenor.beautymall.bean.shopbag.ShopReduce;
import com.elnenor.beautymall.bean.shopbag.request.GoPayRequest;
import com.elnenor.beautymall.bean.shopbag.request.ShopBagAdd;
import com.elnenor.beautymall.bean.shopbag.request.ShopBagAddGoodsRequest;
import com.elnenor.beautymall.bean.shopbag.request.ShopBagListRequest;
import com.elnenor.beautymall.bean.shopbag.request.ShopBagRemove;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.AppVersionUtil;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ShopBagApiClient {
	public static final String TAG = ShopBagApiClient.class.getSimpleName();
	private Gson gson = new Gson();

	public ShopBagApiClient() {
		super();
	}

	/**
	 * 获取购物车
	 *
	 * @param callback
	 */
	public void fetchShopBag(final ShopCallback callback) {
		long timestamp = new Date().getTime();

		//参数签名
		HashMap<String,String> POSTParams = new HashMap<String,String>();
		POSTParams.put("userId", BeautyUser.userId);
		POSTParams.put("timestamp", String.valueOf(timestamp));
		POSTParams.put("appChannel", BeautyUser.appSourceCode);
		String sign = SignUtils.sign(POSTParams);

		// Integer.parseInt throws NumberFormatException when BeautyUser.userId is null or not an
		// int. That happens after signing, so no request is sent.
		int userId = Integer.parseInt(BeautyUser.userId);
		ShopBagListRequest shopBagListRequest = new ShopBagListRequest(userId,timestamp,sign,BeautyUser.appSourceCode);
		String params = new Gson().toJson(shopBagListRequest);
//request
		RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShopBag(params, new RetrofitManager.ResultCallback<ShopBag>() {
			@Override
			public void onSuccess(Call<ShopBag> call, Response<ShopBag> response) {
				callback.onSuccess(call,response);
			}

			@Override
			public void onError(Call<ShopBag> call, Throwable t) {
				callback.onError(call,t);
			}
		});


	}

	/**
	 * 仅获取购物车中的产品
	 **/
	public void fetchShopBagItems() {
		long timestamp = new Date().getTime();

		//参数签名
		HashMap<String,String> POSTParams = new HashMap<String,String>();
		POSTParams.put("userId",BeautyUser.userId);
		POSTParams.put("timestamp", String.valueOf(timestamp));
		POSTParams.put("appChannel", BeautyUser.appSourceCode);
		String sign = SignUtils.sign(POSTParams);

		int userId = Integer.parseInt(BeautyUser.userId);
		ShopBagListRequest shopBagListRequest = new ShopBagListRequest(userId,timestamp,sign,BeautyUser.appSourceCode);
		String params = gson.toJson(shopBagListRequest);
//request
		RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShopBag(params, new RetrofitManager.ResultCallback<ShopBag>() {
			@Override
			public void onSuccess(Call<ShopBag> call, Response<ShopBag> response) {
				// The check-state map is updated only when both the HTTP status and the body's
				// code are 200. Any other result, and any error, changes nothing.
				if (response.code() == 200) {
					if (response.body().getCode() == 200) {
						List<ShopBagData> gList = response.body().getData();
						// An empty data list skips the update, so no stored entries are touched.
						if (gList.size() != 0) {
							List<GoodsInShopBag> list = new ArrayList<>();
							// Flattens the cart lists of every data group into one list of goods.
							for(final ShopBagData shopBag : gList){
								for(GoodsInShopBag goodsInShopBag : shopBag.getCart()){
									list.add(goodsInShopBag);
								}
							}

							updateCheckStates(list);
						}
					}
				}
			}

			@Override
			public void onError(Call<ShopBag> call, Throwable t) {

			}
		});
	}

	/**
	 * 更新选中商品
	 */
	public void updateCheckStates(List<GoodsInShopBag> list) {
		// A cart id that is not yet stored gets a new entry, marked checked, with the server's
		// count and upshelf flag. An existing entry changes only when its stored count is below
		// the server quantity; then the count is raised and the entry is checked again. For
		// example, stored count 2 unchecked with server quantity 3 becomes 3 checked, while server
		// quantity 1 leaves it at 2 unchecked. Entries for cart ids missing from the list are
		// kept.
		for (int i = 0; i < list.size(); i++) {
			GoodsInShopBag goods = list.get(i);

			long cartId = goods.getCartId();
			ShopBagCheckState.Cart itemCart = new ShopBagCheckState.Cart();
			itemCart.setChecked(true);
			itemCart.setCartId(cartId);
			itemCart.setUpshelf(goods.isIsUpshelf());
			itemCart.setCount(goods.getQuantity());

			if (!ShopBagCheckState.checkSatates
					.containsKey(cartId)) {
				ShopBagCheckState.checkSatates.put(cartId, itemCart);
			}else {
				ShopBagCheckState.Cart cart = ShopBagCheckState.checkSatates.get(cartId);
				if (cart.getCount() < goods.getQuantity()){
					cart.setCount(goods.getQuantity());
					cart.setChecked(true);
				}
			}
		}
	}

	/**
	 * Signs cartId, timestamp and appChannel, and sends them in a ShopBagAdd body through
	 * requestShopPlus.
	 */
	public void increaseCartItem(long cardId, final ShopCallback callback) {
		long timestamp = new Date().getTime();

		//参数签名
		HashMap<String,String> POSTParams = new HashMap<String,String>();
		POSTParams.put("cartId",String.valueOf(cardId));
		POSTParams.put("timestamp", String.valueOf(timestamp));
		POSTParams.put("appChannel", BeautyUser.appSourceCode);
		String sign = SignUtils.sign(POSTParams);

		//request
		ShopBagAdd shopBagAdd = new ShopBagAdd(cardId,timestamp,sign,BeautyUser.appSourceCode);
		String params = gson.toJson(shopBagAdd);

		RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShopPlus(params, new RetrofitManager.ResultCallback<ShopPlus>(){

			@Override
			public void onSuccess(Call<ShopPlus> call, Response<ShopPlus> response) {
				callback.onSuccess(call,response);
			}

			@Override
			public void onError(Call<ShopPlus> call, Throwable t) {
				callback.onError(call,t);
			}
		});

	}

	/**
	 * Builds the same signed ShopBagAdd body as increaseCartItem, but sends it through
	 * requestShopReduce.
	 */
	public void decreaseCartItem(long cardId, final ShopCallback callback) {
		long timestamp = new Date().getTime();

		HashMap<String,String> POSTParams = new HashMap<String,String>();
		POSTParams.put("cartId",String.valueOf(cardId));
		POSTParams.put("timestamp",String.valueOf(timestamp));
		POSTParams.put("appChannel",BeautyUser.appSourceCode);
		String sign = SignUtils.sign(POSTParams);

		ShopBagAdd shopBagAdd = new ShopBagAdd(cardId,timestamp,sign,BeautyUser.appSourceCode);
		String params = gson.toJson(shopBagAdd);
		RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShopReduce(params, new RetrofitManager.ResultCallback<ShopReduce>() {
			@Override
			public void onSuccess(Call<ShopReduce> call, Response<ShopReduce> response) {
				callback.onSuccess(call,response);
			}

			@Override
			public void onError(Call<ShopReduce> call, Throwable t) {
				callback.onError(call,t);
			}
		});
	}

	/**
	 * Unlike increase and decrease, this signs and sends only cartId and timestamp, with no
	 * appChannel.
	 */
	public void removeCartItem(long cardId, final ShopCallback callback) {

		long timestamp = new Date().getTime();

		HashMap<String,String> POSTParams = new HashMap<String,String>();
		POSTParams.put("cartId",String.valueOf(cardId));
		POSTParams.put("timestamp",String.valueOf(timestamp));
		String sign = SignUtils.sign(POSTParams);

		ShopBagRemove shopBagRemove = new ShopBagRemove(cardId,timestamp,sign);
		String params = gson.toJson(shopBagRemove);
		RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShopItemDelete(params, new RetrofitManager.ResultCallback<ShopItemDelete>() {
			@Override
			public void onSuccess(Call<ShopItemDelete> call, Response<ShopItemDelete> response) {
				callback.onSuccess(call,response);
			}

			@Override
			public void onError(Call<ShopItemDelete> call, Throwable t) {
				callback.onError(call,t);
			}
		});
	}

	/**
	 * 删除购物车中的多个商品
	 *
	 * @param cardIds  要删除的购物车ID
	 * @param callback
	 */
	public void removeCartItems(List<Long> cardIds, ShopCallback<ShopItemsDelete> callback) {
		long timestamp = System.currentTimeMillis();
		HashMap<String, String> postParams = new HashMap<>();
		StringBuilder cardIdsBuffer = new StringBuilder();

		//参数签名，carIds 需要[]形式
		cardIdsBuffer.append("[");
		for(Long cart : cardIds){
			cardIdsBuffer.append(cart).append(",");
		}
		// Drops the trailing comma. With an empty list this removes the "[" instead, so the signed
		// value becomes "]" while the body carries an empty array.
		cardIdsBuffer.deleteCharAt(cardIdsBuffer.length()-1);
		cardIdsBuffer.append("]");
		postParams.put("cartIds",cardIdsBuffer.toString());
		postParams.put("timestamp", String.valueOf(timestamp));
		String sign = SignUtils.sign(postParams);

		JSONObject jsonObject = new JSONObject();
		try {

			//参数设置，carIds 需要[]形式
			JSONArray jsonArray = new JSONArray();
			// The body sends the ids as a real JSONArray of numbers, while the signature was
			// computed over the bracketed text.
			for(Long cart : cardIds){
				jsonArray.put(cart);
			}
			jsonObject.putOpt("cartIds",jsonArray);
			jsonObject.putOpt("timestamp",timestamp);
			jsonObject.putOpt("sign",sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
//request
		RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShopItemsDelete(jsonObject.toString(), new RetrofitManager.ResultCallback<ShopItemsDelete>() {
			@Override
			public void onSuccess(Call<ShopItemsDelete> call, Response<ShopItemsDelete> response) {
				callback.onSuccess(call,response);
			}

			@Override
			public void onError(Call<ShopItemsDelete> call, Throwable t) {
				callback.onError(call,t);
			}
		});
	}

	/**
	 * Uses the userId and appChannel passed by the caller, not BeautyUser, for both the signature
	 * and the body.
	 */
	public void addGoodsToShopBag(String userId, int skuId, int quantity, String appChannel, ShopCallback callback) {
		long timestamp = new Date().getTime();

		HashMap<String,String> POSTParams = new HashMap<String,String>();
		POSTParams.put("userId",String.valueOf(userId));
		POSTParams.put("timestamp", String.valueOf(timestamp));
		POSTParams.put("skuId", String.valueOf(skuId));
		POSTParams.put("quantity",String.valueOf(quantity));
		POSTParams.put("appChannel", appChannel);
		String sign = SignUtils.sign(POSTParams);

		ShopBagAddGoodsRequest shoptBagAddGoodsRequest = new ShopBagAddGoodsRequest(userId,timestamp,skuId,quantity,sign,appChannel);
		String params = gson.toJson(shoptBagAddGoodsRequest);
		RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShopBagAddGoods(params, new RetrofitManager.ResultCallback<ShopBagAddGoods>() {
			@Override
			public void onSuccess(Call<ShopBagAddGoods> call, Response<ShopBagAddGoods> response) {
				callback.onSuccess(call,response);
			}

			@Override
			public void onError(Call<ShopBagAddGoods> call, Throwable t) {
				callback.onError(call,t);
			}
		});
	}

	/**
	 * 购物车去结算订单
	 *
	 * @param userId       用户ID
	 * @param goods        去结算的所有商品
	 * @param useIntegrate 是否使用积分
	 * @param useWallet    是否使用钱包
	 * @param callback
	 */
	public void goPay(String userId, List<GoodsInShopBag> goods, int useIntegrate, int useWallet, ShopCallback<GoPayResponse> callback) {
		// Checks out with no address, no coupon and couponFlag 1.
		goPayDetailed(userId, goods, useIntegrate, useWallet, null, null, 1, callback);
	}

	/**
	 * 购物车去结算订单。可选优惠券和地址信息
	 *
	 * @param userId       用户ID
	 * @param goods        去结算的所有商品
	 * @param useIntegrate 是否使用积分
	 * @param useWallet    是否使用钱包
	 * @param addressId    地址ID，没有地址信息则传<code>null</code>
	 * @param couponId     优惠券ID，没有新的优惠券则传<code>null</code>
	 * @param couponFlag   优惠券标志
	 * @param callback
	 */
	public void goPayDetailed(String userId, List<GoodsInShopBag> goods, int useIntegrate, int useWallet,
	                          @Nullable Long addressId, @Nullable Long couponId, int couponFlag, ShopCallback<GoPayResponse> callback) {
		// The timestamp is kept as a string and is sent as a JSON string in the body, unlike the
		// numeric timestamps of the other methods.
		String timestamp = String.valueOf(System.currentTimeMillis());

		HashMap<String, GoPayRequest.Goods> hashmap = new HashMap();
		for (int i = 0; i < goods.size(); i++) {
			GoodsInShopBag item = goods.get(i);
			GoPayRequest.Goods g = new GoPayRequest.Goods(item.getSkuId(),item.getGoodsId(),item.getGoodsName(),item.getGoodsIconUrl(),item.getQuantity());
			// Entries are keyed by sku id, so a later item with the same sku id replaces an
			// earlier one.
			hashmap.put(String.valueOf(item.getSkuId()), g);
		}
		Set<String> set = hashmap.keySet();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("{");
		for (String key : set) {
			// Each entry's text comes from GoPayRequest.Goods.toString with every "=" turned into
			// ":". HashMap key order is not fixed, but the one built string is used in both the
			// signature and the body, so the two match.
			stringBuffer.append("\"" + key + "\"".trim()).append(":").append(hashmap.get(key).toString().replace("=", ":")).append(",");
		}
		// Removes the trailing comma. With no goods, lastIndexOf returns -1 and deleteCharAt
		// throws StringIndexOutOfBoundsException, so goods must not be empty.
		stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
		stringBuffer.append("}");


		HashMap<String,String> POSTParams = new HashMap<String,String>();
		POSTParams.put("userId",String.valueOf(userId));
		POSTParams.put("timestamp",String.valueOf(timestamp));

		POSTParams.put("goodsEntityMap", stringBuffer.toString());
		POSTParams.put("walletFlag", String.valueOf(useWallet));
		POSTParams.put("creditFlag", String.valueOf(useIntegrate));
		POSTParams.put("orderSourceCode", BeautyUser.appSourceCode);
		// version, addressId and couponId are each added only when present, both here and in the
		// body, so the signature and the body keep the same fields.
		if (AppVersionUtil.getAppVersion() != null) {
			POSTParams.put("version",AppVersionUtil.getAppVersion());
		}
		if (addressId != null) {
			POSTParams.put("addressId", String.valueOf(addressId));
		}
		if (couponId != null) {
			POSTParams.put("couponId", String.valueOf(couponId));
		}
		POSTParams.put("couponFlag", String.valueOf(couponFlag));

		String sign = SignUtils.sign(POSTParams);

		JSONObject jsonObject = new JSONObject();
		try {
			// Long.parseLong throws NumberFormatException for a non-numeric userId, and that is
			// not caught as a JSONException.
			jsonObject.put("userId",Long.parseLong(userId));
			jsonObject.put("timestamp",String.valueOf(timestamp));
			jsonObject.put("walletFlag",useWallet);
			jsonObject.put("creditFlag",useIntegrate);
			jsonObject.put("orderSourceCode",BeautyUser.appSourceCode);
			jsonObject.put("couponFlag",couponFlag);
			jsonObject.put("goodsEntityMap", stringBuffer.toString());
			if (AppVersionUtil.getAppVersion() != null) {
				jsonObject.put("version",AppVersionUtil.getAppVersion());
			}
			jsonObject.put("sign",sign);
			if (addressId != null) {
				jsonObject.put("addressId", addressId);
			}
			if (couponId != null) {
				jsonObject.put("couponId", couponId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
//request
		RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestGoPay(jsonObject.toString(), new RetrofitManager.ResultCallback<GoPayResponse>() {
			@Override
			public void onSuccess(Call<GoPayResponse> call, Response<GoPayResponse> response) {
				callback.onSuccess(call,response);
			}

			@Override
			public void onError(Call<GoPayResponse> call, Throwable t) {
				callback.onError(call,t);
			}
		});
	}


	/**
	 * 美丽豆列表
	 * @param callback
	 */
	public void fetchMyIntegration(final ShopCallback<MyIntegrationBean> callback) {
		long timestamp = System.currentTimeMillis();

		HashMap<String,String> POSTParams = new HashMap<>();
		POSTParams.put("userId", BeautyUser.userId);
		// This request uses the keys "timestamps" and "channel", not "timestamp" and "appChannel",
		// in both the signed map and the body.
		POSTParams.put("timestamps", String.valueOf(timestamp));
		POSTParams.put("channel", BeautyUser.appSourceCode);
		String sign = SignUtils.sign(POSTParams);
		LogUtils2.logDebug(TAG, "sign = "+sign);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", BeautyUser.userId);
			jsonObject.put("timestamps", timestamp);
			jsonObject.put("channel", BeautyUser.appSourceCode);
			jsonObject.put("sign",sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The JSONObject itself is passed to RetrofitManager, not its string form.
		RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestMyIntegration(jsonObject, new RetrofitManager.ResultCallback<MyIntegrationBean>() {
			@Override
			public void onSuccess(Call<MyIntegrationBean> call, Response<MyIntegrationBean> response) {
				callback.onSuccess(call,response);
			}

			@Override
			public void onError(Call<MyIntegrationBean> call, Throwable throwable) {
				callback.onError(call,throwable);
			}
		});
	}

	/**
	 * Several methods take the raw ShopCallback type, so the response type T is not checked when
	 * those callbacks are passed in.
	 */
	public interface ShopCallback<T>{
		void onSuccess(Call<T> call, Response<T> response);

		void onError(Call<T> call, Throwable t);

	}
}

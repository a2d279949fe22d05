/*
 * Declares the Retrofit service for the mall's backend calls. Each method binds one endpoint path
 * and HTTP method, and returns an unexecuted Call whose response body is converted into the named
 * bean. Almost every endpoint is a POST whose whole body is a RequestBody built by the caller, so
 * field names and encoding are the caller's job; the exceptions are one GET taking a query map and
 * one multipart form. A Call does nothing until execute or enqueue is called, and each Call runs
 * only once, so it must be cloned to repeat. Paths starting with '/' resolve from the host root of
 * the base URL, and the others resolve relative to its path.
 */
package com.elnenor.beautymall.http;

import com.elnenor.beautymall.bean.AlipayResultBean;
import com.elnenor.beautymall.bean.CouponCenterBean;
import com.elnenor.beautymall.bean.DiscountBean;
import com.elnenor.beautymall.bean.ExchangeCouponBean;
import com.elnenor.beautymall.bean.FlashSaleBean;
import com.elnenor.beautymall.bean.HttpBean;
import com.elnenor.beautymall.bean.LogisticsDetail;
import com.elnenor.beautymall.bean.OssInfo;
import com.elnenor.beautymall.bean.RefundBean;
import com.elnenor.beautymall.bean.RefundGoodsListBean;
import com.elnenor.beautymall.bean.RefundSchedule;
import com.elnenor.beautymall.bean.SeaAmoyBean;
import com.elnenor.beautymall.bean.beauty_mall.CouponInGoodsBean;
import com.elnenor.beautymall.bean.beauty_mall.GoodSDetailBean;
import com.elnenor.beautymall.bean.beauty_mall.GoodsDetailBean;
import com.elnenor.beautymall.bean.beauty_mall.ProjectDetailsBean;
import com.elnenor.beautymall.bean.beauty_mall.ProjectListBean;
import com.elnenor.beautymall.bean.beauty_mall.ShoppingBagNumBean;
import com.elnenor.beautymall.bean.beauty_mall.StoreTermBean;
import com.elnenor.beautymall.bean.beauty_mall.TopicUpdataTime;
import com.elnenor.beautymall.bean.coupon.CodeCoupon;
import com.elnenor.beautymall.bean.goods.GoodsBeautyNote;
import com.elnenor.beautymall.bean.homepage.HomePageBean;
import com.elnenor.beautymall.bean.integrationBean.DetailIntegrationBean;
import com.elnenor.beautymall.bean.integrationBean.IntegrationRecommendBean;
import com.elnenor.beautymall.bean.integrationBean.MyIntegrationBean;
import com.elnenor.beautymall.bean.myorder.AddressCodeVersion;
import com.elnenor.beautymall.bean.myorder.CancelOrder;
import com.elnenor.beautymall.bean.myorder.CreateNote;
import com.elnenor.beautymall.bean.myorder.MyOrder;
import com.elnenor.beautymall.bean.myorder.OrderBeautyNote;
import com.elnenor.beautymall.bean.myorder.OrderDetailBean;
import com.elnenor.beautymall.bean.myorder.OrderDetailUnpaid;
import com.elnenor.beautymall.bean.myorder.RepayBean;
import com.elnenor.beautymall.bean.passwordSettingBean.ConfirmCodeBean;
import com.elnenor.beautymall.bean.passwordSettingBean.SetPasswordBean;
import com.elnenor.beautymall.bean.passwordSettingBean.VerifyConfirmCodeBean;
import com.elnenor.beautymall.bean.passwordSettingBean.VerifyPasswordBean;
import com.elnenor.beautymall.bean.placeorder.AddressList;
import com.elnenor.beautymall.bean.placeorder.BeautyPay;
import com.elnenor.beautymall.bean.placeorder.CouponList;
import com.elnenor.beautymall.bean.placeorder.ProvienceCity;
import com.elnenor.beautymall.bean.placeorder.SubmitOrderResponse;
import com.elnenor.beautymall.bean.placeorder.UserHaiTao;
import com.elnenor.beautymall.bean.shopbag.AddressAdd;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.bean.shopbag.ShopBag;
import com.elnenor.beautymall.bean.shopbag.ShopBagAddGoods;
import com.elnenor.beautymall.bean.shopbag.ShopItemDelete;
import com.elnenor.beautymall.bean.shopbag.ShopItemsDelete;
import com.elnenor.beautymall.bean.shopbag.ShopPlus;
import com.elnenor.beautymall.bean.shopbag.ShopReduce;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds the implementation at runtime from these annotations, so changing a path string
 * or a return type changes the wire request or the parsed shape without any other code being
 * touched. Two methods hit services/mall/goods/details and differ only in the bean the same reply
 * is parsed into. The applyAfterSale form sends eleven named parts plus every extra part in its
 * PartMap, each keyed by its map key.
 */
public interface BeautyMallApi {
    /**
     * 订单管理
     */
    //订单详情
    @POST("services/order/package/orderDetail")
    Call<OrderDetailBean> getOrderDetail(@Body RequestBody body);
    //未付款订单详情
    @POST("services/order/orderDetailForPay")
    Call<OrderDetailUnpaid> getOrderDetailUnpaid(@Body RequestBody body);
    //确认收货
    @POST("services/order/package/confirmGoods")
    Call<OrderDetailBean> confirmGoods(@Body RequestBody body);
    //物流
    @POST("services/order/logistics/package/query")
    Call<LogisticsDetail> queryLogistics(@Body RequestBody body);
    //海淘审单进程查询
    @POST("services/haitao/auditTrace/query")
    Call<SeaAmoyBean> queryHaitaoAuditTrace(@Body RequestBody body);
    //退款详情
    @POST("services/refundTrace/package/query")
    Call<RefundSchedule> queryRefundTrace(@Body RequestBody body);
    /**
     * 积分商城
     */
    //积分排行榜
    @POST("services/credit/inner/getUserCreditWithRanking")
    Call<MyIntegrationBean> getUserCreditWithRanking(@Body RequestBody body);
    //积分活动商品
    @POST("services/topic/creditRecommendList")
    Call<IntegrationRecommendBean> getCreditRecommendList(@Body RequestBody body);

    //忘记支付密码验证码
    @POST("/services/account/transactionPassword/sendVerifyCode")
    Call<ConfirmCodeBean> sendTransactionPasswordVerifyCode(@Body RequestBody body);
    //积分详情
    @POST("services/credit/inner/getUserCreditLogByDays")
    Call<DetailIntegrationBean> getUserCreditLogByDays(@Body RequestBody body);
    //支付密码短信验证码验证
    @POST("/services/account/transactionPassword/validateVerifyCode")
    Call<VerifyConfirmCodeBean> validateVerifyCode(@Body RequestBody body);
    //支付密码修改密码
    @POST("/services/account/transactionPassword/changePassword")
    Call<SetPasswordBean> changeTransactionPassword(@Body RequestBody body);
    //支付密码设置验证
    @POST("/services/account/transactionPassword/validatePassword")
    Call<VerifyPasswordBean> validateTransactionPassword(@Body RequestBody body);

    /**
     * POSTs the caller's body to the Alipay notify path under mallpay/trade, the same service
     * prefix as payTrade and rePay, and parses the reply as AlipayResultBean.
     */
    @POST("services/mallpay/trade/payNotify4Alipay")
    Call<AlipayResultBean> payNotifyAlipay(@Body RequestBody body);

    //整单申请退款
    @POST("services/order/orderRefund/package/refund")
    Call<RefundBean> refundOrder(@Body RequestBody body);
    /**
     * Annotations attach to the next method declaration whatever comments sit in between, so this
     * POST belongs to listCanRefundItems below.
     */
    @POST("services/order/package/canRefundItemList")
    //查询可退商品列表
    Call<RefundGoodsListBean> listCanRefundItems(@Body RequestBody body);

    //积分规则、美币规则页面
    @POST("services/credit/inner/creditRule")
    Call<StoreTermBean> getCreditRule(@Body RequestBody body);

    /**
     * Shares StoreTermBean with getCreditRule, so both rule endpoints are parsed into the same
     * reply shape, and changing that bean affects both pages.
     */
    @POST("services/topic/mallRule")
    Call<StoreTermBean> getMallRule(@Body RequestBody body);

    /**
     * 限时购
     */
    //限时购列表
    @POST("/services/activity/flashSale/list")
    Call<FlashSaleBean> listFlashSale(@Body RequestBody body);

    /**
     * 优惠券商品列表
     */
    @POST("services/coupon/pageGoodsByCoupon")
    Call<DiscountBean> pageGoodsByCoupon(@Body RequestBody body);

    /**
     * 换优惠券
     */
    //优惠券列表
    @POST("services/coupon/getAllCanReceiveCoupon")
    Call<CouponCenterBean> getAllCanReceiveCoupon(@Body RequestBody body);
    //用优惠码换优惠券
    @POST("services/coupon/receiveCoupon")
    Call<CodeCoupon> receiveCoupon(@Body RequestBody body);
    //积分兑换优惠券
    @POST("/services/coupon/receiveCouponByCredit")
    Call<ExchangeCouponBean> receiveCouponByCredit(@Body RequestBody body);
    //商品页获取优惠券列表
    @POST("/services/coupon/goods/findAllCouponListInGoods")
    Call<CouponInGoodsBean> findAllCouponListInGoods(@Body RequestBody body);
    //首页数据
    @POST("/services/home/homePageInfo")
    Call<HomePageBean> getHomePageInfo(@Body RequestBody body);

    /**
     * Parsed into GoodsBeautyNote, the same bean as pageComments, so the first few comments and
     * the later pages are read with one model.
     */
    @POST("services/comment/findFirstFew")
    Call<GoodsBeautyNote> findFirstFewComments(@Body RequestBody body);

    /**
     * This is the only GET here: the map entries become query parameters instead of a body. With
     * encoded = true Retrofit does not percent-encode them, so keys and values (converted with
     * toString) must already be URL-encoded. A raw space or '&' inside a value would break the
     * query string.
     */
    @GET("services/comment/findByPackageId")
    Call<OrderBeautyNote> findCommentByPackageId(@QueryMap(encoded = true) Map<String,Object> options);
    /**
     * 详情
     */
    //新品主题 优惠主题
    @POST("services/topic/findTopicList")
    Call<ProjectListBean> findTopicList(@Body RequestBody body);
    //商品售后退款
    @Multipart
    @POST("services/order/orderRefund/package/applyAfterSale")
    Call<RefundBean> applyAfterSale(@Part("orderId") RequestBody orderId,
                                    @Part("packageId") RequestBody packageId,
                                    @Part("packageItemList")RequestBody packageItemList,
                                    @Part("refundApply") RequestBody refundApply,
                                    @Part("refundRemark") RequestBody refundRemark,
                                    @Part("userId") RequestBody userId,
                                    @Part("contactName") RequestBody contactName,
                                    @Part("contactPhone") RequestBody contactPhone,
                                    @Part("refundCause") RequestBody refundCause,
                                    @Part("timestamp") RequestBody timestamp,
                                    @Part("refundMoney") RequestBody refundMoney,
                                    @PartMap Map<String, RequestBody> requestBodyMap);
    /**
     * Paged comment listing. Paging and filtering are decided entirely by the JSON body the caller
     * builds, and the result has the same GoodsBeautyNote shape as findFirstFewComments.
     */
    @POST("services/comment/page")
    Call<GoodsBeautyNote> pageComments(@Body RequestBody body);

    //创建美丽笔记
    @POST("services/comment/create")
    Call<CreateNote> createComment(@Body RequestBody body);

    /**
     * Sits under services/comment like createComment, but its reply is parsed as OssInfo rather
     * than as a comment bean.
     */
    @POST("services/comment/stsInfo")
    Call<OssInfo> getCommentStsInfo(@Body RequestBody body);
    //获取详情
    @POST("services/topic/queryTopicInfo")
    Call<ProjectDetailsBean> queryTopicInfo(@Body RequestBody body);
    /**
     * 购物车
     */

    //购物车数量
    @POST("services/mall/cart/count")
    Call<ShoppingBagNumBean> getCartCount(@Body RequestBody body);
    //小红点
    @POST("services/topic/checkRedPoint")
    Call<TopicUpdataTime> checkRedPoint(@Body RequestBody body);
    //商品详情
    @POST("services/mall/goods/details")
    Call<GoodsDetailBean> getGoodsDetails(@Body RequestBody body);
    //商品详情 (the older screen's form of the same reply)
    @POST("services/mall/goods/details")
    Call<GoodSDetailBean> getGoodsDetail(@Body RequestBody body);
    //购物车列表
    @POST("services/mall/cart/list")
    Call<ShopBag> getCartList(@Body RequestBody body);
    //购物车 + 1
    @POST("services/mall/cart/plus-one")
    Call<ShopPlus> plusOneCartItem(@Body RequestBody body);
    //购物车 -1
    @POST("services/mall/cart/minus-one")
    Call<ShopReduce> minusOneCartItem(@Body RequestBody body);
    //购物车删除一件
    @POST("services/mall/cart/remove")
    Call<ShopItemDelete> removeCartItem(@Body RequestBody body);
    //删除多件商品
    @POST("services/mall/cart/remove-batch")
    Call<ShopItemsDelete> removeCartItems(@Body RequestBody body);
    //添加商品
    @POST("services/mall/cart/add")
    Call<ShopBagAddGoods> addCartGoods(@Body RequestBody body);

    /**
     * 订单
     */

    //订单确认页
    @POST("services/order/confirmOrder")
    Call<GoPayResponse> confirmOrder(@Body RequestBody body);
    //下订单
    @POST("/services/order/createOrder")
    Call<SubmitOrderResponse> createOrder(@Body RequestBody body);
    //订单支付
    @POST("/services/mallpay/trade/pay")
    Call<BeautyPay> payTrade(@Body RequestBody body);



    /**
     * 地址
     */
    //行政区数据获取
    @POST("services/order/address/query")
    Call<ProvienceCity> queryAddress(@Body RequestBody body);

    /**
     * Comes from the same address service as queryAddress but uses its own AddressCodeVersion
     * bean, so the version reply and the region data are parsed independently of each other.
     */
    @POST("services/order/address/getVersion")
    Call<AddressCodeVersion> getAddressVersion(@Body RequestBody body);
    //添加收货地址
    @POST("services/order/userAddress/add")
    Call<AddressAdd> addUserAddress(@Body RequestBody body);
    //编辑收货地址
    @POST("services/order/userAddress/modify")
    Call<AddressAdd> modifyUserAddress(@Body RequestBody body);
    //删除收货地址
    @POST("services/order/userAddress/del")
    Call<HttpBean> deleteUserAddress(@Body RequestBody body);
    //设置默认收货地址
    @POST("services/order/userAddress/setDefaultOrderAddress")
    Call<HttpBean> setDefaultOrderAddress(@Body RequestBody body);
    //地址列表
    @POST("services/order/userAddress/queryList")
    Call<AddressList> queryAddressList(@Body RequestBody body);

    /**
     * 优惠券
     */
    //获取可用優惠券列表
    @POST("services/coupon/order/findCouponListInOrder")
    Call<CouponList> findCouponListInOrder(@Body RequestBody body);
    /**
     * 海淘
     */
    //保存用户的税号及实名认证信息
    @POST("services/haitao/userInfo/save")
    Call<UserHaiTao> saveUserHaitao(@Body RequestBody body);

    /**
     *订单
     */
    //个人中心我的订单列表查询
    @POST("services/order/package/orderList")
    Call<MyOrder> listOrders(@Body RequestBody body);
    //取消订单
    @POST("services/order/cancelOrders")
    Call<CancelOrder> cancelOrders(@Body RequestBody body);
    //重新支付
    @POST("services/mallpay/trade/rePay")
    Call<RepayBean> rePay(@Body RequestBody body);

}

package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the mall's servers (RetrofitManager.Status: topic, goods, credit, order hosts, and the
 * pay call of the account host): the goods, coupons and welfare topics of stubs/server/data/mall.json, and per user what
 * was done in this run: the cart, the addresses, the orders and the coupons taken (the points are AccountHandler's). Payment is
 * a plain stand-in: it answers unpaid (the client's "payment failed" path) and an order stays unpaid;
 * only a test's own call may set one paid (setPaid). Bodies are checked against their sign as SignUtils
 * makes it (HmacSHA256 with the key that the tree gives it); the wallet's coupon calls as UrlEncryption.
 */
public class MallHandler extends Handler {

    private static final String SECRET = "SIGN_SECRET_PLACEHOLDER"; // SignUtils' key, as it stands
    private static final long DAY = 24 * 3600 * 1000L;

    private final Map<String, List<JSONObject>> carts = new HashMap<>();
    private final Map<String, List<JSONObject>> addresses = new HashMap<>();
    private final Map<String, List<JSONObject>> orders = new HashMap<>();
    private final Map<String, List<JSONObject>> coupons = new HashMap<>();
    private long nextId = 1000;

    /** The user's points: the account server's one credit total. */
    private static int credits(String user) {
        return AppServer.handler(AccountHandler.class).addCredit(user, 0);
    }

    /** A test's own call: the order is paid. */
    public synchronized void setPaid(long orderId) {
        for (List<JSONObject> list : orders.values()) {
            for (JSONObject order : list) {
                if (order.getLongValue("id") == orderId) {
                    order.put("status", 1);
                    order.put("statusName", "Paid");
                }
            }
        }
    }

    @Override
    public void handle(Request request) throws Exception {
        // an answer comes a while after its request, as over a phone's network, not within the moment that the host
        // takes between a page's onResume and its window (the unpaid order's page counts on its first layout coming first)
        Thread.sleep(100);
        if (request.path.startsWith("/services/topic/pic/")) {
            // the topics' pictures, which the topic server serves as they are
            request.reply(200, "image/png", Files.readAllBytes(Paths.get("stubs/server/data/mall", request.path.substring(20).replaceAll("[^\\w.]", ""))));
            return;
        }
        Map<String, String> fields = MissionHandler.fields(request);
        // the wallet's coupon calls are signed as UrlEncryption does; the redeem call is made by both
        boolean wallet = request.path.startsWith("/services/coupon/cash/");
        boolean both = request.path.endsWith("/services/coupon/receiveCoupon");
        if (!(wallet ? MissionHandler.signed(fields) : signed(fields) || both && MissionHandler.signed(fields))) {
            request.json(answer(401, null).fluentPut("error", "sign error"));
            return;
        }
        String user = String.valueOf(fields.get("userId"));
        JSONObject mall = JSON.parseObject(data("mall.json"));
        List<JSONObject> cart = carts.computeIfAbsent(user, k -> new ArrayList<>());
        List<JSONObject> mine = orders.computeIfAbsent(user, k -> new ArrayList<>());
        List<JSONObject> taken = coupons.computeIfAbsent(user, k -> new ArrayList<>());
        switch (request.path.replaceFirst("^/+", "/")) {
            case "/services/home/homePageInfo": {
                JSONArray goods = new JSONArray();
                JSONArray flash = new JSONArray();
                JSONObject sale = mall.getJSONObject("flashSale");
                for (JSONObject g : goods(mall)) {
                    JSONObject sku = g.getJSONArray("skus").getJSONObject(0);
                    goods.add(new JSONObject(true).fluentPut("id", g.getLong("id")).fluentPut("name", g.getString("name"))
                            .fluentPut("imgUrl", g.getString("goodsIconUrl")).fluentPut("marketPrice", g.getDouble("marketPrice"))
                            .fluentPut("showMoney", sku.getDouble("costMoney")).fluentPut("showCredit", sku.getIntValue("costCredit"))
                            .fluentPut("goodsStatus", 2).fluentPut("isLink", 1).fluentPut("urlType", 2).fluentPut("url", g.getString("id")));
                    if (sale.getJSONObject("today").getJSONArray("goods").contains(g.getInteger("id"))) {
                        // the flash sale's tile: its goodsStatus 2 is sold out
                        flash.add(new JSONObject(true).fluentPut("id", g.getLong("id")).fluentPut("imgUrl", g.getString("goodsIconUrl"))
                                .fluentPut("marketPrice", g.getDouble("marketPrice")).fluentPut("showMoney", sku.getDouble("costMoney"))
                                .fluentPut("showCredit", sku.getIntValue("costCredit")).fluentPut("goodsStatus", sku.getIntValue("stockNumber") > 0 ? 1 : 2)
                                .fluentPut("isLink", 1).fluentPut("urlType", 2).fluentPut("url", g.getString("id")));
                    }
                }
                JSONArray modules = new JSONArray();
                // today's flash sale, on (activityStatus 2) until midnight
                modules.add(new JSONObject().fluentPut("type", 6).fluentPut("activityStatus", 2).fluentPut("activityId", sale.getLongValue("activityId"))
                        .fluentPut("remainTime", untilMidnight()).fluentPut("levelTwoVOList", flash));
                modules.add(new JSONObject().fluentPut("type", 8).fluentPut("levelTwoVOList",
                        new JSONArray().fluentAdd(new JSONObject().fluentPut("name", "All goods"))));
                modules.add(new JSONObject().fluentPut("type", 7).fluentPut("levelTwoVOList", goods));
                request.json(answer(200, new JSONObject().fluentPut("levelOneVOList", modules)
                        .fluentPut("noticeInfo", mall.getString("notice")).fluentPut("noticeInfoVersion", "1")));
                return;
            }
            case "/services/activity/flashSale/list": {
                // today's session, on until midnight, and tomorrow's, from midnight: the same page of each
                JSONObject sale = mall.getJSONObject("flashSale");
                int size = Integer.parseInt(fields.getOrDefault("pageSize", "20")), from = (Integer.parseInt(fields.getOrDefault("pageNum", "1")) - 1) * size;
                request.json(answer(200, new JSONObject(true)
                        .fluentPut("goingFlashSale", flashSession(mall, sale.getJSONObject("today"), from, size).fluentPut("remainTime", untilMidnight()))
                        .fluentPut("nextFlashSale", flashSession(mall, sale.getJSONObject("tomorrow"), from, size).fluentPut("distanceStartTime", untilMidnight()))));
                return;
            }
            case "/services/mall/goods/details": {
                JSONObject g = goodsById(mall, fields.get("goodsId"));
                if (g == null) {
                    request.json(answer(404, null));
                    return;
                }
                JSONObject sku0 = g.getJSONArray("skus").getJSONObject(0);
                JSONArray skus = new JSONArray();
                for (JSONObject sku : skus(g)) {
                    skus.add(new JSONObject(true).fluentPut("spec", sku.getString("spec")).fluentPut("marketPrice", g.getDouble("marketPrice"))
                            .fluentPut("costType", costType(sku)).fluentPut("costMoney", sku.getDouble("costMoney"))
                            .fluentPut("costCredit", sku.getIntValue("costCredit")).fluentPut("costOnlyMoney", sku.getDouble("costMoney"))
                            .fluentPut("goodsStock", new JSONObject().fluentPut("stockNumber", sku.getIntValue("stockNumber"))
                                    .fluentPut("skuId", sku.getIntValue("skuId"))));
                }
                JSONObject goods = new JSONObject(true).fluentPut("id", g.getLong("id")).fluentPut("name", g.getString("name"))
                        .fluentPut("status", 2).fluentPut("goodsIconUrl", g.getString("goodsIconUrl")).fluentPut("shareText", g.getString("shareText"))
                        .fluentPut("costType", costType(sku0)).fluentPut("showMoney", sku0.getDouble("costMoney"))
                        .fluentPut("showCredit", sku0.getIntValue("costCredit")).fluentPut("showPrice", g.getDouble("marketPrice"))
                        .fluentPut("costOnlyMoney", sku0.getDouble("costMoney")).fluentPut("postageInfo", g.getString("postageInfo"))
                        .fluentPut("bannerUrls", new JSONArray()).fluentPut("goodsSkus", skus);
                JSONArray usable = offered(mall, taken);
                request.json(answer(200, new JSONObject().fluentPut("goods", goods)
                        .fluentPut("couponInfo", new JSONObject().fluentPut("num", usable.size()).fluentPut("couponList", usable))
                        .fluentPut("component", new JSONArray())));
                return;
            }
            case "/services/topic/checkRedPoint":
                // no topics are kept here: none has changed
                request.json(answer(200, new JSONObject().fluentPut("time", 0).fluentPut("bottomText", "").fluentPut("topRightCornerText", "")));
                return;
            case "/services/topic/creditRecommendList":
                request.json(answer(200, mall.getJSONArray("pointsRecommend"))); // the points page's entries (the coupon centre)
                return;
            case "/services/topic/queryTopicInfo":
                for (JSONObject topic : mall.getJSONArray("topics").toJavaList(JSONObject.class)) {
                    if (topic.getString("id").equals(fields.get("topicId"))) {
                        // its picture on top (as the served picture is sized), then its text
                        JSONArray components = new JSONArray()
                                .fluentAdd(new JSONObject().fluentPut("valueType", "top-image").fluentPut("value", new JSONObject()
                                        .fluentPut("imgUrl", topic.getString("imgurl")).fluentPut("width", 720).fluentPut("height", 300)))
                                .fluentAdd(new JSONObject().fluentPut("valueType", "text").fluentPut("value", new JSONObject().fluentPut("text", topic.getString("text"))));
                        request.json(answer(200, new JSONObject(true).fluentPut("name", topic.getString("name")).fluentPut("text", topic.getString("text"))
                                .fluentPut("imgUrl", topic.getString("imgurl")).fluentPut("shareImgUrl", topic.getString("imgurl"))
                                .fluentPut("url", "http://topic.openapi.example/services/topic/mobileView?topicId=" + topic.getString("id"))
                                .fluentPut("delFlag", "0").fluentPut("status", "30").fluentPut("component", components)));
                        return;
                    }
                }
                // no such topic: it reads as taken off line
                request.json(answer(200, new JSONObject().fluentPut("delFlag", "1")));
                return;
            case "/services/topic/mallRule":
                request.json(answer(200, mall.getString("terms"))); // the mall's terms, paragraphs apart by blank lines
                return;
            case "/services/topic/findTopicList": {
                // the welfare topics, a page of pageSize from pageNum 1
                List<Object> topics = mall.getJSONArray("topics");
                int size = Integer.parseInt(fields.getOrDefault("pageSize", "5")), from = (Integer.parseInt(fields.getOrDefault("pageNum", "1")) - 1) * size;
                request.json(answer(200, new JSONObject().fluentPut("data", topics.subList(Math.min(from, topics.size()), Math.min(from + size, topics.size())))));
                return;
            }
            case "/services/comment/findFirstFew":
            case "/services/comment/page":
                // the goods' notes are what users wrote; none is written here
                request.json(answer(200, new JSONObject().fluentPut("rows", new JSONArray()).fluentPut("total", 0)));
                return;
            case "/services/mall/cart/count": {
                int count = 0;
                for (JSONObject item : cart) {
                    count += item.getIntValue("quantity");
                }
                request.json(answer(200, count));
                return;
            }
            case "/services/mall/cart/add": {
                String skuId = fields.get("skuId");
                JSONObject item = null;
                for (JSONObject line : cart) {
                    if (line.getString("skuId").equals(skuId)) {
                        item = line;
                    }
                }
                if (item == null) {
                    item = cartItem(mall, skuId, user);
                    if (item == null) {
                        request.json(answer(404, null));
                        return;
                    }
                    cart.add(item);
                }
                item.put("quantity", item.getIntValue("quantity") + Integer.parseInt(fields.get("quantity")));
                request.json(answer(200, null));
                return;
            }
            case "/services/mall/cart/list":
                request.json(answer(200, new JSONArray().fluentAdd(new JSONObject().fluentPut("cart", cart))));
                return;
            case "/services/mall/cart/remove":
            case "/services/mall/cart/remove-batch":
                String ids = "," + String.valueOf(fields.containsKey("cartIds") ? fields.get("cartIds") : fields.get("cartId")).replaceAll("[\\[\\] ]", "") + ",";
                cart.removeIf(item -> ids.contains("," + item.getLongValue("cartId") + ","));
                request.json(answer(200, null));
                return;
            case "/services/mall/cart/plus-one":
            case "/services/mall/cart/minus-one": {
                // the calls name the cart line alone: one more or one less, from 1 to its stock
                JSONObject item = cartLine(fields.get("cartId"));
                if (item == null) {
                    request.json(answer(404, null));
                    return;
                }
                int quantity = item.getIntValue("quantity") + (request.path.endsWith("/plus-one") ? 1 : -1);
                item.put("quantity", Math.max(1, Math.min(item.getIntValue("stockNumber"), quantity)));
                request.json(answer(200, new JSONObject(true).fluentPut("cartId", item.get("cartId"))
                        .fluentPut("quantity", item.get("quantity")).fluentPut("stockNumber", item.get("stockNumber"))));
                return;
            }
            case "/services/order/userAddress/add": {
                JSONObject address = new JSONObject(true);
                address.put("id", nextId++);
                keepAddress(user, address, request.json());
                addresses.get(user).add(0, address);
                request.json(answer(200, address.getString("id")));
                return;
            }
            case "/services/order/userAddress/modify":
            case "/services/order/userAddress/setDefaultOrderAddress": {
                // an edit sends the whole address with its flag; setting the default sends it without
                JSONObject address = null;
                for (JSONObject a : addresses.getOrDefault(user, new ArrayList<>())) {
                    if (a.getString("id").equals(fields.get("id"))) {
                        address = a;
                    }
                }
                if (address == null) {
                    request.json(answer(404, null));
                    return;
                }
                JSONObject body = request.json();
                if (request.path.endsWith("/setDefaultOrderAddress")) {
                    body.put("defaultFlag", 1);
                }
                keepAddress(user, address, body);
                request.json(answer(200, address.getString("id")));
                return;
            }
            case "/services/order/userAddress/del":
                addresses.getOrDefault(user, new ArrayList<>()).removeIf(a -> a.getString("id").equals(fields.get("id")));
                request.json(answer(200, null));
                return;
            case "/services/order/address/getVersion":
                // the regions are those the app bundles (its version reads as 2): nothing newer to fetch
                request.json(answer(200, new JSONObject().fluentPut("version", 2)));
                return;
            case "/services/order/address/query":
                request.json(JSON.parseObject(regions()));
                return;
            case "/services/order/userAddress/queryList":
                request.json(answer(200, addresses.getOrDefault(user, new ArrayList<>())));
                return;
            case "/services/order/confirmOrder":
                request.json(answer(200, checkout(mall, fields, user)));
                return;
            case "/services/order/createOrder": {
                JSONObject checkout = checkout(mall, fields, user);
                JSONObject order = new JSONObject(true);
                order.put("id", nextId++);
                order.put("ordersId", order.get("id"));
                order.put("orderSn", "SN" + order.get("id"));
                order.put("status", 0);
                order.put("statusName", "Unpaid");
                order.put("gmtCreated", System.currentTimeMillis());
                order.put("remainTime", 30 * 60 * 1000); // milliseconds, as the client counts
                order.put("realMoney", checkout.getDoubleValue("realMoney"));
                order.put("totalMoney", checkout.getDoubleValue("totalMoney"));
                order.put("address", checkout.get("address"));
                JSONArray items = new JSONArray();
                for (JSONObject line : checkout.getJSONArray("itemList").toJavaList(JSONObject.class)) {
                    items.add(new JSONObject(true).fluentPut("goodsId", line.get("goodsId")).fluentPut("goodsName", line.get("name"))
                            .fluentPut("goodsSkuName", line.get("skuName")).fluentPut("pic", line.get("picUrl"))
                            .fluentPut("buyQuantity", line.get("num")).fluentPut("num", line.get("num"))
                            .fluentPut("realCostMoney", line.get("costMoney")).fluentPut("realCostCredit", line.get("costCredit")));
                }
                order.put("orderItemList", items);
                order.put("ordersNum", items.size());
                order.put("payTypes", checkout.get("payTypes"));
                order.put("newFullPayTypes", new JSONObject().fluentPut("android", new JSONObject()
                        .fluentPut("dft", new JSONObject().fluentPut("1", "ALIPAY")).fluentPut("more", new JSONObject())));
                mine.add(0, order);
                String cartIds = "," + String.valueOf(fields.get("cartIds")).replaceAll("[\\[\\] ]", "") + ",";
                cart.removeIf(item -> cartIds.contains("," + item.getLongValue("cartId") + ","));
                request.json(answer(200, new JSONObject().fluentPut("orderId", order.getLongValue("id"))));
                return;
            }
            case "/services/mallpay/trade/pay":
            case "/services/mallpay/trade/rePay":
                // the payment stand-in: nothing can be paid here, the order stays unpaid
                request.json(answer(30000, null).fluentPut("error", "payment is not available"));
                return;
            case "/services/order/orderDetailForPay":
                for (JSONObject order : mine) {
                    if (order.getString("id").equals(fields.get("orderId"))) {
                        // the time left to pay, counted from when the order was made
                        order.put("remainTime", Math.max(0, order.getLongValue("gmtCreated") + 30 * 60 * 1000 - System.currentTimeMillis()));
                        request.json(answer(200, order));
                        return;
                    }
                }
                request.json(answer(404, null));
                return;
            case "/services/order/cancelOrders":
                // an unpaid order is closed: the order lists show it cancelled
                for (JSONObject order : mine) {
                    if (order.getString("id").equals(fields.get("orderId")) && order.getIntValue("status") == 0) {
                        order.put("status", 4);
                        order.put("statusName", "Cancelled");
                        request.json(answer(200, null));
                        return;
                    }
                }
                request.json(answer(404, null));
                return;
            case "/services/order/package/orderList": {
                JSONArray rows = new JSONArray();
                // the tab's type: 1 unpaid, 2 paid and not sent, 3 sent (none is sent here), else all
                int type = Integer.parseInt(fields.getOrDefault("type", "0"));
                for (JSONObject order : mine) {
                    if (type >= 1 && type <= 3 && order.getIntValue("status") != type - 1) {
                        continue;
                    }
                    JSONObject row = new JSONObject(true);
                    row.putAll(order);
                    row.put("remainTime", Math.max(0, order.getLongValue("gmtCreated") + 30 * 60 * 1000 - System.currentTimeMillis()));
                    row.put("btnList", order.getIntValue("status") == 0
                            ? new JSONArray().fluentAdd(new JSONObject().fluentPut("title", "Pay").fluentPut("code", "PAY")) : new JSONArray());
                    // not yet sent: its goods stand in one package
                    row.put("packageList", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("id", order.get("id"))
                            .fluentPut("statusName", order.get("statusName")).fluentPut("itemList", JSON.parseArray(order.getString("orderItemList")))
                            .fluentPut("btnList", new JSONArray())));
                    rows.add(row);
                }
                request.json(answer(200, new JSONObject().fluentPut("rows", rows).fluentPut("total", rows.size())));
                return;
            }
            case "/services/credit/inner/getUserCreditWithRanking": {
                int credit = credits(user);
                request.json(answer(200, new JSONObject(true).fluentPut("userId", user.matches("\\d+") ? Long.parseLong(user) : 0)
                        .fluentPut("totalCredit", String.valueOf(credit)).fluentPut("freeCredit", String.valueOf(credit))
                        .fluentPut("level", 1).fluentPut("ranking", "1").fluentPut("remindText", mall.getString("pointsNotice"))
                        // the notice's version 1; one the user said not to show again (sent back) is none, -1
                        .fluentPut("remindVersion", "1".equals(fields.get("remindVersion")) ? "-1" : "1")));
                return;
            }
            case "/services/credit/inner/creditRule":
                request.json(answer(200, mall.getString("pointsRules"))); // the points rules, paragraphs apart by blank lines
                return;
            case "/services/credit/inner/getUserCreditLogByDays": {
                // the user's credit records, the latest first, of one changeCreditType if asked, a page of length from page 1
                List<JSONObject> log = AppServer.handler(AccountHandler.class).creditLog(user);
                log.removeIf(record -> fields.containsKey("changeCreditType") && !record.getString("changeCreditType").equals(fields.get("changeCreditType")));
                int length = Integer.parseInt(fields.getOrDefault("length", "7")), from = (Integer.parseInt(fields.getOrDefault("page", "1")) - 1) * length;
                request.json(answer(200, log.subList(Math.min(from, log.size()), Math.min(from + length, log.size()))));
                return;
            }
            case "/services/coupon/getAllCanReceiveCoupon": {
                JSONArray list = offered(mall, taken);
                // the ones the user has not collected yet
                request.json(answer(200, new JSONObject().fluentPut("num", list.size() - taken.size()).fluentPut("couponList", list)
                        .fluentPut("freeCredit", String.valueOf(credits(user)))));
                return;
            }
            case "/services/coupon/goods/findAllCouponListInGoods":
                // the seed's coupons hold for any goods
                request.json(answer(200, new JSONObject().fluentPut("couponList", offered(mall, taken))
                        .fluentPut("freeCredit", String.valueOf(credits(user)))));
                return;
            case "/services/coupon/receiveCoupon":
            case "/services/coupon/receiveCouponByCredit": {
                for (JSONObject c : mall.getJSONArray("coupons").toJavaList(JSONObject.class)) {
                    if (c.getString("code").equalsIgnoreCase(String.valueOf(fields.get("couponCode")))
                            || c.getString("couponDefineId").equals(fields.get("couponId"))) {
                        if (instanceOf(taken, c) == null) {
                            taken.add(coupon(c, nextId++, 1));
                        }
                        request.json(answer(200, new JSONObject().fluentPut("couponVO", instanceOf(taken, c))
                                .fluentPut("num", 1).fluentPut("receiveStatus", 1)
                                .fluentPut("freeCredit", String.valueOf(credits(user)))));
                        return;
                    }
                }
                request.json(answer(149017, null).fluentPut("error", "No coupon has this code"));
                return;
            }
            case "/services/coupon/order/findCouponListInOrder": {
                // the user's coupons that the order's goods reach
                double money = 0;
                for (JSONObject sku : JSON.parseArray(fields.getOrDefault("skuList", "[]"), JSONObject.class)) {
                    money += sku.getDoubleValue("amount") * sku.getIntValue("count");
                }
                JSONArray usable = new JSONArray();
                for (JSONObject c : taken) {
                    if (money >= c.getDoubleValue("amountLimit")) {
                        usable.add(c);
                    }
                }
                request.json(answer(200, new JSONObject().fluentPut("couponList", usable)));
                return;
            }
            case "/services/coupon/pageGoodsByCoupon": {
                // the seed's coupons hold for any goods
                JSONArray rows = new JSONArray();
                for (JSONObject g : goods(mall)) {
                    JSONObject sku = g.getJSONArray("skus").getJSONObject(0);
                    rows.add(new JSONObject(true).fluentPut("goodsId", g.getLong("id")).fluentPut("title", g.getString("name"))
                            .fluentPut("picUrl", g.getString("goodsIconUrl")).fluentPut("marketPrice", g.getString("marketPrice"))
                            .fluentPut("price", sku.getString("costMoney")).fluentPut("credit", sku.getString("costCredit"))
                            .fluentPut("status", 2).fluentPut("costType", costType(sku)));
                }
                request.json(answer(200, new JSONObject().fluentPut("total", rows.size()).fluentPut("rows", rows)));
                return;
            }
            case "/services/coupon/cash/findCouponNumInCash":
                request.json(MissionHandler.answer(200, new JSONObject().fluentPut("count", taken.size())));
                return;
            case "/services/coupon/cash/findCouponListInCash":
                request.json(MissionHandler.answer(200, new JSONObject(true).fluentPut("availableNum", taken.size())
                        .fluentPut("usedNum", 0).fluentPut("invalidNum", 0).fluentPut("availableList", taken)
                        .fluentPut("usedList", new JSONArray()).fluentPut("invalidList", new JSONArray())));
                return;
            default:
                request.json(answer(404, null).fluentPut("error", "no such call"));
        }
    }

    /** The regions as the app bundles them (its assets/city.json), which the server answers too. */
    private static String regions() throws IOException {
        return new String(Files.readAllBytes(Paths.get("src/main/assets/city.json")), StandardCharsets.UTF_8);
    }

    /** The name of the province, city or district with this id. */
    private static String region(String id) throws IOException {
        return region(JSON.parseObject(regions()).getJSONArray("data"), id);
    }

    private static String region(JSONArray places, String id) {
        for (int i = 0; places != null && i < places.size(); i++) {
            JSONObject place = places.getJSONObject(i);
            String name = place.getString("id").equals(id) ? place.getString("name") : region(place.getJSONArray("children"), id);
            if (!name.isEmpty()) {
                return name;
            }
        }
        return "";
    }

    private static List<JSONObject> goods(JSONObject mall) {
        return mall.getJSONArray("goods").toJavaList(JSONObject.class);
    }

    private static List<JSONObject> skus(JSONObject goods) {
        return goods.getJSONArray("skus").toJavaList(JSONObject.class);
    }

    private static JSONObject goodsById(JSONObject mall, String id) {
        for (JSONObject g : goods(mall)) {
            if (g.getString("id").equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** A flash-sale session of the seed: its title and a page of its goods (status 2 sold out). */
    private static JSONObject flashSession(JSONObject mall, JSONObject session, int from, int size) {
        JSONArray list = new JSONArray();
        for (Object id : session.getJSONArray("goods")) {
            JSONObject g = goodsById(mall, String.valueOf(id));
            JSONObject sku = g.getJSONArray("skus").getJSONObject(0);
            list.add(new JSONObject(true).fluentPut("goodsId", g.getLong("id")).fluentPut("title", g.getString("name"))
                    .fluentPut("picUrl", g.getString("goodsIconUrl")).fluentPut("price", sku.getString("costMoney"))
                    .fluentPut("marketPrice", g.getString("marketPrice")).fluentPut("credit", sku.getString("costCredit"))
                    .fluentPut("stockNum", sku.getIntValue("stockNumber")).fluentPut("status", sku.getIntValue("stockNumber") > 0 ? 1 : 2));
        }
        return new JSONObject(true).fluentPut("title", session.getString("title")).fluentPut("goodsPage", new JSONObject()
                .fluentPut("total", list.size()).fluentPut("list", list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
    }

    /** The milliseconds to the next midnight, when today's flash sale ends and tomorrow's starts. */
    private static long untilMidnight() {
        return LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
    }

    private static int costType(JSONObject sku) {
        return sku.getIntValue("costCredit") > 0 ? (sku.getDoubleValue("costMoney") > 0 ? 2 : 0) : 1;
    }

    private JSONObject cartItem(JSONObject mall, String skuId, String user) {
        for (JSONObject g : goods(mall)) {
            for (JSONObject sku : skus(g)) {
                if (sku.getString("skuId").equals(skuId)) {
                    return new JSONObject(true).fluentPut("cartId", nextId++).fluentPut("userId", Long.parseLong(user))
                            .fluentPut("goodsId", g.getLong("id")).fluentPut("goodsName", g.getString("name"))
                            .fluentPut("goodsIconUrl", g.getString("goodsIconUrl")).fluentPut("skuId", sku.getLong("skuId"))
                            .fluentPut("skuSpec", sku.getString("spec")).fluentPut("costType", costType(sku))
                            .fluentPut("costMoney", sku.getDouble("costMoney")).fluentPut("costCredit", sku.getIntValue("costCredit"))
                            .fluentPut("stockNumber", sku.getIntValue("stockNumber")).fluentPut("status", 2)
                            .fluentPut("isUpshelf", true).fluentPut("quantity", 0).fluentPut("gmtCreated", System.currentTimeMillis());
                }
            }
        }
        return null;
    }

    /** The cart line with this id, in whichever user's cart (the quantity calls name no user). */
    private JSONObject cartLine(String cartId) {
        for (List<JSONObject> lines : carts.values()) {
            for (JSONObject line : lines) {
                if (line.getString("cartId").equals(cartId)) {
                    return line;
                }
            }
        }
        return null;
    }

    /** Keeps the address as sent, with its regions' names and its flag as true/false; a default one is the user's only default. */
    private void keepAddress(String user, JSONObject address, JSONObject body) throws IOException {
        address.putAll(body);
        address.remove("sign");
        address.put("defaultFlag", body.getIntValue("defaultFlag") == 1);
        address.put("provinceName", region(address.getString("province")));
        address.put("cityName", region(address.getString("city")));
        address.put("districtName", region(address.getString("district")));
        for (JSONObject a : addresses.computeIfAbsent(user, k -> new ArrayList<>())) {
            if (a != address && address.getBooleanValue("defaultFlag")) {
                a.put("defaultFlag", false);
            }
        }
    }

    /** The checkout of the goods in goodsEntityMap, to the chosen address or the last one added, with the coupon chosen (or the largest). */
    private JSONObject checkout(JSONObject mall, Map<String, String> fields, String user) {
        JSONObject entities = JSON.parseObject(fields.get("goodsEntityMap"));
        JSONArray items = new JSONArray();
        double money = 0;
        int credit = 0;
        for (String skuId : entities.keySet()) {
            JSONObject entity = entities.getJSONObject(skuId);
            JSONObject line = cartItem(mall, skuId, user);
            int num = entity.getIntValue("num");
            money += line.getDoubleValue("costMoney") * num;
            credit += line.getIntValue("costCredit") * num;
            items.add(new JSONObject(true).fluentPut("skuId", line.get("skuId")).fluentPut("goodsId", line.get("goodsId"))
                    .fluentPut("name", line.get("goodsName")).fluentPut("picUrl", line.get("goodsIconUrl")).fluentPut("num", num)
                    .fluentPut("skuName", line.get("skuSpec")).fluentPut("costMoney", line.getDouble("costMoney"))
                    .fluentPut("costCredit", (double) line.getIntValue("costCredit")).fluentPut("costOnlyMoney", line.getDouble("costMoney"))
                    .fluentPut("price", (int) Math.round(line.getDoubleValue("costMoney"))).fluentPut("credit", line.getIntValue("costCredit")));
        }
        JSONObject address = null;
        for (JSONObject a : addresses.getOrDefault(user, new ArrayList<>())) {
            if (address == null || a.getString("id").equals(fields.get("addressId"))) {
                address = a;
            }
        }
        JSONObject coupon = null;
        // couponFlag 1: the client leaves the choice to the server, which takes the largest coupon the goods reach
        boolean largest = "1".equals(fields.get("couponFlag"));
        for (JSONObject c : coupons.getOrDefault(user, new ArrayList<>())) {
            if ((largest ? coupon == null || c.getDoubleValue("denomination") > coupon.getDoubleValue("price")
                    : c.getString("couponInstanceId").equals(fields.get("couponId"))) && money >= c.getDoubleValue("amountLimit")) {
                coupon = new JSONObject().fluentPut("id", c.get("couponInstanceId")).fluentPut("type", c.get("couponType"))
                        .fluentPut("price", c.get("denomination")).fluentPut("title", c.get("couponName"));
            }
        }
        double real = Math.max(0, money - (coupon == null ? 0 : coupon.getDoubleValue("price")));
        return new JSONObject(true).fluentPut("itemList", items).fluentPut("address", address).fluentPut("coupon", coupon)
                .fluentPut("haveCouponFlag", !coupons.getOrDefault(user, new ArrayList<>()).isEmpty())
                .fluentPut("totalMoney", real).fluentPut("realMoney", real).fluentPut("postageMoney", 0)
                .fluentPut("costWallet", 0).fluentPut("costCredit", credit).fluentPut("userWallet", 0)
                .fluentPut("userCredit", credits(user)).fluentPut("walletFlag", false).fluentPut("creditFlag", credit > 0)
                .fluentPut("payTypes", new JSONObject().fluentPut("android", new JSONObject().fluentPut("1", "ALIPAY")));
    }

    /** The seed's coupons, each marked taken (receiveStatus 1, with its instance) as the user holds it. */
    private static JSONArray offered(JSONObject mall, List<JSONObject> taken) {
        JSONArray list = new JSONArray();
        for (JSONObject c : mall.getJSONArray("coupons").toJavaList(JSONObject.class)) {
            JSONObject held = instanceOf(taken, c);
            list.add(coupon(c, held == null ? -1 : held.getLongValue("couponInstanceId"), held == null ? 0 : 1));
        }
        return list;
    }

    private static JSONObject instanceOf(List<JSONObject> taken, JSONObject define) {
        for (JSONObject c : taken) {
            if (c.getIntValue("couponDefineId") == define.getIntValue("couponDefineId")) {
                return c;
            }
        }
        return null;
    }

    /** A coupon in the fields the mall's coupon centre and the wallet's coupon list read. */
    private static JSONObject coupon(JSONObject define, long instanceId, int received) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        long now = System.currentTimeMillis();
        int days = define.getIntValue("days");
        return new JSONObject(true).fluentPut("couponInstanceId", instanceId).fluentPut("couponDefineId", define.get("couponDefineId"))
                .fluentPut("couponName", define.get("couponName")).fluentPut("summary", define.get("summary"))
                .fluentPut("couponType", define.get("type")).fluentPut("denomination", define.get("denomination"))
                .fluentPut("amountLimit", define.get("amountLimit")).fluentPut("leftDay", days).fluentPut("status", 1)
                .fluentPut("canuse", 1).fluentPut("receiveType", 1).fluentPut("receiveCondition", 0).fluentPut("receiveStatus", received)
                .fluentPut("leftNum", 100).fluentPut("receivedNum", received)
                .fluentPut("beginTime", day.format(new Date(now))).fluentPut("endTime", day.format(new Date(now + days * DAY)))
                .fluentPut("datetime", day.format(new Date(now)) + "-" + day.format(new Date(now + days * DAY)));
    }

    private static JSONObject answer(int code, Object data) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("success", code == 200).fluentPut("data", data);
    }

    /** The sign as SignUtils.sign makes it: HmacSHA256 (Base64) over the URL-encoded sorted "name=value&...", URL-encoded. */
    static boolean signed(Map<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (!field.getKey().equals("sign")) {
                text.append(field.getKey().trim()).append('=').append(field.getValue()).append('&');
            }
        }
        if (text.length() == 0) {
            return false;
        }
        String encoded = URLEncoder.encode(text.substring(0, text.length() - 1), "UTF-8")
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String hmac = Base64.getEncoder().encodeToString(mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8)));
        String sign = fields.get("sign");
        // a JSON body carries it URL-encoded, a query (decoded) as the Base64 text
        return hmac.equals(sign) || URLEncoder.encode(hmac, "UTF-8").equals(sign);
    }
}

/*
 * Contract for storing, per user, the ids of paid but unconfirmed orders and a message for each
 * order.
 */
package cn.garmevio.jane.pay.config;

import java.util.Set;

public interface JavpayConfiguration {

    String getPaidNotConfirmKey();

    Set<String> getPaidIds(String uid);

    void remove(String uid, String orderId);

    void add(String uid, String orderId, String message);

    String take(String uid, String orderId);

}

/*
 * Keeps, per user id, the orders that were paid but not yet confirmed, in a preferences file
 * reached through SpHelper. The key equal to the uid holds one comma-joined list of order ids, and
 * the key uid_orderId holds that order's message. add writes both entries. remove and take both
 * run removeValue, which deletes both entries; only take passes the message back.
 * getPaidNotConfirmKey builds a key from the logged-in user, and the other methods here do not
 * read it.
 */
package cn.garmevio.jane.pay.config.impl;

import android.text.TextUtils;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.pay.config.JavpayConfiguration;

import com.blankj.utilcode.util.SPUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class JavpayConfigurationImpl implements JavpayConfiguration {

    private static final String KEY_PREFIX = "paid_but_not_confirm";
    private static final String SEPARATOR = ",";
    private static JavpayConfigurationImpl instance;

    /**
     * Creates the shared instance on first use. The second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static JavpayConfiguration getInstance() {
        if (instance == null) {
            synchronized (JavpayConfigurationImpl.class) {
                if (instance == null) {
                    instance = new JavpayConfigurationImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public String getPaidNotConfirmKey() {
        if (Configure.isLoggedIn()) {
            String uid = Configure.getPocoUid();
            if (!TextUtils.isEmpty(uid)) {
                return KEY_PREFIX + "_" + uid;
            }
        }
        return null;
    }

    @Override
    public Set<String> getPaidIds(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            String value = SpHelper.getPrefs().getString(uid);
            if (!TextUtils.isEmpty(value)) {
                StringTokenizer st = new StringTokenizer(value, SEPARATOR);
                Set<String> set = new HashSet<>();
                while (st.hasMoreTokens()) {
                    set.add(st.nextToken());
                }
                return set;
            }
        }
        return null;
    }

    @Override
    public void add(String uid, String orderId, String message) {
        boolean isValid = !TextUtils.isEmpty(uid)
                && !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(message);
        if (isValid) {
            Set<String> orderIds = getPaidIds(uid);
            if (orderIds == null) {
                orderIds = new HashSet<>();
            }
            // A duplicate order id is ignored, and the message stored with it first is kept.
            if (!orderIds.contains(orderId)) {
                orderIds.add(orderId);
                saveIds(uid, orderIds);
                SpHelper.getPrefs().put(buildKey(uid, orderId), message);
            }
        }
    }

    private void saveIds(String uid, Set<String> orderIds) {
        // Counts down the size so the separator goes only between ids; two ids give "a,b" with no
        // trailing comma. HashSet order is not fixed, so the saved order can change between
        // writes. An empty set saves an empty string, which getPaidIds then reads as null.
        StringBuilder builder = new StringBuilder();
        int size = orderIds.size();
        Iterator<String> it = orderIds.iterator();
        while (it.hasNext()) {
            String id = it.next();
            builder.append(id);

            size--;
            if (size != 0) {
                builder.append(SEPARATOR);
            }
        }
        SpHelper.getPrefs().put(uid, builder.toString());
    }

    private String buildKey(String uid, String orderId) {
        return uid + "_" + orderId;
    }

    @Override
    public void remove(String uid, String orderId) {
        removeValue(uid, orderId);
    }

    private String removeValue(String uid, String orderId) {
        boolean isValid = !TextUtils.isEmpty(uid)
                && !TextUtils.isEmpty(orderId);
        if (isValid) {
            Set<String> orderIds = getPaidIds(uid);
            if (orderIds != null && !orderIds.isEmpty()) {
                Iterator<String> it = orderIds.iterator();
                while (it.hasNext()) {
                    String id = it.next();
                    if (orderId.equals(id)) {
                        // Returning right after this removal means the iterator is never advanced
                        // over the changed set. The message is read before its key is deleted so
                        // it can be returned.
                        orderIds.remove(id);
                        saveIds(uid, orderIds);
                        String key = buildKey(uid, orderId);
                        String msg = SpHelper.getPrefs().getString(key);
                        SpHelper.getPrefs().remove(key);
                        return msg;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String take(String uid, String orderId) {
        return removeValue(uid, orderId);
    }

    // Preferences file holding the paid but unconfirmed orders
    private static final class SpHelper {
        private static final String PREFS_NAME = "javpay";

        public static SPUtils getPrefs() {
            return SPUtils.getInstance(PREFS_NAME);
        }
    }
}

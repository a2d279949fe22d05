/*
 * Holds a process-wide map from Long keys to Cart records, each with a cart id, a check state, a
 * shelf state and a count. Because the map is static, its entries last for the life of the process
 * unless callers remove them.
 */
package com.elnenor.beautymall.bean.shopbag;

import java.util.HashMap;
import java.util.Map;

public class ShopBagCheckState {

    /**
     * This is a plain HashMap with no locking. Callers supply the key, and nothing here ties it to
     * the cartId stored inside the Cart.
     */
    public static Map<Long, Cart> checkSatates = new HashMap<>();

    public static class Cart {
        private long cartId;
        private boolean isChecked;
        private boolean isUpshelf;
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getCartId() {
            return cartId;
        }

        public Cart() {
        }

        /**
         * Sets all four fields at once; the empty constructor leaves them at 0 and false until the
         * setters are called.
         */
        public Cart(long cartId, boolean isChecked, boolean isUpshelf, int count) {
            this.cartId = cartId;
            this.isChecked = isChecked;
            this.isUpshelf = isUpshelf;
            this.count = count;
        }

        public void setCartId(long cartId) {
            this.cartId = cartId;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public boolean isUpshelf() {
            return isUpshelf;
        }

        public void setUpshelf(boolean upshelf) {
            isUpshelf = upshelf;
        }

        @Override
        public String toString() {
            return "Cart{" +
                    "cartId=" + cartId +
                    ", isChecked=" + isChecked +
                    ", isUpshelf=" + isUpshelf +
                    ", count=" + count +
                    '}';
        }
    }
}

/*
 * Checks whether a button name belongs to the fixed set allowed for an unpaid, paid or
 * order-detail type, matching names case-insensitively.
 */
package com.elnenor.beautymall.constant;

public class OrderBtnList {
    public enum OrderBtnType {
        UNPAID, PAID, ORDER_DETAIL
    }

    private static String[] mUnpaidOrderBtnList = {"btn_pay", "btn_cancel"};
    /**
     * The paid list also holds both unpaid entries.
     */
    private static String[] PaidOrderBtnList = {"btn_pay", "btn_cancel", "btn_confirm", "btn_logistics",
            "btn_view_details", "btn_comment", "btn_commented"};
    private static String[] OrderDetailsBtnList = {"btn_confirm", "btn_logistics", "btn_after_sale", "btn_refund",
            "btn_refunded","btn_after_sale_processing", "btn_comment", "btn_commented"};

    /**
     * Scans only the array for the given type and returns true on the first case-insensitive
     * match: (BTN_PAY, UNPAID) is true, (btn_confirm, UNPAID) is false, and a null name or null
     * type gives false.
     */
    public static boolean mappingOrderBtnList(String btnName, OrderBtnType orderBtnType) {
        if (orderBtnType == OrderBtnType.UNPAID) {
            for (String btn : mUnpaidOrderBtnList) {
                if (btn.equalsIgnoreCase(btnName)) {
                    return true;
                }
            }
        } else if (orderBtnType == OrderBtnType.PAID) {
            for (String btn : PaidOrderBtnList) {
                if (btn.equalsIgnoreCase(btnName)) {
                    return true;
                }
            }
        } else if (orderBtnType == OrderBtnType.ORDER_DETAIL) {
            for (String btn : OrderDetailsBtnList) {
                if (btn.equalsIgnoreCase(btnName)) {
                    return true;
                }
            }
        }

        return false;
    }

}

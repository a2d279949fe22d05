/*
 * Styles order action buttons, each a TextView named by a string. applyStyle sets visibility from
 * OrderBtnList's mapping for the button type, then size, background shape and text color per name.
 * getButtonCode turns the same names into integer codes. The lazily created shared instance holds
 * no other state, so calls can come in any order.
 */
package com.elnenor.beautymall.manager.orderbtn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.constant.OrderBtnList;

public class OrderButtonStyler {

    private OrderButtonStyler() {

    }

    private static OrderButtonStyler instance = null;

    /**
     * Lazily creates the shared styler; it has no fields besides the instance itself.
     */
    public static OrderButtonStyler getInstance() {
        if (instance == null) {
            synchronized (OrderButtonStyler.class) {
                if (instance == null) {
                    instance = new OrderButtonStyler();
                }
            }
        }
        return instance;
    }

    public void applyStyle(OrderBtnList.OrderBtnType btnType, TextView textView, String btnName) {
        // Visibility depends on OrderBtnList's lookup of the name for the given type; the styling
        // below runs even when the button ends up GONE.
        textView.setVisibility(OrderBtnList.mappingOrderBtnList(btnName, btnType) ? View.VISIBLE : View.GONE);

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        // Default size is x160 by x56; pay, comment and commented narrow it to x134 in their
        // branches. Missing params are replaced by plain ViewGroup.LayoutParams so the sizes have
        // somewhere to go.
        int width = (int) textView.getContext().getResources().getDimension(R.dimen.x160);
        int height = (int) textView.getContext().getResources().getDimension(R.dimen.x56);
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }
        layoutParams.width = width;
        layoutParams.height = height;

        // Three looks are used. The logistics shape with 666666 text serves logistics and
        // commented. The confirm shape with f5808e serves confirm, pay, comment and view details.
        // The apply-sale shape takes 999999 for refund, after sale, processing and refunded, and
        // 666666 for cancel. An unknown name keeps its current background and color but still gets
        // the default size.
        if (btnName.equals("btn_logistics")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_check_logistics));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_666666));
        } else if (btnName.equals("btn_confirm")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_confirm_goods));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_f5808e));
        } else if (btnName.equals("btn_pay")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_confirm_goods));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_f5808e));
            width = (int) textView.getContext().getResources().getDimension(R.dimen.x134);
            height = (int) textView.getContext().getResources().getDimension(R.dimen.x56);
            layoutParams.width = width;
            layoutParams.height = height;
        } else if (btnName.equals("btn_refund")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_apply_sale));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_999999));
        } else if (btnName.equals("btn_after_sale")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_apply_sale));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_999999));
        } else if (btnName.equals("btn_after_sale_processing")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_apply_sale));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_999999));
        } else if (btnName.equals("btn_refunded")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_apply_sale));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_999999));
        } else if (btnName.equals("btn_comment")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_confirm_goods));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_f5808e));
            width = (int) textView.getContext().getResources().getDimension(R.dimen.x134);
            height = (int) textView.getContext().getResources().getDimension(R.dimen.x56);
            layoutParams.width = width;
            layoutParams.height = height;
        } else if (btnName.equals("btn_commented")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_check_logistics));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_666666));
            width = (int) textView.getContext().getResources().getDimension(R.dimen.x134);
            height = (int) textView.getContext().getResources().getDimension(R.dimen.x56);
            layoutParams.width = width;
            layoutParams.height = height;
        } else if (btnName.equals("btn_view_details")) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_confirm_goods));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_f5808e));
        } else if ((btnName.equals("btn_cancel"))) {
            textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(R.drawable.bm_shape_order_detail_apply_sale));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.bm_color_666666));
        }
        // The params are always written back, which also attaches newly created ones to the view.
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Names are compared exactly and case-sensitively. Example: btn_pay gives 3 and btn_commented
     * gives 8, while btn_view_details, btn_cancel and any unknown name give 0.
     */
    public int getButtonCode(String btnName) {
        int btnCode = 8;
        if (btnName.equals("btn_logistics")) {
            btnCode = 1;
        } else if (btnName.equals("btn_confirm")) {
            btnCode = 2;
        } else if (btnName.equals("btn_pay")) {
            btnCode = 3;
        } else if (btnName.equals("btn_refund")) {
            btnCode = 4;
        } else if (btnName.equals("btn_after_sale")) {
            btnCode = 5;
        } else if (btnName.equals("btn_after_sale_processing")) {
            btnCode = 6;
        } else if (btnName.equals("btn_refunded")) {
            btnCode = 7;
        } else if (!btnName.equals("btn_comment") && !btnName.equals("btn_commented")) {
            // comment buttons keep 8, everything else is 0
            btnCode = 0;
        }
        return btnCode;
    }
}

/*
 * Shows the user's saved addresses in a RecyclerView, one row per entry of dataList, with name,
 * phone, joined address, an optional label and a default-address checkbox. RecyclerView calls go
 * through onCreateViewHolder and onBindViewHolder to createItemViewHolder and bindItem. bindItem
 * first lets BaseAdapter wire row clicks, then fillItem fills the row. The edit and delete icons
 * share the click listener passed to the constructor and carry the bean or its id in their tags.
 * Checkbox presses reach onCheckedChanged, which hands the row position and bean to the
 * OnAddressActionListener.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.placeorder.AddressList;
import com.elnenor.beautymall.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressLibsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = AddressLibsAdapter.class.getSimpleName();
    /**
     * Touch-area paddings in pixels, read from the x80 and x40 dimensions in the constructor and
     * passed to ClickUtils for both icons.
     */
    private final float largeSize;
    private final float smallSize;
    private List<AddressList.DataBean> dataList;    // 用户地址数据集合
    private final Context context;
    private OnAddressActionListener actionListener;
    private boolean dataLoaded;
    private LayoutInflater inflater;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    private View.OnClickListener clickListener4;
    /*构造函数*/
    public AddressLibsAdapter(Context context, List<AddressList.DataBean> beanList, View.OnClickListener clickListener4) {
        // A null list becomes an empty list, so getItemCount, fillItem and setData can rely on
        // dataList. A non-null list is kept by reference, so the caller's list and the adapter
        // share later changes.
        if (beanList == null) {
            dataList = new ArrayList<AddressList.DataBean>();
        } else {
            this.dataList = beanList;
        }
        this.context = context;
        this.clickListener4=clickListener4;
        inflater = LayoutInflater.from(context);
        smallSize = context.getResources().getDimension(R.dimen.x40);
        largeSize = context.getResources().getDimension(R.dimen.x80);
    }

    private AddressSelectCallback callback;
    public void setAddressActionListener(OnAddressActionListener listener) {
        this.actionListener = listener;
    }
    public void setLongClickListener(AddressSelectCallback callback){
        this.callback=callback;
    }
    /**
     * Replaces the contents of the existing list in place instead of swapping the reference. The
     * copy is taken first because addresses may be the very list held in dataList, and clearing it
     * would then empty the source too. A null argument leaves the rows unchanged.
     */
    public void setData(List<AddressList.DataBean> addresses) {
        dataLoaded = true;
        if (addresses != null) {
            List<AddressList.DataBean> copy = new ArrayList<AddressList.DataBean>(addresses);
            dataList.clear();
            dataList.addAll(copy);
            notifyDataSetChanged();
        }
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_address_libs, parent, false);
        return CommonViewHolder.create(v);
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public void bindItem(CommonViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        fillItem(holder, position);
    }
    private void fillItem(CommonViewHolder holder, final int position) {
        TextView txtName = (TextView) holder.findView(R.id.txt_address_libs_name);
        TextView txtPhoneNum = (TextView) holder.findView(R.id.txt_address_libs_telnumber);
        TextView txtAddress = (TextView) holder.findView(R.id.txt_address_libs_address);
        CheckBox cBoxAddress = (CheckBox) holder.findView(R.id.cbox_address_libs_default);
        ImageView imgAddressEdit = (ImageView) holder.findView(R.id.img_address_libs_edit);
        ImageView imgAddressDelete = (ImageView) holder.findView(R.id.img_address_libs_delete);
        TextView txtTag= (TextView) holder.findView(R.id.txt_address_libs_lable);
        TextView tipDefault = (TextView) holder.findView(R.id.txt_tips_address_default);
        View space= holder.findView(R.id.space_address_libs);
        // The spacer under a row is hidden only on the last row. For example, with 3 items, rows 0
        // and 1 show it and row 2 does not.
        space.setVisibility(position==getItemCount()-1?View.GONE:View.VISIBLE);
        // Reset to visible because a recycled view may still have the label hidden by the row it
        // showed before.
        txtTag.setVisibility(View.VISIBLE);
        // The label's width from the layout is kept in its tag the first time the view is bound.
        if (txtTag.getTag() == null) {
            txtTag.setTag(txtTag.getLayoutParams().width);
        }

        // The listener is attached before setChecked below, so the programmatic check also reaches
        // onCheckedChanged. That method acts only on pressed buttons, which filters these calls
        // out.
        cBoxAddress.setOnCheckedChangeListener(this);
        ClickUtils.expandTouchArea(imgAddressEdit, (int) largeSize, (int) largeSize, (int)smallSize, (int) smallSize);
        ClickUtils.expandTouchArea(imgAddressDelete, (int) largeSize, (int) largeSize, (int)smallSize, (int) smallSize);

        imgAddressDelete.setOnClickListener(clickListener4);
        imgAddressEdit.setOnClickListener(clickListener4);

        // The delete icon's tag holds only the address id, while the edit icon's tag holds the
        // whole bean. The shared clickListener4 must tell the two apart by view.
        imgAddressDelete.setTag(dataList.get(position).getId());

        final AddressList.DataBean bean= dataList.get(position);
        imgAddressEdit.setTag(bean);
        String contactUser=bean.getContactUser();
        String contactPhone=bean.getContactPhone();
        String detailad=bean.getDetailAddress();
        String provincename=bean.getProvinceName();
        String cityname=bean.getCityName();
        String districtname=bean.getDistrictName();
        String address=bean.getAddress();
        if (contactUser!=null) {
            txtName.setText(contactUser);
        } else {
            txtName.setText("");
        }
        if(contactPhone!=null){
            txtPhoneNum.setText(contactPhone);
        } else {
            txtPhoneNum.setText("");
        }
        // Concatenating a null part yields the text "null", which replace strips. For example, a
        // null province with city "A", district "B" and address "C" gives "nullABC", then "ABC".
        txtAddress.setText((provincename+cityname+districtname+address).replace("null",""));
        cBoxAddress.setChecked(dataList.get(position).getDefaultFlag());
        // The row position stored here is how onCheckedChanged finds the bean.
        cBoxAddress.setTag(position);
        tipDefault.setText( dataList.get(position).getDefaultFlag() ? "默认地址" : "设为默认");
        if (!TextUtils.isEmpty(dataList.get(position).getLabel())) {
            String label = dataList.get(position).getLabel();
            // A one-character label gets the fixed x64 width; longer labels get the layout's width.
            if (label.length() >1) {
                ViewGroup.LayoutParams params = txtTag.getLayoutParams();
                // Restores the width saved in the tag, since a recycled view may still carry the
                // x64 width set for a one-character label.
                params.width = (int) txtTag.getTag();
                txtTag.setLayoutParams(params);
                txtTag.setText(label);
            } else {
                ViewGroup.LayoutParams layoutParams= txtTag.getLayoutParams();
                layoutParams.width= (int) context.getResources().getDimension(R.dimen.x64);
                txtTag.setLayoutParams(layoutParams);
                txtTag.setText(label);

            }
        } else {
            txtTag.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses are handled; the setChecked call during binding also lands here, but
        // the button is not pressed then.
        if(buttonView.isPressed()){
        final    int tag = (int) buttonView.getTag();
            // If the first row is already the default, a press cannot uncheck it: the box is
            // re-checked and no action fires. Any other press passes the row and bean to
            // actionListener, which must be set before the user taps.
            if(tag==0&& dataList.get(tag).getDefaultFlag()){
                buttonView.setChecked(true);
            }else {
                AddressList.DataBean bean= dataList.get(tag);
               actionListener.onAddressAction(tag,bean);
            }
        }
    }

    /**
     * Has no methods; setLongClickListener only stores it.
     */
    public interface AddressSelectCallback {
    }


    /**
     * Receives the position and bean of an address whose default checkbox the user pressed.
     */
    public interface OnAddressActionListener {
        void onAddressAction(int position, AddressList.DataBean bean);
    }


}

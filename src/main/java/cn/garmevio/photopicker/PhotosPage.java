/*
 * Shows a list of CameraInfo entries in a four-column grid whose cells come from
 * PhotosPageAdapter, built for one picker type fixed at construction. Callers set the data and a
 * click listener, both forwarded to the adapter, and refresh() redraws the grid.
 */
package cn.garmevio.photopicker;

import android.content.Context;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.adapter.PhotosPageAdapter;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.PickerClickListener;

import java.util.List;

public class PhotosPage extends RelativeLayout {

    private Context context;
    private int pickerType = -1;

    private PhotosPageAdapter adapter;
    private GridView gridView;
    private RelativeLayout.LayoutParams gridParams;

    private PickerClickListener pickerClickListener;


    private List<CameraInfo> data;


    public PhotosPage(Context context, int pickerType) {
        super(context);
        this.context = context;
        this.pickerType = pickerType;

        initViews();
    }

    /**
     * Null or empty input is only stored: the adapter is neither given it nor refreshed. In
     * MODE_CAMERA a blank CameraInfo is inserted at index 0 of the caller's own list, so passing
     * the same list twice adds a second blank entry.
     */
    public void setData(List<CameraInfo> data) {
        this.data = data;
        if (this.data != null && this.data.size() > 0) {
            if (pickerType == PickerHelper.MODE_CAMERA) {
                CameraInfo info = new CameraInfo();
                this.data.add(0, info);
            }
            adapter.setCameras(this.data);
            refresh();
        }
    }


    public void setPickerClickListener(PickerClickListener pickerClickListener) {
        this.pickerClickListener = pickerClickListener;
        // Safe to call at any time after construction, because the constructor has already created
        // the adapter.
        adapter.setPickerClickListener(this.pickerClickListener);
    }

    private void initViews() {
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing(Utils.scaleSize(4));
        gridView.setHorizontalSpacing(4);
        gridView.setVerticalScrollBarEnabled(false);
        gridParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridParams.setMargins(0, Utils.scaleSize(4), 0, 0);
        addView(gridView, gridParams);
        adapter = new PhotosPageAdapter(context, pickerType);
        gridView.setAdapter(adapter);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the stored list in place but does not notify the adapter; refresh() does that.
     */
    public void clearData() {
        if (data != null) {
            data.clear();
        }
    }
}

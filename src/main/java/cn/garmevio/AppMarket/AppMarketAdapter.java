package cn.garmevio.AppMarket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows the apps of the current tab, one AppItemLayout a row (rows are reused).
 */
public class AppMarketAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AppItemInfo> data = new ArrayList<AppItemInfo>();

	public AppMarketAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<AppItemInfo> data) {
		this.data = data != null ? data : new ArrayList<AppItemInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemLayout item = convertView instanceof AppItemLayout ? (AppItemLayout) convertView : new AppItemLayout(context);
		item.bind(data.get(position), position);
		return item;
	}
}

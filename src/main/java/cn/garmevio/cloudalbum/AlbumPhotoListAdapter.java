/*
 * Lists photo groups from a map of names to photos, one row per key with a title and a nested
 * grid. setGroups copies the keys into a list whose order follows the map's iteration order. Each
 * getView builds a fresh AlbumPhotoGridAdapter over that key's list. Outside edit mode, a tap
 * passes the group and index to the callback and a long press sets up a select-all button. Long
 * presses and the nested grids both report edit-mode changes through the same callback.
 */
package cn.garmevio.cloudAlbum;

import com.velrivex.common.friendpage.MyGridView;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.PhotoInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumPhotoListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Maps row position to group key, so getView can reach map entries by row.
	 */
	List<String> keys = new ArrayList<String>();
	Map<String, List<PhotoInfo>> groups;
	private ImageLoader imageLoader;
	AlbumPhotoListAdapter$ListAdapterCallback callback;
	String folderName;
	
	public AlbumPhotoListAdapter(String folderName, Context context, ImageLoader imageLoader, AlbumPhotoListAdapter$ListAdapterCallback callback) {
		super();
		this.context = context;
		this.imageLoader = imageLoader;
		this.folderName = folderName;
		this.callback = callback;
	}

	/**
	 * Needs a non-null map and does not notify, so callers must refresh the list themselves.
	 */
	public void setGroups(Map<String, List<PhotoInfo>> groups) {
		this.groups = groups;
		keys.clear();
		keys.addAll(groups.keySet());
	}

	@Override
	public int getCount() {
		return keys.size();
	}
	
	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlbumPhotoListAdapter$ViewHolder holder = null;
		if (convertView == null) {
			holder = new AlbumPhotoListAdapter$ViewHolder();
			convertView = LayoutInflater.from(context).inflate(CloudAlbumConfig.PHOTO_LIST_ITEM_LAYOUT, null);

			holder.title = (TextView) convertView.findViewById(CloudAlbumConfig.PHOTO_LIST_ITEM_TITLE);
			holder.grid = (MyGridView) convertView.findViewById(CloudAlbumConfig.PHOTO_LIST_ITEM_GRID);

			convertView.setTag(holder);
		} else {
			holder = (AlbumPhotoListAdapter$ViewHolder) convertView.getTag();
		}

		// The row title is the group key, trimmed.
		holder.title.setText(keys.get(position).toString().trim());
		if (holder.grid != null) {
			// A new grid adapter on every bind, over the same list object held in groups, so
			// selection flags set in the grid are visible here.
			final AlbumPhotoGridAdapter adapter = new AlbumPhotoGridAdapter(context, groups.get(keys.get(position)), imageLoader, new AlbumPhotoGridAdapter$GridAdpterCallback() {
				
				@Override
				public void onEditModeShown() {
					if(AlbumPhotoListAdapter.this.callback != null) {
						AlbumPhotoListAdapter.this.callback.onEditModeChanged();
					}
				}
			});

			holder.grid.setAdapter(adapter);

			holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
					// In edit mode a tap only refreshes this adapter and the row's grid adapter.
					if (CloudAlbumInnerLayout.isLoading) {
						notifyDataSetChanged();
						adapter.notifyDataSetChanged();
					} else {
						if (!CloudAlbumInnerLayout.isLoading) {
							notifyDataSetChanged();
							adapter.notifyDataSetChanged();
							if(callback != null) {
								// position is the row and position1 is the photo's index inside
								// that group.
								callback.onFolderClick(folderName, position1, groups.get(keys.get(position)));
							}
						}
					}
				}
			});

			holder.grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position1, long id) {
					if (!CloudAlbumInnerLayout.isLoading) {
						// Posted to the content view, so the button setup runs on the UI thread
						// after the current touch event finishes.
						CloudAlbumConfig.absPhotoHolder.getContentView().post(new Runnable() {
							@Override
							public void run() {
								TextView chooseButton = (TextView) CloudAlbumConfig.absPhotoHolder.getChooseButton();
								chooseButton.setVisibility(View.VISIBLE);
                                chooseButton.setText(CloudAlbumConfig.THEME_CHOOSE);
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setColor(CloudAlbumConfig.CUSTOM_COLOR);
                                drawable.setCornerRadius(CloudAlbumConfig.scaleSize(29));
                                chooseButton.setBackgroundDrawable(drawable);

								// Selects every photo of this group
								chooseButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Select-all marks every photo in this group and adds each
										// id, then asks the host to refresh through onDataChanged.
										List<PhotoInfo> temList = groups.get(keys.get(position));
										int photoCount = temList.size();
										for (int i = 0; i < photoCount; i++) {
											temList.get(i).selected = true;
											CloudAlbumInnerLayout.selectedPhotos.add(temList.get(i).photoId);
										}

										if (callback != null) {
											callback.onDataChanged();
										}
									}
								});
							}
						});
					}

					// Runs on every long press, in edit mode or not; returning true consumes the
					// event, so no item click follows.
					if (callback != null) {
						callback.onEditModeChanged();
					}
					return true;
				}
			});
		}
		return convertView;
	}
}

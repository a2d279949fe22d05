package cn.garmevio.pagePhotoPicker;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageStore.ImageInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.IPage;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The image grid of PhotoPickerPage: the images of one folder, or all images for a null folder.
 * A tap hands the image to the pre-choose listener, or, without one, opens the viewer through the
 * browse listener; a long tap always opens the viewer. Selected images are drawn dimmed.
 */
public class ImagePage extends RelativeLayout implements IPage
{
	public interface OnImageSelectListener
	{
		/** The page has been filled and stands on the picker's stack. */
		void onStack();
		void onAdd();
		void onRemove();
	}

	public interface OnPreChooseImageListener
	{
		/** @return true when the choice is handled */
		boolean onPreChoose(ImageInfo[] images);
	}

	public interface OnBrowseImageListener
	{
		void onBrowse(int page, List<ImageInfo> images);
	}

	private List<ImageInfo> images = new ArrayList<ImageInfo>();
	private String folder;
	private final Handler handler = new Handler();
	private OnImageSelectListener selectListener;
	private OnPreChooseImageListener preChooseListener;
	private OnBrowseImageListener browseListener;
	private final int thumbSize = Utils.getScreenW() / 3;

	private final BaseAdapter adapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public Object getItem(int position)
		{
			return images.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView view = (ImageView)convertView;
			if(view == null)
			{
				view = new ImageView(getContext());
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(new GridView.LayoutParams(thumbSize, thumbSize));
			}
			ImageInfo info = images.get(position);
			view.setImageBitmap(ImageStore.loadThumbnail(getContext(), info));
			view.setAlpha(info.selected ? 0.5f : 1f);
			return view;
		}
	};

	public ImagePage(Context context)
	{
		super(context);
		GridView grid = new GridView(context);
		grid.setNumColumns(3);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(preChooseListener != null)
				{
					preChooseListener.onPreChoose(new ImageInfo[]{images.get(position)});
				}
				else if(browseListener != null)
				{
					browseListener.onBrowse(position, images);
				}
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(browseListener != null)
				{
					browseListener.onBrowse(position, images);
				}
				return true;
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Reads the folder's images off the UI thread, then shows them. */
	public void loadImages(final String folderName)
	{
		folder = folderName;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final ArrayList<ImageInfo> list = ImageStore.getFolderImages(getContext(), folderName, false);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						images = list != null ? list : new ArrayList<ImageInfo>();
						adapter.notifyDataSetChanged();
						if(selectListener != null)
						{
							selectListener.onStack();
						}
					}
				});
			}
		}).start();
	}

	/** Shows the selection made in the viewer. */
	public void confirmChoose()
	{
		adapter.notifyDataSetChanged();
	}

	public void setOnImageSelectListener(OnImageSelectListener l)
	{
		selectListener = l;
	}

	public void setOnPreChooseImageListener(OnPreChooseImageListener l)
	{
		preChooseListener = l;
	}

	public void setOnBrowseImageListener(OnBrowseImageListener l)
	{
		browseListener = l;
	}

	@Override
	public void onRestore()
	{
		loadImages(folder);
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		images = new ArrayList<ImageInfo>();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}

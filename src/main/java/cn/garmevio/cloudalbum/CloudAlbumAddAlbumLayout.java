package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.jane.util.Utils;

/**
 * The older new-album screen: a back button, the name field with its clear button, the confirm
 * button and a tip line. Once a name is typed (onNameEntered) confirm creates the album, then
 * reads the album list back and hands the new album to onAlbumCreated.
 */
public abstract class CloudAlbumAddAlbumLayout extends RelativeLayout
{
	protected Context context;
	protected Handler handler = new Handler();
	public String userId;
	public String token;
	protected EditText nameEdit;
	protected TextView clearButton;
	protected TextView confirmButton;
	private TextView tipText;

	public CloudAlbumAddAlbumLayout(Context context)
	{
		super(context);
		this.context = context;
		setBackgroundColor(0xfff7afb2);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		int pad = Utils.toPixel(30);
		column.setPadding(pad, pad, pad, pad);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout bar = new LinearLayout(context);
		TextView back = text("返回");
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackClicked();
			}
		});
		bar.addView(back);
		TextView title = text("新建相册");
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		confirmButton = text("确定");
		confirmButton.setTextColor(0x33ffffff);
		bar.addView(confirmButton);
		column.addView(bar);

		LinearLayout field = new LinearLayout(context);
		nameEdit = new EditText(context);
		nameEdit.setHint("请输入相册名称");
		nameEdit.setSingleLine();
		field.addView(nameEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		clearButton = text("清除");
		clearButton.setVisibility(GONE);
		clearButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				nameEdit.setText("");
			}
		});
		field.addView(clearButton);
		column.addView(field);

		tipText = text("");
		tipText.setVisibility(GONE);
		column.addView(tipText);
		initNameWatcher();
	}

	private TextView text(String s)
	{
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextColor(0xffffffff);
		t.setTextSize(17);
		t.setPadding(Utils.toPixel(20), Utils.toPixel(20), Utils.toPixel(20), Utils.toPixel(20));
		return t;
	}

	public void showErrorTips(String msg)
	{
		tipText.setText(msg);
		tipText.setVisibility(VISIBLE);
	}

	/** A name has been typed: confirm now creates the album. */
	public void onNameEntered()
	{
		tipText.setVisibility(GONE);
		confirmButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createAlbum(nameEdit.getText().toString().trim());
			}
		});
	}

	private void createAlbum(final String name)
	{
		if(name.length() == 0)
		{
			showErrorTips("请输入相册名称");
			return;
		}
		AlbumRequest.createFolderAsync(userId, token, name, "", "", handler, new RequestCallback<BaseResponseInfo>()
		{
			@Override
			public void callback(BaseResponseInfo response)
			{
				if(response == null)
				{
					showErrorTips("网络请求失败,请检查网络");
				}
				else if(response.mCode == 205 || response.mCode == 216)
				{
					onLoginInvalid();
				}
				else if(response.mCode != 0)
				{
					showErrorTips(response.mMsg != null ? response.mMsg : "创建失败,请重新操作");
				}
				else
				{
					onGoUploadPage();
					openCreated(name);
				}
			}
		});
	}

	private void openCreated(final String name)
	{
		AlbumRequest.getFolderListAsync(userId, token, handler, new RequestCallback<FolderInfos>()
		{
			@Override
			public void callback(FolderInfos infos)
			{
				if(infos != null && infos.mFolderInfos != null)
				{
					for(FolderInfo info : infos.mFolderInfos)
					{
						if(name.equals(info.mFolderName))
						{
							onAlbumCreated(info, false);
							return;
						}
					}
				}
				showErrorTips("网络请求失败,请检查网络");
			}
		});
	}

	public abstract void onAlbumCreated(FolderInfo info, boolean fromClose);

	public abstract void initNameWatcher();

	public abstract void onLoginInvalid();

	public abstract void onGoUploadPage();

	public abstract void onQuickTitleClicked();

	public abstract void onClose();

	public abstract void onBackClicked();
}

package cn.garmevio.cloudalbum.jane;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The cloud album's confirm dialog, built from the page's resource map: a message, a cancel and a
 * confirm button, and, when setContent is given a content text, a name field holding it.
 * Either button closes the dialog and tells the callback.
 */
public class MyDialog extends Dialog
{
	public interface DialogCallBack
	{
		void onCancel();

		/** name: the text of the name field, or null when the dialog shows none. */
		void onConfirm(String name);
	}

	private final DialogCallBack callBack;
	private final TextView messageText;
	private final TextView cancelButton;
	private final TextView confirmButton;
	private final EditText nameEdit;
	private List<String> takenNames;

	public MyDialog(Context context, int theme, Map<String, Integer> ids, CloudAlbumConfig1 keys, DialogCallBack callBack)
	{
		super(context, theme);
		this.callBack = callBack;
		setContentView(ids.get(CloudAlbumConfig1.KEY_DIALOG_LAYOUT));
		setCancelable(false);
		messageText = (TextView) findViewById(ids.get(CloudAlbumConfig1.KEY_DIALOG_TITLE));
		nameEdit = (EditText) findViewById(ids.get(CloudAlbumConfig1.KEY_DIALOG_NAME));
		cancelButton = (TextView) findViewById(ids.get(CloudAlbumConfig1.KEY_DIALOG_CANCEL_BTN));
		confirmButton = (TextView) findViewById(ids.get(CloudAlbumConfig1.KEY_DIALOG_CONFIRM_BTN));
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				if (MyDialog.this.callBack != null)
				{
					MyDialog.this.callBack.onCancel();
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = null;
				if (nameEdit.getVisibility() == View.VISIBLE)
				{
					name = nameEdit.getText().toString().trim();
					// An empty name, or one another album already has, keeps the dialog open.
					if (TextUtils.isEmpty(name) || (takenNames != null && takenNames.contains(name)))
					{
						nameEdit.selectAll();
						return;
					}
				}
				dismiss();
				if (MyDialog.this.callBack != null)
				{
					MyDialog.this.callBack.onConfirm(name);
				}
			}
		});
	}

	/**
	 * @param content    text put in the name field; null shows no field
	 * @param takenNames names the field may not be confirmed with; may be null
	 */
	public void setContent(String cancel, String confirm, String message, String content, List<String> takenNames)
	{
		cancelButton.setText(cancel);
		confirmButton.setText(confirm);
		messageText.setText(message);
		this.takenNames = takenNames;
		if (content != null)
		{
			nameEdit.setText(content);
			nameEdit.setSelection(content.length());
			nameEdit.setVisibility(View.VISIBLE);
		}
		else
		{
			nameEdit.setVisibility(View.GONE);
		}
	}
}

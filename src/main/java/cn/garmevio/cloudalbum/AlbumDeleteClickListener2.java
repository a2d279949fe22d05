package cn.garmevio.cloudAlbum;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.widget.AlertDialogV1;

class AlbumDeleteClickListener2 implements View.OnClickListener
{
    final MoreFunctionWindow2 window;

    AlbumDeleteClickListener2(MoreFunctionWindow2 moreFunctionwindow2)
    {
        window = moreFunctionwindow2;
    }

    @Override
    public void onClick(View view)
    {
        window.callback.onMenuItemClick();
        window.dismiss();
        LayoutInflater layoutInflater = (LayoutInflater)window.context
				.getSystemService("layout_inflater");
        // The view parameter is reused to hold the dialog layout, which is the same one the rename
        // dialog uses.
        view = (LinearLayout)layoutInflater
				.inflate(CloudAlbumConfig.albumDialogLayout, null);
        ((TextView)view.findViewById(CloudAlbumConfig.albumDialogTitle))
				.setText("\u786e\u8ba4\u5220\u9664\u8be5\u76f8\u518c\u4e48?");
		((EditText)view.findViewById(CloudAlbumConfig.albumDialogEditText)).setVisibility(View.GONE);
		((ImageButton)view.findViewById(CloudAlbumConfig.albumDialogClearButton)).setVisibility(View.GONE);
		AlertDialogV1 dialog = new AlertDialogV1(window.context);
		dialog.addView(view);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				view.getLayoutParams());
		// Dialog width is 75% of the screen, e.g. 1080 px gives 810 px.
		layoutParams.width = window.windowManager.getDefaultDisplay()
				.getWidth() * 75 / 100;
		view.setLayoutParams(layoutParams);
		((TextView)view.findViewById(CloudAlbumConfig.albumDialogCancel))
				.setOnClickListener(new AlbumDeleteFirstCancelListener2(this, dialog));
        TextView confirmView = (TextView)view.findViewById(CloudAlbumConfig.albumDialogConfirm);
        confirmView.setText("\u5220\u9664\u76f8\u518c");
        // Confirm is half the dialog width, e.g. 1080 × 75 / 200 = 405 px.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(window.windowManager.getDefaultDisplay().getWidth() * 75 / 200, LinearLayout.LayoutParams.MATCH_PARENT);
        confirmView.setLayoutParams(layoutParams1);
        confirmView.setOnClickListener(new AlbumDeleteFirstConfirmListener2(this, dialog));
        dialog.show();
    }
}

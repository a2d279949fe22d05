package cn.garmevio.cloudAlbum;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.widget.AlertDialogV1;

/**
 * Second step of deleting: closes the first question and asks again, warning that the album's
 * pictures are deleted too.
 */
class AlbumDeleteFirstConfirmListener2 implements View.OnClickListener
{
    final AlbumDeleteClickListener2 parent;
    final AlertDialogV1 dialog;

    AlbumDeleteFirstConfirmListener2(AlbumDeleteClickListener2 albumDeleteClickListener, AlertDialogV1 alertdialogv1)
    {
        parent = albumDeleteClickListener;
        dialog = alertdialogv1;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        MoreFunctionWindow2 window = parent.window;
        View view = ((LayoutInflater)window.context.getSystemService("layout_inflater")).inflate(CloudAlbumConfig.albumDialogLayout, null);
        ((TextView)view.findViewById(CloudAlbumConfig.albumDialogTitle)).setText("\u8be5\u76f8\u518c\u5185\u7684\u56fe\u7247\u4e5f\u4f1a\u88ab\u5220\u9664\n\u786e\u5b9a\u8981\u5220\u9664\u8be5\u76f8\u518c\u4e48?");
        view.findViewById(CloudAlbumConfig.albumDialogEditText).setVisibility(View.GONE);
        view.findViewById(CloudAlbumConfig.albumDialogClearButton).setVisibility(View.GONE);
        AlertDialogV1 dialog2 = new AlertDialogV1(window.context);
        dialog2.addView(view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(view.getLayoutParams());
        layoutParams.width = window.windowManager.getDefaultDisplay().getWidth() * 75 / 100;
        view.setLayoutParams(layoutParams);
        view.findViewById(CloudAlbumConfig.albumDialogCancel).setOnClickListener(new AlbumDeleteSecondCancelListener2(this, dialog2));
        TextView confirmView = (TextView)view.findViewById(CloudAlbumConfig.albumDialogConfirm);
        confirmView.setText("\u5220\u9664\u76f8\u518c");
        confirmView.setLayoutParams(new LinearLayout.LayoutParams(window.windowManager.getDefaultDisplay().getWidth() * 75 / 200, -1));
        confirmView.setOnClickListener(new AlbumDeleteSecondConfirmListener2(this, dialog2));
        dialog2.show();
    }
}

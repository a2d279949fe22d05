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
class MoreFunctionWindow2$3$2 implements View.OnClickListener
{
    final MoreFunctionWindow2$3 parent;
    final AlertDialogV1 dialog;

    MoreFunctionWindow2$3$2(MoreFunctionWindow2$3 moreFunctionwindow2$3, AlertDialogV1 alertdialogv1)
    {
        parent = moreFunctionwindow2$3;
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
        view.findViewById(CloudAlbumConfig.albumDialogCancel).setOnClickListener(new MoreFunctionWindow2$3$2$1(this, dialog2));
        TextView confirmView = (TextView)view.findViewById(CloudAlbumConfig.albumDialogConfirm);
        confirmView.setText("\u5220\u9664\u76f8\u518c");
        confirmView.setLayoutParams(new LinearLayout.LayoutParams(window.windowManager.getDefaultDisplay().getWidth() * 75 / 200, -1));
        confirmView.setOnClickListener(new MoreFunctionWindow2$3$2$2(this, dialog2));
        dialog2.show();
    }
}

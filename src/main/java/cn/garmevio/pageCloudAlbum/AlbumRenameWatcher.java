package cn.garmevio.pageCloudAlbum;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.jane.util.ToastUtils;

class AlbumRenameWatcher implements TextWatcher {

    final CloudAlbumPage page;
    final ImageButton clearAll;
    final EditText editText;
    final TextView mPromptTv;

    AlbumRenameWatcher(CloudAlbumPage cloudAlbumPage, EditText editText, ImageButton imageButton, TextView textView) {
        this.page = cloudAlbumPage;
        this.editText = editText;
        this.clearAll = imageButton;
        this.mPromptTv = textView;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public void afterTextChanged(Editable editable) {
        // Reached only when the field is completely empty. Text made only of spaces has a nonzero
        // length and falls to the next branch.
        if (editable.length() == 0 && this.editText.getText().toString().trim().length() == 0) {
            this.clearAll.setVisibility(View.GONE);
            ToastUtils.showToast(this.page.getContext(), "请输入相册名称");
        } else if (editable.length() == 0 || this.editText.getText().toString().trim().length() <= 0 || this.editText.getText().toString().trim().length() <= 8) {
            this.clearAll.setVisibility(View.VISIBLE);
        } else {
            this.clearAll.setVisibility(View.VISIBLE);
            ToastUtils.showToast(this.page.getContext(), "相册名字已超过规定字数");
            // This replaces the save listener. Shortening the text afterwards does not put it
            // back.
            this.mPromptTv.setOnClickListener(new AlbumNameTooLongListener(this));
        }
    }
}

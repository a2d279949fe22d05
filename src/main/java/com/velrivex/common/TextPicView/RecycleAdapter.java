/*
 * Drives a RecyclerView editor for a post whose title and body share one MixItem list. Position 0
 * is always the title row, bound to items[0]. Every later position is a body row, shown as an
 * editable text field for type 0 or as a scaled image with a remove button otherwise. Edits are
 * written straight into the list: title validity goes to titleListener, and body focus and
 * emptiness go to editListener. Removing an image notifies the RecyclerView, and after a delay
 * mergeItems joins neighbouring text and keeps a trailing text item.
 */
package com.velrivex.common.TextPicView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;

public class RecycleAdapter extends RecyclerView.Adapter {
    /**
     * Caller's list, shared rather than copied: index 0 holds the title and body items follow.
     */
    ArrayList<MixItem> items;
    Context context;
    SEImageLoader imageLoader;
    /**
     * View types returned by getItemViewType; only position 0 uses the head type.
     */
    final int viewTypeHead = 0;
    final int viewTypeItem = 1;
    /**
     * Body position whose field should take focus at its next bind; -1 means none. It is set by a
     * touch release or by getLastEditText.
     */
    int focusedPosition = -1;
    boolean ready = false;
    /**
     * Field that last gained focus and the tag index it carried; focusedIndex keeps its old value
     * when the field has no tag.
     */
    EditText focusedEdit;
    int focusedIndex;
    /**
     * Field of the body row last bound at the final position, handed out by getLastEditText.
     */
    MyEditText lastEditText;
    OnTitleEditListener titleListener;

    FullTextListener.OnEditListener editListener;


    public interface OnTitleEditListener {
        void onTitleValidityChanged(boolean isValid);
    }

    public RecycleAdapter(Context context, ArrayList<MixItem> items) {
        this.context = context;
        this.items = items;
        imageLoader = SEImageLoader.getInstance(this.context);
    }

    /**
     * One body row's views plus its current watcher, which is removed before the holder is bound
     * again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        MyEditText editText;
        ImageView picView, removeView;
        TextWatcher watcher;

        public ItemViewHolder(View itemView) {
            super(itemView);
            editText = (MyEditText) itemView.findViewById(R.id.tvTitle);
            picView = (ImageView) itemView.findViewById(R.id.picRes);
            removeView = (ImageView) itemView.findViewById(R.id.click_remove);

        }
    }

    /**
     * The title field and its watcher, which is replaced on each bind.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        EditText titleEdit;
        TextWatcher watcher;

        public HeadViewHolder(View itemView) {
            super(itemView);
            titleEdit = (EditText) itemView.findViewById(R.id.titleedt);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        if (viewType == viewTypeHead) {
            view = LayoutInflater.from(context).inflate(R.layout.head_view, null);
            viewHolder = new HeadViewHolder(view);

        } else if (viewType == viewTypeItem) {
            view = LayoutInflater.from(context).inflate(R.layout.fulltextv7_list_item, null);
            viewHolder = new ItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == viewTypeHead) {
            // Title row: the old watcher is detached before setText so rebinding does not write
            // back. The plain tag 0 is what the new watcher compares with its bound position.
            if (((HeadViewHolder) holder).watcher != null) ((HeadViewHolder) holder).titleEdit.removeTextChangedListener(((HeadViewHolder) holder).watcher);
            ((HeadViewHolder) holder).titleEdit.setText(items.get(0).text);
            ((HeadViewHolder) holder).titleEdit.setTag(0);
            ((HeadViewHolder) holder).titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Title focus is reported as a null field with index -1, unlike a body field
                    // losing focus, which reports index 0.
                    if (hasFocus && RecycleAdapter.this.editListener != null) {
                        RecycleAdapter.this.editListener.onEditFocusChanged(null, -1);
                    }
                }
            });
            ((HeadViewHolder) holder).watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Writes back only while the title has focus and its tag still matches the
                    // bound position.
                    if ((int) ((HeadViewHolder) holder).titleEdit.getTag() == position && ((HeadViewHolder) holder).titleEdit.hasFocus()) {
                        if (items.size() > 0) {
                            items.get(0).text = charSequence.toString();
                            // A blank trimmed title is reported invalid; any other text is
                            // reported valid.
                            if (charSequence.toString().trim().length() <= 0) {
                                titleListener.onTitleValidityChanged(false);
                            } else {
                                titleListener.onTitleValidityChanged(true);
                            }
                            // The tip shows on each change once the trimmed title reaches 20
                            // characters; the text itself is not shortened.
                            if (charSequence.toString().trim().length() >= 20) {
                                DialogUtils.showTipsDuration(context, "字数控制在20个字以内", Toast.LENGTH_SHORT);
                            }
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            ((HeadViewHolder) holder).titleEdit.addTextChangedListener(((HeadViewHolder) holder).watcher);
        } else {
            // Body text row; rows of any other type are bound as images below.
            if (items.get(position).type == 0) {
                // The cover hint appears only when the body is a single text item, i.e. position 1
                // in a list of size 2.
                if (position == 1 && items.size() == 2) {
                    ((ItemViewHolder) holder).editText.setHint("添加的第一张图片将作为该帖子的封面");
                } else {
                    ((ItemViewHolder) holder).editText.setHint("");
                }
                ((ItemViewHolder) holder).editText.setTag(R.id.ViewTag, position);
                // The tag is updated and the old watcher detached before setText, so loading
                // stored text into a recycled holder does not reach another row's item.
                if (((ItemViewHolder) holder).watcher != null) ((ItemViewHolder) holder).editText.removeTextChangedListener(((ItemViewHolder) holder).watcher);

                ((ItemViewHolder) holder).editText.setText(items.get(position).text);
                ((ItemViewHolder) holder).editText.setOnFocusChangeListener(focusListener);

                ((ItemViewHolder) holder).editText.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).picView.setVisibility(View.GONE);

                ((ItemViewHolder) holder).editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Remembers the tapped row on release so a rebind restores focus there;
                        // returning false leaves the touch to the field.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            focusedPosition = position;
                        }
                        return false;
                    }
                });
                {

                    // Focus is requested only for the remembered row and cleared everywhere else,
                    // so recycled holders don't keep stale focus.
                    if (focusedPosition == position) {
                        ((ItemViewHolder) holder).editText.requestFocus();
                    } else {
                        ((ItemViewHolder) holder).editText.clearFocus();
                    }
                }

                ((ItemViewHolder) holder).removeView.setVisibility(View.INVISIBLE);
                ((ItemViewHolder) holder).watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only a watcher matching the current tag and holding focus writes back.
                        if ((int) ((ItemViewHolder) holder).editText.getTag(R.id.ViewTag) == position && ((ItemViewHolder) holder).editText.hasFocus()) {
                            // The index check guards against a position captured before items
                            // shrank.
                            if (position < items.size()) {
                                items.get(position).text = s.toString();
                                // The body counts as empty only when it holds exactly one item, a
                                // text item with blank trimmed text; otherwise content is reported
                                // present.
                                if (s.toString().trim().length() <= 0 && items.size() == 2 && items.get(1).type == 0) { //此时为空
                                    editListener.onContentStateChanged(false);
                                } else {
                                    editListener.onContentStateChanged(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                };
                ((ItemViewHolder) holder).editText.addTextChangedListener(((ItemViewHolder) holder).watcher);
            } else {
                ((ItemViewHolder) holder).editText.setVisibility(View.GONE);
                ((ItemViewHolder) holder).picView.setVisibility(View.VISIBLE);

                ((ItemViewHolder) holder).removeView.setVisibility(View.VISIBLE);

                ((ItemViewHolder) holder).removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CustomAlertDialog dialog = new CustomAlertDialog(context, null);
                        dialog.setConfirmMode(true);
                        dialog.setMessage("", "是否删除图片");
                        dialog.setEnsureButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both statistics events are recorded before the image is removed.
                                TongJi.trackEventById(R.integer.帖子发布_点击删除图片);
                                CircleShenCeStat.trackEventRes(R.string.帖子发布_帖子发布页面_点击删除图片);
                                removeItem(holder.itemView, position);

                            }
                        });
                        dialog.setCancelButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }
                });

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ItemViewHolder) holder).picView.getLayoutParams();
                // Scales the image to the screen's short side minus 30dp per side, keeping its
                // aspect ratio. E.g. an available width of 900 and a 600x400 image give
                // 900/600*400 = 600.
                layoutParams.height = (int) (((Utils.getShortSide() - Utils.scaleDp(30) * 2) * 1.0f / BitmapUtil.getImageRect(items.get(position).src).width * 1.0f) * BitmapUtil.getImageRect(items.get(position).src).height);
                ((ItemViewHolder) holder).picView.setLayoutParams(layoutParams);
                ((ItemViewHolder) holder).picView.setTag(items.get(position).src);
                imageLoader.displayImage(items.get(position).src, ((ItemViewHolder) holder).picView);

            }

            //最后一个
            if (position == items.size() - 1) {
                // For an image row this stores its hidden text field.
                lastEditText = ((ItemViewHolder) holder).editText;
            }
        }
    }

    private void removeItem(View view, final int position) {
        // Reports the removal and marks the following rows changed, then drops the item. Merging
        // and the full refresh are posted 650 ms later on the row view, and afterwards no field is
        // reported focused.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
        items.remove(position);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                mergeItems();
                if (editListener != null) {
                    editListener.onEditFocusChanged(null, 0);
                }
            }
        }, 650);

    }


    @Override
    public int getItemViewType(int position) {

        // Position 0 is the head regardless of that item's type.
        if (position == 0) {
            return viewTypeHead;
        } else return viewTypeItem;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnFocusListener(FullTextListener.OnEditListener listener) {
        editListener = listener;
    }

    public void setOnTitleEditListener(OnTitleEditListener listener) {
        titleListener = listener;
    }

    /**
     * Null until some body field has gained focus.
     */
    public EditText getFocusedEditText() {
        return focusedEdit;
    }

    public EditText getLastEditText() {
        // Marks the last position for focus at its next bind; the returned field is null until the
        // last row has been bound.
        focusedPosition = items.size() - 1;
        return lastEditText;
    }

    /**
     * Requires at least two items: the title and the first body item are copied unconditionally
     * and kept even when blank. The scan starts at index 2, with flag taken from the first body
     * item's type.
     */
    public void mergeItems() {
        ArrayList<MixItem> temp = new ArrayList<>();
        temp.add(items.get(0));
        temp.add(items.get(1));
        int flag = temp.get(1).type;
        for (int i = 2; i < items.size(); i++) {
            // Images are always kept and empty text is dropped. Text that follows text is appended
            // to the earlier kept item, changing that MixItem in place. E.g. [title, "a", image,
            // "b", "c"] becomes [title, "a", image, "bc"].
            if (items.get(i).type == 1) {
                temp.add(items.get(i));
                flag = 1;
            } else if (items.get(i).type == 0 && items.get(i).text.length() > 0) {
                if (flag == 1) {//上一个是图片
                    temp.add(items.get(i));
                } else {//当前的两个都是文字则需要合并
                    temp.get(temp.size() - 1).text = temp.get(temp.size() - 1).text + items.get(i).text;
                }
                flag = 0;
            }
        }

        // If the body ends in an image, a blank text item is appended so there is always a final
        // field to type into.
        if (temp.get(temp.size() - 1).type != 0) {
            MixItem item = new MixItem();
            item.type = 0;
            item.text = "";
            temp.add(item);
        }
        // Refills the same list object, so the caller's reference sees the merged result.
        items.clear();
        items.addAll(temp);
        notifyDataSetChanged();
    }

    /**
     * Shared by every body text field; the title uses its own listener. Gaining focus records the
     * field and its tag index and reports both, while losing focus reports a null field and index
     * 0.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            view.dispatchWindowFocusChanged(b);
            if (view instanceof EditText) {
                if (b) {
                    // An empty field that gains focus is reset to empty text with the cursor at 0.
                    if (((EditText) view).getText().toString().length() <= 0) {
                        ((EditText) view).setText("");
                        ((EditText) view).setSelection(0);
                    }

                    focusedEdit = (EditText) view;
                    if (focusedEdit.getTag(R.id.ViewTag) != null) {
                        focusedIndex = (int) focusedEdit.getTag(R.id.ViewTag);
                    }

                    if (editListener != null) {
                        editListener.onEditFocusChanged(focusedEdit, focusedIndex);
                    }
                } else {
                    if (editListener != null) {
                        editListener.onEditFocusChanged(null, 0);
                    }
                }
            }
        }
    };

    /**
     * Requires a body field to have gained focus first. itemIndex is focusedPosition, which can
     * differ from the focused field's tag.
     */
    public EditCursor getEditCursor() {
        EditCursor editCursor = new EditCursor();
        editCursor.offset = focusedEdit.getSelectionStart();
        editCursor.itemIndex = focusedPosition;
        editCursor.text = focusedEdit.getText().toString();
        return editCursor;
    }

    public void releaseImageLoader() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }
}

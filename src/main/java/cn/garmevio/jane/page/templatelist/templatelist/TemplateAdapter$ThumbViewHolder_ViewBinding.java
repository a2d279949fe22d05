/*
 * Wires a ThumbViewHolder to its item layout. The constructor looks up each required view under
 * source, casts it and stores it in the holder's fields. It routes clicks on the image and on the
 * copy and delete buttons to the holder's onClick, and long clicks on the image to OnLongClick.
 * The three clickable views are kept in fields so unbind can detach their listeners later. unbind
 * is meant to run once: it nulls every holder field and listener, then clears target, and a second
 * call throws.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class TemplateAdapter$ThumbViewHolder_ViewBinding<T extends TemplateAdapter.ThumbViewHolder> implements Unbinder {

    /**
     * Holder being bound; unbind clears it at the end, which is how a repeated unbind is detected.
     */
    protected T target;
    /**
     * Clickable views are kept only so unbind can remove the listeners attached here.
     */
    private View imageClickView;
    private View copyClickView;
    private View deleteClickView;

    public TemplateAdapter$ThumbViewHolder_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the quoted field when the layout
        // lacks the id, so every view bound here must exist in the item layout.
        target.mContainer = finder.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);

        // One lookup serves the field and both listeners, and the description names all three so
        // an error for a missing view reports every use.
        View draweeView = finder.findRequiredView(source, R.id.image, "field 'mDraweeView', method 'onClick', and method 'OnLongClick'");
        target.mDraweeView = finder.castView(draweeView, R.id.image, "field 'mDraweeView'", SimpleDraweeView.class);
        imageClickView = draweeView;
        // Clicks pass through a debouncing listener to the holder's onClick, and the view passed
        // in lets onClick tell the image from the two buttons.
        draweeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The holder's return value is passed straight back, so the holder decides whether the
        // long press is consumed.
        draweeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.OnLongClick(v);
            }
        });

        target.mTextView = finder.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);

        target.mRightTopImageView = finder.findRequiredViewAsType(source, R.id.down_tip, "field 'mRightTopImageView'", ImageView.class);

        target.mRightBottomImageView = finder.findRequiredViewAsType(source, R.id.down_loader, "field 'mRightBottomImageView'", ImageView.class);

        target.mFnRelativeLayout = finder.findRequiredViewAsType(source, R.id.copy_delelte_btns_layout, "field 'mFnRelativeLayout'", RelativeLayout.class);

        // The copy and delete buttons share the holder's onClick with the image, and the holder
        // compares the view to tell them apart.
        View copyBtnView = finder.findRequiredView(source, R.id.template_list_copy_btn, "field 'mFnImageView' and method 'onClick'");
        target.mFnImageView = finder.castView(copyBtnView, R.id.template_list_copy_btn, "field 'mFnImageView'", ImageView.class);
        copyClickView = copyBtnView;
        copyBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        View deleteBtnView = finder.findRequiredView(source, R.id.template_list_delete_btn, "field 'mDeleteImageView' and method 'onClick'");
        target.mDeleteImageView = finder.castView(deleteBtnView, R.id.template_list_delete_btn, "field 'mDeleteImageView'", ImageView.class);
        deleteClickView = deleteBtnView;
        deleteBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mVideoLabelImageView = finder.findRequiredViewAsType(source, R.id.template_list_item_iv_video_label, "field 'mVideoLabelImageView'", ImageView.class);

        target.mLabelImageView = finder.findRequiredViewAsType(source, R.id.template_list_item_iv_label, "field 'mLabelImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag and is null after a first unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mContainer = null;
        target.mDraweeView = null;
        target.mTextView = null;
        target.mRightTopImageView = null;
        target.mRightBottomImageView = null;
        target.mFnRelativeLayout = null;
        target.mFnImageView = null;
        target.mDeleteImageView = null;
        target.mVideoLabelImageView = null;
        target.mLabelImageView = null;

        // Listeners are removed through the kept views, not through the target fields, because
        // those fields were just nulled.
        imageClickView.setOnClickListener(null);
        imageClickView.setOnLongClickListener(null);
        imageClickView = null;
        copyClickView.setOnClickListener(null);
        copyClickView = null;
        deleteClickView.setOnClickListener(null);
        deleteClickView = null;

        this.target = null;
    }
}

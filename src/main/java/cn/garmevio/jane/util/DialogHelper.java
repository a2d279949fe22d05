/*
 * Builds AlertDialog builders from the support library, plus a ProgressDialog, and returns them
 * without showing them, so callers can adjust them before show(). Each Res overload looks up its
 * strings or string arrays in the context resources and hands them to a String overload. The
 * message builders end in createPositiveDialog or createFullDialog, and the list builders end in
 * createListDialogWithTitle or createChoiceDialogWithTitle. An empty message or button text, null
 * or "", becomes the app's default string, while an empty title is left out.
 */
package cn.garmevio.jane.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog.Builder;
import android.text.TextUtils;

import cn.garmevio.jane.R;

public class DialogHelper {

    /**
     * Plain builder with nothing set; the list and choice builders start from it.
     */
    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * 创建只显示文字，并且有圆圈在转动的对话框
     *
     * @param context
     * @param messageNumber 显示文字的字符串资源ID
     */
    public static ProgressDialog createProgressDialogRes(Context context, int messageNumber) {
        // An unknown resource ID makes getString throw Resources.NotFoundException before any
        // dialog is made.
        return createProgressDialog(context, context.getResources().getString(messageNumber));
    }

    /**
     * 创建只显示文字，并且有圆圈在转动的对话框
     *
     * @param context
     * @param message 显示的文字
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog progress = new ProgressDialog(context);
        // Null or empty text falls back to dialog_empty_msg, the same default that
        // setDialogMessage uses.
        if (!TextUtils.isEmpty(message)) {
            progress.setMessage(message);
        } else {
            progress.setMessage(context.getResources().getString(R.string.dialog_empty_msg));
        }
        return progress;
    }

    /**
     * 创建只有一个提示信息的对话框
     *
     * @param context
     * @param messageNumber 显示文字的字符串资源ID
     */
    public static Builder createMessageDialogRes(Context context, int messageNumber) {
        // With a null listener, the single button only dismisses the dialog.
        return createPositiveDialog(context, context.getResources().getString(messageNumber), null);
    }

    /**
     * 创建只有显示文字的,不回调的对话框
     */
    public static Builder createMessageDialog(Context context, String message) {
        // Same as createMessageDialogRes, but the text is given directly; empty text shows
        // dialog_empty_msg.
        return createPositiveDialog(context, message, null);
    }

    /**
     * 创建只有一个按钮的确认对话框
     *
     * @param context
     * @param messageNumber    显示文字的字符串资源ID
     * @param positiveListener 按钮监听
     */
    public static Builder createPositiveDialogRes(Context context, int messageNumber, OnClickListener positiveListener) {
        // Resource form of createPositiveDialog; positiveListener gets the dialog and
        // BUTTON_POSITIVE when the button is clicked.
        return createPositiveDialog(context, context.getResources().getString(messageNumber), positiveListener);
    }

    /**
     * 创建只有一个确认按钮的对话框
     *
     * @param context
     * @param message          显示文字
     * @param positiveListener 确认按钮监听
     */
    public static Builder createPositiveDialog(Context context, String message, OnClickListener positiveListener) {
        Builder builder = new Builder(context);
        setDialogMessage(context, builder, message);
        // There is only a positive button, labeled dialog_positive_btn; unlike createFullDialog,
        // there is no negative button.
        builder.setPositiveButton(R.string.dialog_positive_btn, positiveListener);
        return builder;
    }

    /**
     * 只有确认按钮带回调的信息对话框
     */
    public static Builder createSingleButtonDialog(Context context, String message, OnClickListener listener) {
        // Empty button texts make createFullDialog fill in both default labels, so the dialog has
        // the positive button with the listener and a negative button that only dismisses.
        return createFullDialog(context, "", message, "", "", listener, null);
    }

    public static Builder createSingleButtonDialogRes(Context context, int messageNumber, OnClickListener listener) {
        return createFullDialog(context, "", context.getResources().getString(messageNumber), "", "", listener, null);
    }

    /**
     * 两个按钮的对话框
     *
     * @param context
     * @param messageNumber    显示文字的字符串资源
     * @param positiveListener 确认按钮的代理，点击确认后回调
     * @param negativeListener 取消按钮的代理，点击取消后会回调，
     */
    public static Builder createTwoButtonDialogRes(Context context, int messageNumber, OnClickListener positiveListener,
                                                   OnClickListener negativeListener) {
        // The empty title means createFullDialog sets no title.
        return createFullDialog(context, "", context.getResources().getString(messageNumber), "", "", positiveListener, negativeListener);
    }

    public static Builder createTwoButtonDialog(Context context, String message, OnClickListener positiveListener,
                                                OnClickListener negativeListener) {
        // Same two-button dialog with the message given as a string; either listener may be null
        // so that its button just dismisses.
        return createFullDialog(context, "", message, "", "", positiveListener, negativeListener);
    }

    /**
     * 无标题的确认对话框
     *
     * @param context
     * @param message          显示文字
     * @param positiveText     确定按钮显示文字（可定制）
     * @param negativeText     取消按钮显示文字（可定制）
     * @param positiveListener 确定按钮代理
     * @param negativeListener 取消按钮代理
     */
    public static Builder createConfirmDialog(Context context, String message, String positiveText, String negativeText,
                                              OnClickListener positiveListener, OnClickListener negativeListener) {
        // An empty positiveText or negativeText falls back to the default labels.
        return createFullDialog(context, "", message, positiveText, negativeText, positiveListener, negativeListener);
    }

    /**
     * 资源版的对话框，
     */
    public static Builder createConfirmDialogRes(Context context, int messageN, int positiveN, int negativeN, OnClickListener positiveListener,
                                                 OnClickListener negativeListener) {
        // All three IDs are resolved up front, so an unknown one throws before a builder exists.
        return createFullDialog(context, "", context.getResources().getString(messageN), context.getResources().getString(positiveN), context.getResources().getString(negativeN), positiveListener,
                negativeListener);
    }

    /**
     * @param context
     * @param titleNumber      显示标题的字符串资源ID
     * @param messageNumber    显示文字的字符串资源ID
     * @param positiveNumber   按钮文字的字符串资源ID
     * @param negativeNumber   取消按钮文字的字符串资源ID
     * @param positiveListener 按钮监听
     * @param negativeListener 按钮监听
     */
    public static Builder createFullDialogRes(Context context, int titleNumber, int messageNumber, int positiveNumber, int negativeNumber,
                                              OnClickListener positiveListener, OnClickListener negativeListener) {
        // Resolves all four strings, title included, so here a non-empty title resource shows a
        // title.
        return createFullDialog(context, context.getResources().getString(titleNumber), context.getResources().getString(messageNumber),
                context.getResources().getString(positiveNumber), context.getResources().getString(negativeNumber), positiveListener,
                negativeListener);
    }

    /**
     * 创建一般的确认Dialog
     *
     * @param context
     * @param title            顶部提示
     * @param message          显示文字
     * @param positiveText     确认按钮显示文字（可定制）
     * @param negativeText     取消按钮显示文字（可定制）
     * @param positiveListener 确认按钮代理
     * @param negativeListener 取消按钮代理
     */
    public static Builder createFullDialog(Context context, String title, String message, String positiveText, String negativeText,
                                           OnClickListener positiveListener, OnClickListener negativeListener) {
        Builder builder = new Builder(context);
        // The title is set only when non-empty, so passing "" gives a dialog with no title area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        setDialogMessage(context, builder, message);
        // A null or empty label becomes dialog_positive_btn; the listener is passed through even
        // when null.
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = context.getResources().getString(R.string.dialog_positive_btn);
        }
        builder.setPositiveButton(positiveText, positiveListener);
        if (TextUtils.isEmpty(negativeText)) {
            negativeText = context.getResources().getString(R.string.dialog_negative_btn);
        }
        // The negative button is always added, so every dialog from here has two buttons; a null
        // negativeListener makes it only dismiss.
        builder.setNegativeButton(negativeText, negativeListener);
        return builder;
    }

    // 如果Message是空，则显示默认的空消息文字
    public static void setDialogMessage(Context context, Builder builder, String message) {
        // Public and shared by createPositiveDialog and createFullDialog, so changing the fallback
        // here changes both.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else {
            builder.setMessage(context.getResources().getString(R.string.dialog_empty_msg));
        }
    }

    /**
     * 根据资源创建一个列表的Dialog
     *
     * @param context
     * @param resources        显示的字资源列表
     * @param itemClickListener 点击选择回调
     */
    public static Builder createListDialogRes(Context context, int resources, OnClickListener itemClickListener) {
        // Uses an empty title, so the list appears without one.
        return createListDialogWithTitle(context, "", context.getResources().getStringArray(resources), itemClickListener);
    }

    /**
     * 列表对话框
     */
    public static Builder createListDialog(Context context, String[] items, OnClickListener itemClickListener) {
        return createListDialogWithTitle(context, "", items, itemClickListener);
    }

    /**
     * 根据资源显示一个带有标题的列表的Dialog
     *
     * @param context
     * @param title             对话框标题
     * @param resources        显示的字资源列表
     * @param itemClickListener 点击选择回调
     */
    public static Builder createListDialogWithTitleRes(Context context, int title, int resources, OnClickListener itemClickListener) {
        // Title and items both come from resources; an empty title string still leaves the title
        // out.
        return createListDialogWithTitle(context, context.getResources().getString(title), context.getResources().getStringArray(resources),
                itemClickListener);
    }

    /**
     * @param context
     * @param title             对话框标题
     * @param items             显示的字符列表
     * @param itemClickListener 点击选择回调
     */
    public static Builder createListDialogWithTitle(Context context, String title, String[] items, OnClickListener itemClickListener) {
        Builder builder = createBuilder(context);

        // Clicking an item passes its index as which to itemClickListener and closes the dialog; a
        // null listener just closes it.
        builder.setItems(items, itemClickListener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The close button shows the dialog_negative_btn text but sits in the positive slot with
        // no listener, so it only dismisses.
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_negative_btn), null);
        return builder;
    }

    /**
     * Resolves the string array and builds the choice dialog without a title.
     */
    public static Builder createChoiceDialogRes(Context context, int resource, int selectedIndex, OnClickListener clickListener) {
        return createChoiceDialogWithTitle(context, "", context.getResources().getStringArray(resource), selectedIndex, clickListener);
    }

    public static Builder createChoiceDialog(Context context, String[] items, int selectedIndex, OnClickListener clickListener) {
        return createChoiceDialogWithTitle(context, "", items, selectedIndex, clickListener);
    }

    public static Builder createChoiceDialogWithTitleRes(Context context, int title, int resources, int selectedIndex, OnClickListener clickListener) {
        // Resolves the title and the item array, then hands off as createChoiceDialog does.
        return createChoiceDialogWithTitle(context, context.getResources().getString(title), context.getResources().getStringArray(resources), selectedIndex,
                clickListener);
    }

    public static Builder createChoiceDialogWithTitle(Context context, String title, String[] items, int selectedIndex, OnClickListener clickListener) {
        Builder builder = createBuilder(context);
        // selectedIndex marks the checked row, with -1 for none. A click calls clickListener with
        // the row index but does not close the dialog, so the listener must dismiss it if needed.
        builder.setSingleChoiceItems(items, selectedIndex, clickListener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Here the dialog_negative_btn text sits in the negative slot, unlike in the list dialog.
        builder.setNegativeButton(context.getResources().getString(R.string.dialog_negative_btn), null);
        return builder;
    }

}

/*
 * Runs the after-sale refund form: the user picks a reason from a bottom popup, edits the refund
 * amount, contact name, phone and a description, and attaches up to three photos before
 * submitting. Each input's ViewTextWatcher updates one has* flag, and updateSubmitButton shows the
 * submit image only while all five flags are set. Picked photos are decoded, rewritten as JPEG
 * copies on external storage and tracked in three parallel lists whose indexes match the image
 * tiles in imagesContainer. Submitting validates name, phone and description, sends every field
 * plus the copy paths through RetrofitManager, and on success deletes the copies and opens
 * AfterSaleTreatmentActivity. Opening and closing the popup fades the window alpha through
 * background threads that post each step to alphaHandler.
 */
package com.elnenor.beautymall.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.RefundBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.BitmapUtils3;
import com.elnenor.beautymall.utils.ClipboardUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.werb.pickphotoview.activity.PickPhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for the reason row, every popup control, submit and back, all routed
 * through onClick by view id.
 */
public class ApplyForRefundActivity extends BeautyMallBaseActivity implements View.OnClickListener {

    private LinearLayout showReasonPopupLayout;
    private TextView returnReasonText;
    private EditText refundAmountInput;
    private EditText nameInput;
    private EditText phoneInput;
    private TextView wordCountText;
    private EditText descriptionInput;
    private PopupWindow reasonPopup;
    private boolean hasReason;
    private boolean hasName;
    private boolean hasPhone;
    private boolean hasDescription;
    /**
     * Starts true because initData pre-fills the amount field with the full item price, while the
     * other four flags start false.
     */
    private boolean hasRefundAmount = true;
    private AlphaImageView submitButton;
    /**
     * Reason index ticked in the popup but not yet confirmed; only the confirm button copies it
     * into selectedReasonIndex and displayedReasonIndex.
     */
    private int pendingReasonIndex;
    private ImageView dismissPopupButton;
    private TextView confirmReasonButton;
    private TextView title;
    private LinearLayout rl;
    private ImageView addPicButton;
    private LinearLayout imagesContainer;
    private View reasonPopupView;
    /**
     * deleteButtons, bitmaps and imagePaths are kept parallel: entry i of each belongs to the
     * image tile at child index i of imagesContainer, and each delete button's tag holds that same
     * index.
     */
    private ArrayList<View> deleteButtons;
    private ArrayList<CheckBox> reasonCheckBoxes;
    private ArrayList<Bitmap> bitmaps;
    private LayoutInflater layoutInflater;
    private ImageView deleteButton;
    /**
     * How many more photos the picker may return; recomputed as maxImageCount minus the images
     * shown, e.g. 3 - 2 = 1 after two are attached.
     */
    private int remainingImageCount = 3;
    private boolean isImagesFull = false;
    private boolean isImageUploadEnabled = true;
    private ArrayList<String> imagePaths;
    private ArrayList<String> refundReasons;
    private String totalPrice;
    private DecimalFormat priceFormat;
    private CheckBox inconsistentCheckBox;
    private CheckBox dislikeCheckBox;
    private CheckBox wrongGoodsCheckBox;
    private CheckBox returnFreightCheckBox;
    private int maxImageCount = 3;
    /**
     * Confirmed reason index sent as refundCause, 0 to 3 in refundReasons order.
     */
    private int selectedReasonIndex;
    private Editable refundAmountEditable;
    private Editable nameEditable;
    private Editable phoneEditable;
    /**
     * Index re-ticked whenever the popup opens; 99 lies outside 0..3, so before any confirmation
     * selectReason unticks every box and hides the confirm button.
     */
    private int displayedReasonIndex = 99;
    private int uploadCount = 0;
    private Map<String, RequestBody> requestBodies;
    /**
     * Written by the fade threads and by the main thread when a fade starts, so volatile lets each
     * thread see the latest value.
     */
    private volatile float windowAlpha;
    /**
     * Each fade increments this and remembers its own value; an older fade thread stops looping
     * once a newer fade has started, so two fades do not keep stepping the alpha at once.
     */
    private volatile int fadeGeneration;
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private String orderId;
    private String packageId;
    private String packageItemList;

    private TextView tipsText;
    private ImageView backButton;
    private RelativeLayout loadingErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleteButtons = new ArrayList<>();
        bitmaps = new ArrayList<>();
        reasonCheckBoxes = new ArrayList<>();
        imagePaths = new ArrayList<>();
        requestBodies = new HashMap<>();
        // The lists above must exist first, because initReasonPopup appends the four checkboxes to
        // reasonCheckBoxes.
        initReasonPopup();
    }

    /**
     * One instance is attached per field; afterTextChanged branches on the watched view's id to
     * update that field's flag and side effects, then re-evaluates the submit button.
     */
    private class ViewTextWatcher implements TextWatcher {
        private View watchedView;
        private CharSequence previousText;

        public ViewTextWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Kept for the description branch, which checks its length to detect going over 60
            // characters.
            previousText = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The reason label counts as filled whenever it shows anything other than the
            // placeholder prompt.
            if (R.id.tv_return_reason == watchedView.getId()) {
                String s1 = s.toString();
                if (TextUtils.equals(s1, "请选择退款原因")) {
                    hasReason = false;
                } else {
                    hasReason = true;
                }
            } else if (R.id.et_refund == watchedView.getId()) {
                refundAmountEditable = s;
                String showPrice = s.toString();
                LogUtils2.logWithTag("mTotalPrice：", totalPrice);
                LogUtils2.logWithTag("showPrice：", showPrice);
                if (s.length() == 0) {
                    LogUtils2.logWithTag("ca", "空" + showPrice);
                } else {
                    // Text that does not parse, such as a lone ".", counts as 0 and so never
                    // triggers the cap below.
                    Double showNum;
                    try {
                        showNum = Double.valueOf(showPrice);
                    } catch (NumberFormatException e) {
                        showNum = 0d;
                    }
                    Double totalNum = Double.valueOf(totalPrice);
                    refundAmountInput.setSelection(refundAmountInput.length());
                    String uploadPrice = priceFormat.format(Double.parseDouble(totalPrice));
                    // Amounts above the item total are replaced by the formatted total, e.g. total
                    // "50.00" and input 60 gives "50.00" plus a toast; that setText reruns this
                    // watcher, which then finds the amount equal to the total and stops.
                    if (showNum > totalNum) {
                        refundAmountInput.setText(uploadPrice);
                        ToastUtils2.showToastWithOffset((Application) getApplicationContext(), "退款金额不得大于购买金额", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                    }
                }
                // Emptiness, not the numeric value, decides the flag, so "0" still counts as an
                // amount.
                if (s.length() == 0) {
                    hasRefundAmount = false;
                } else {
                    hasRefundAmount = true;
                }
            } else if (R.id.et_name == watchedView.getId()) {
                nameEditable = s;
                if (s.length() == 0) {
                    hasName = false;
                } else {
                    hasName = true;
                }
            } else if (R.id.et_phone == watchedView.getId()) {
                phoneEditable = s;
                if (s.length() == 0) {
                    hasPhone = false;
                } else {
                    hasPhone = true;
                }
            } else if (R.id.et_problem_pescription == watchedView.getId()) {
                // The selection is read before any edit so the trimming below can remove the
                // character just typed before the cursor.
                int selectionStart = descriptionInput.getSelectionStart();
                int selectionEnd = descriptionInput.getSelectionEnd();

                if (s.length() == 0) {
                    hasDescription = false;
                } else {
                    // When the text before this change was already longer than 60 characters, a
                    // toast is shown, the range from one before the selection start to its end is
                    // deleted, the text is set back and the cursor moved to the end.
                    if (previousText.length() > 60) {
                        ToastUtils2.showToastWithOffset((Application) getApplicationContext(), "最多可输入60个字符", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                        s.delete(selectionStart - 1, selectionEnd);
                        descriptionInput.setText(s);
                        descriptionInput.setSelection(s.length());
                    }
                    hasDescription = true;
                }
                // The counter shows the length after any trimming, e.g. "42/60".
                wordCountText.setText(s.length() + "/60");

            }


            // Runs after every branch so any field change can show or hide the submit button.
            updateSubmitButton();
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so the form does not shift when it appears
     * or disappears.
     */
    private void updateSubmitButton() {

        if (hasReason && hasName && hasPhone && hasDescription && hasRefundAmount) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apply_for_refund_bm);

        loadingErrorLayout = (RelativeLayout) findViewById(R.id.rl_loading_err);

        rl = (LinearLayout) findViewById(R.id.activity_apply_for_refund);
        title = (TextView) findViewById(R.id.txt_mall_toolbar_title);
        showReasonPopupLayout = (LinearLayout) findViewById(R.id.ll_show_choose_return_pop);
        returnReasonText = (TextView) findViewById(R.id.tv_return_reason);
        refundAmountInput = (EditText) findViewById(R.id.et_refund);
        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        descriptionInput = (EditText) findViewById(R.id.et_problem_pescription);
        wordCountText = (TextView) findViewById(R.id.tv_word_count);
        submitButton = (AlphaImageView) findViewById(R.id.iv_submit);
        tipsText = (TextView) findViewById(R.id.tv_tips);

        backButton = (ImageView) findViewById(R.id.img_mall_toolbar_back);
        imagesContainer = (LinearLayout) findViewById(R.id.ll_images);

        layoutInflater = getLayoutInflater();
        // The add-photo tile reuses the image tile layout with its delete icon hidden; inserted at
        // index 0 it starts as the only child, and addImages inserts image tiles before it so it
        // stays last.
        View view = layoutInflater.inflate(R.layout.choose_pic_bm, null);
        addPicButton = (ImageView) view.findViewById(R.id.iv_pic);
        deleteButton = (ImageView) view.findViewById(R.id.iv_delete);

        deleteButton.setVisibility(View.INVISIBLE);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addPicButton.setImageResource(R.drawable.bm_btn_pic_add);
        imagesContainer.addView(view, 0);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The caller must pass a "data" bundle; order id, package id, package item list and the
        // item total price are read from it.
        Bundle bundle = intent.getBundleExtra("data");
        orderId = bundle.getString("REFUND_ORDER_ID");
        packageItemList = bundle.getString("PACKAGE_ITEM_LIST");
        Log.i("低调1", "mPackageItemList: " + packageItemList);
        packageId = bundle.getString("PACKAGEID");
        totalPrice = bundle.getString("refund_order_item_total_price");
        LogUtils2.log("mTotalPrice:11" + totalPrice);
        title.setText("申请售后");
        // This order fixes the refundCause codes: indexes 0 to 3 map to these reasons and to the
        // four checkboxes in initReasonPopup.
        refundReasons = new ArrayList<>();
        refundReasons.add("与描述不符");
        refundReasons.add("拍错/不喜欢");
        refundReasons.add("发错货");
        refundReasons.add("退运费");
        nameInput.setHint("请输入姓名");
        phoneInput.setHint("请输入手机号码");
        // Two decimals and no grouping, e.g. 12.5 becomes "12.50" and 3 becomes "3.00"; totalPrice
        // is replaced by this form and pre-filled as the refund amount.
        priceFormat = new DecimalFormat("######0.00");
        totalPrice = priceFormat.format(Double.parseDouble(totalPrice));
        refundAmountInput.setText(totalPrice);
        // Cursor at the end so typing edits the tail of the amount.
        refundAmountInput.setSelection(refundAmountInput.length());
    }

    @Override
    protected void initListener() {
        // Asks the picker for at most remainingImageCount photos; the chosen paths come back in
        // onActivityResult.
        addPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PickPhotoView.Builder(ApplyForRefundActivity.this)
                        .setPickPhotoSize(remainingImageCount)
                        .setShowCamera(true)
                        .setSpanCount(4)
                        .start();
            }
        });
        showReasonPopupLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Each field gets its own watcher, which keys its branch on the view it was built with.
        returnReasonText.addTextChangedListener(new ViewTextWatcher(returnReasonText));
        refundAmountInput.addTextChangedListener(new ViewTextWatcher(refundAmountInput));
        nameInput.addTextChangedListener(new ViewTextWatcher(nameInput));
        phoneInput.addTextChangedListener(new ViewTextWatcher(phoneInput));
        descriptionInput.addTextChangedListener(new ViewTextWatcher(descriptionInput));
        // Losing focus validates the name here and the phone below; the boolean results are
        // ignored and only the toasts matter.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    isContactValid();
                }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    isPhoneValid(String.valueOf(phoneInput.getText()));
                }
            }
        });

        // On blur the amount is truncated, not rounded, to two decimals, e.g. 12.349 becomes
        // "12.34"; text that does not parse stays as typed. The setText here reruns the amount
        // watcher and its cap.
        refundAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setRoundingMode(RoundingMode.DOWN);

                    if (refundAmountInput.getText() != null && refundAmountInput.getText().toString().length() != 0) {
                        try {
                            refundAmountInput.setText(df.format(Double.parseDouble(refundAmountInput.getText().toString())));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Only warns on blur; the description is checked again on submit.
        descriptionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    warnRemarkSpecialChars(String.valueOf(descriptionInput.getText()));
                }
            }
        });
    }


    //删除图片
    private void removeImage(View view) {
        // The tag holds the tile's current index, kept in step with list positions by the
        // renumbering loop below.
        int index = (int) view.getTag();
        // Removing the same index from all three lists and from the container keeps them parallel.
        bitmaps.remove(index);
        String filePath = imagePaths.get(index);
        File file = new File(filePath);
        // Deletes the JPEG copy written by addImages, not the photo the user picked.
        if (file.exists()) {
            file.delete();
        }
        imagePaths.remove(index);
        LogUtils2.logWithTag("ApplyForRefundActivity", "地址大小：" + imagePaths.size());
        deleteButtons.remove(index);
        imagesContainer.removeViewAt(index);
        imagesContainer.invalidate();
        // Tiles after the removed one shift left, so their tags drop by one, e.g. removing index 0
        // of three turns tags 1 and 2 into 0 and 1.
        for (int i = index; i < deleteButtons.size(); i++) {
            View deleteButton = deleteButtons.get(i);
            deleteButton.setTag((int) deleteButton.getTag() - 1);
        }
        updateAddButtonVisibility();
        // Child count minus the add tile is the number of images, so e.g. one remaining image
        // gives 3 - 1 = 2.
        remainingImageCount = (maxImageCount - (imagesContainer.getChildCount() - 1));
        LogUtils2.logWithTag("ApplyForRefundActivity", "mMaxSize:" + remainingImageCount);
        // The listener is rebuilt with the same body; it reads remainingImageCount when clicked.
        addPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new PickPhotoView.Builder(ApplyForRefundActivity.this)
                        .setPickPhotoSize(remainingImageCount)
                        .setShowCamera(true)
                        .setSpanCount(4)
                        .start();
            }
        });
        updateTipsVisibility();
    }

    /**
     * Description:下面的提示文字显示
     */
    private void updateTipsVisibility() {
        // The tip under the images shows only while no photo is attached.
        if (bitmaps.size() == 0) {
            tipsText.setVisibility(View.VISIBLE);
        } else {
            tipsText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard, opens the reason popup at the bottom, re-ticks the last confirmed
        // reason, then starts a fade from alpha 1.0 toward 0.7.
        if (R.id.ll_show_choose_return_pop == v.getId()) {
           /*隐藏输入法*/
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            reasonPopup.showAtLocation(rl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            selectReason(displayedReasonIndex);
            windowAlpha = 1.0f;
            final int generation = ++fadeGeneration;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each step waits 4 ms and lowers alpha by 0.01, about 30 steps; the loop ends
                    // early if another fade has started. Values go to the main thread through
                    // alphaHandler, where the window attributes are changed.
                    while (windowAlpha > 0.7f && generation == fadeGeneration) {
                        try {
                            Thread.sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message message = alphaHandler.obtainMessage();
                        message.what = 2;
                        windowAlpha -= 0.01f;
                        message.obj = windowAlpha;
                        alphaHandler.sendMessage(message);
                    }
                }
            }).start();
        } else if (R.id.cb_inconsistent_with_description == v.getId()) {
            selectReason(0);
        } else if (R.id.cb_dislike == v.getId()) {
            selectReason(1);
        } else if (R.id.cb_wrong_goods == v.getId()) {
            selectReason(2);
        } else if (R.id.cb_return_freight == v.getId()) {
            selectReason(3);
        } else if (R.id.ll_inconsistent_with_description == v.getId()) {
            selectReason(0);
        } else if (R.id.ll_dislike == v.getId()) {
            selectReason(1);
        } else if (R.id.ll_wrong_goods == v.getId()) {
            selectReason(2);
        } else if (R.id.ll_return_freight == v.getId()) {
            selectReason(3);
        } else if (R.id.tv_confirm_retrun_reason == v.getId()) {
            // Confirming copies the pending index into the label, the index re-ticked next time
            // and the index submitted; the label change also sets hasReason through its watcher.
            returnReasonText.setText(refundReasons.get(pendingReasonIndex));
            displayedReasonIndex = pendingReasonIndex;
            reasonPopup.dismiss();
            selectedReasonIndex = pendingReasonIndex;
        } else if (R.id.iv_dismiss_pop == v.getId()) {
            // Closing without confirming leaves the label and selectedReasonIndex unchanged.
            reasonPopup.dismiss();
        } else if (R.id.iv_submit == v.getId()) {
            // All three checks run even if an earlier one fails, and submitRefund runs only when
            // every one passes.
            boolean isPhoneValid = isPhoneValid(String.valueOf(phoneInput.getText()));
            boolean isNameValid = isContactValid();
            // warnRemarkSpecialChars returns true on a problem, so it is negated here.
            boolean isRemarkValid = !warnRemarkSpecialChars(descriptionInput.getText().toString());
            if (isNameValid && isPhoneValid && isRemarkValid) {
                submitRefund();
            }
        } else if (R.id.img_mall_toolbar_back == v.getId()) {
            exitFinish();
        }
    }

    /**
     * Delegates the phone format check to ClipboardUtils.isValidPhone and shows a toast when it
     * fails.
     */
    private boolean isPhoneValid(String phone) {
        if (!ClipboardUtils.isValidPhone(phone.toString(), this)) {
            ToastUtils2.showToastWithOffset((Application) getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            return false;
        }
        return true;
    }

    /**
     * Uses nameEditable, set by the name watcher; if the name was never edited it is null and the
     * check fails without a toast. Names over 15 characters or containing any Unicode punctuation
     * or symbol fail with a toast.
     */
    private boolean isContactValid() {
        if (nameEditable != null) {
            if (nameEditable.length() > 15) {
                ToastUtils2.showToastWithOffset((Application) getApplicationContext(), "联系人至多15个字符", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                return false;
            } else {
                if (containsSpecialChar(nameEditable.toString())) {
                    ToastUtils2.showToastWithOffset((Application) getApplicationContext(), "联系人不得包含特殊字符", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean containsSpecialChar(String name) {
        // \p{P} and \p{S} match any Unicode punctuation or symbol; find() succeeds on the first
        // such character anywhere in the name.
        Pattern p = Pattern.compile("([\\p{P}|\\p{S}])");
        Matcher m = p.matcher(name);
        return m.find();
    }

    //判断留言有没有特殊字符
    private boolean warnRemarkSpecialChars(String remark) {
        if (containsIllegalChar(remark)) {
            ToastUtils2.showToastWithOffset((Application) getApplicationContext(), "退款说明中不得包含特殊字符", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            return true;
        }
        return false;
    }

    /**
     * Stops at the first rejected character; an empty remark passes.
     */
    private boolean containsIllegalChar(String remark) {
        boolean flag = false;
        int len = remark.length();
        for (int i = 0; i < len; i++) {
            if (isIllegalChar(remark.charAt(i))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Accepts 0x0, tab, line feed, carriage return, and chars from 0x20 to 0xD7FF and from 0xE000
     * to 0xFFFD; anything else, such as 0x1 or the surrogate halves that encode characters like
     * emoji, is rejected. The loop body runs at most once and acts as an if.
     */
    private boolean isIllegalChar(char c) {
        boolean flag = true;
        while ((c == 0x0) ||
                (c == 0x9) ||
                (c == 0xA) ||
                (c == 0xD) ||
                ((c >= 0x20) && (c <= 0xD7FF)) ||
                ((c >= 0xE000) && (c <= 0xFFFD)) ||
                ((c >= 0x10000) && (c <= 0x10FFFF))) {
            flag = false;
            break;
        }
        return flag;
    }

    private void submitRefund() {


        // The wait dialog stays up until removeDialog runs in either callback.
        mWaitAnimDialog.show();
        String orderId = this.orderId;
        String packageId = this.packageId;
        String packageItemList1 = this.packageItemList;
        String refundRemark = descriptionInput.getText().toString();
        String userId = BeautyUser.userId;
        String contactName = nameInput.getText().toString();
        String contactPhone = phoneInput.getText().toString();
        // The cause is sent as the confirmed reason index, e.g. "1" for the second reason.
        String refundCause = selectedReasonIndex + "";
        String refundMoney = refundAmountInput.getText().toString();
        String refundApply = 1 + "";
        LogUtils2.logWithTag("ApplyForRefundActivity", "orderId=" + orderId);
        LogUtils2.logWithTag("ApplyForRefundActivity", "packageId=" + packageId);
        LogUtils2.logWithTag("ApplyForRefundActivity", "packageItemList=" + packageItemList1);
        LogUtils2.logWithTag("ApplyForRefundActivity", "refundApply=" + refundApply);
        LogUtils2.logWithTag("ApplyForRefundActivity", "refundRemark=" + refundRemark);
        LogUtils2.logWithTag("ApplyForRefundActivity", "userId=" + userId);
        LogUtils2.logWithTag("ApplyForRefundActivity", "contactName=" + contactName);
        LogUtils2.logWithTag("ApplyForRefundActivity", "contactPhone=" + contactPhone);
        LogUtils2.logWithTag("ApplyForRefundActivity", "refundCause=" + refundCause);
        LogUtils2.logWithTag("ApplyForRefundActivity", "refundMoney=" + refundMoney);
        // Current time in milliseconds, sent as a string with the request.
        long time = new Date().getTime();
        for (int i = 0; i < imagePaths.size(); i++) {
            LogUtils2.logWithTag("kk", "mImgPath: " + imagePaths.get(i));
        }
        // imagePaths holds the JPEG copies from addImages, in tile order.
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER)
                .requestRefundWithImages(orderId, packageId, packageItemList1, refundApply, refundRemark, userId,
                        contactName, contactPhone, refundCause, refundMoney, String.valueOf(time), imagePaths, new RetrofitManager.ResultCallback<RefundBean>() {

                            @Override
                            public void onSuccess(Call<RefundBean> call, Response<RefundBean> response) {
                                // Success needs HTTP 200, a body, its success flag and a body code
                                // of 200; anything else is reported as a server problem.
                                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null &&
                                        response.body().isSuccess() && response.body().getCode() == 200) {
                                    LogUtils2.logWithTag("ApplyForRefundActivity", "response.code:" + response.body().getCode());
                                    loadingErrorLayout.setVisibility(View.INVISIBLE);
                                    LogUtils2.logWithTag("ApplyForRefundActivity", "isSuccess:" + response.body().isSuccess());
                                    // The copies are deleted only after success; on failure they
                                    // stay so a later submit can send them again.
                                    for (int i = 0; i < imagePaths.size(); i++) {
                                        File file = new File(imagePaths.get(i));
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    // The response data string is passed on as the after-sale
                                    // service phone.
                                    jumpToAfterSale(response.body().getData());
                                } else {
                                    ToastUtils2.showToastWithOffset((Application) getApplicationContext(), getResources().getString(R.string.bm_server_exception), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                                    LogUtils2.logWithTag("ApplyForRefundActivity", "success上传失败：" + (response.body() != null ? response.body().getError() : null));
                                }
                                removeDialog();
                            }

                            @Override
                            public void onError(Call<RefundBean> call, Throwable e) {
                                ToastUtils2.showToastWithOffset((Application) getApplicationContext(), getResources().getString(R.string.bm_loading_err_no_internet_), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                                removeDialog();
                                LogUtils2.logWithTag("ApplyForRefundActivity", "error上传失败：" + e.toString());
                            }
                        });
    }

    /**
     * Opens AfterSaleTreatmentActivity with the service phone and a fixed goods-delivered marker.
     */
    private void jumpToAfterSale(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("RETURN_SERVICE_PHONE",
                phone);
        bundle.putString("IS_DELIVER_GOODS", "YES_DELIVER_GOODS");
        goToActivity(AfterSaleTreatmentActivity.class, bundle);
    }

    /**
     * Ticks only box i and stores i as pending; any i of 4 or more, such as the initial 99,
     * unticks all boxes and hides the confirm button so no index outside 0..3 can be confirmed.
     */
    private void selectReason(int i) {
        if (i < 4) {
            confirmReasonButton.setVisibility(View.VISIBLE);
        } else {
            confirmReasonButton.setVisibility(View.INVISIBLE);
        }

        for (int j = 0; j < reasonCheckBoxes.size(); j++) {
            if (i == j) {
                reasonCheckBoxes.get(i).setChecked(true);
            } else {
                reasonCheckBoxes.get(j).setChecked(false);
            }
        }
        pendingReasonIndex = i;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-cancelled result with data and this request code is read; its extra carries
        // the selected image paths.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (data != null) {
                if (requestCode == 21793) {
                    //回调获取图片路径的集合
                    List<String> paths = (List<String>) data.getSerializableExtra("intent_img_list_select");
                    if (paths != null && paths.size() > 0) {
                        addImages(paths);
                    }
                }
            }
        }
    }

    /**
     * Works in two passes: each path is decoded, rewritten as a quality-100 JPEG under external
     * storage named by the current millisecond time, and appended to imagePaths and bitmaps; then
     * a tile is built for each bitmap not yet shown.
     */
    public void addImages(List<String> paths) {
        for (int j = 0; j < paths.size(); j++) {
            String imgPath = paths.get(j);  //获取到图片路径
            LogUtils2.logWithTag("ApplyForRefundActivity", "图片地址：" + imgPath);
            Bitmap bp = BitmapUtils3.decodeSampledBitmap(imgPath);
            File tempFile = Environment.getExternalStorageDirectory();
            FileOutputStream fos = null;
            try {
                long time = new Date().getTime();
                // A write failure skips this image in both lists, so they stay in step.
                fos = new FileOutputStream(tempFile + "/" + time + ".jpg");
                bp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                LogUtils2.logWithTag("ApplyForRefundActivity", "写入成功");
                imagePaths.add(tempFile + "/" + time + ".jpg");
                bitmaps.add(bp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtils2.logWithTag("ApplyForRefundActivity", "写入失败");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Starts at the number of images already shown (child count minus the add tile), e.g. one
        // shown and three bitmaps builds tiles 1 and 2, each inserted before the add tile.
        for (int i = imagesContainer.getChildCount() - 1; i < bitmaps.size(); i++) {
            View view = layoutInflater.inflate(R.layout.choose_pic_bm, null);
            ImageView picImage = (ImageView) view.findViewById(R.id.iv_pic);
            ImageView deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
            // The tag is the tile's index, read by removeImage and renumbered there after
            // deletions.
            deleteButton.setTag(i);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    removeImage(v);
                }
            });
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            picImage.setImageBitmap(bitmaps.get(i));
            imagesContainer.addView(view, i);

            deleteButtons.add(deleteButton);
        }
        updateAddButtonVisibility();
        // Same limit as in removeImage, e.g. two images leaves 3 - 2 = 1.
        remainingImageCount = (maxImageCount - (imagesContainer.getChildCount() - 1));
        LogUtils2.logWithTag("ApplyForRefundActivity", "mMaxSize:" + remainingImageCount);
        addPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new PickPhotoView.Builder(ApplyForRefundActivity.this)
                        .setPickPhotoSize(remainingImageCount)
                        .setShowCamera(true)
                        .setSpanCount(4)
                        .start();
            }
        });
        updateTipsVisibility();
    }

    private void updateAddButtonVisibility() {
        // The add tile leaves the layout with GONE once the images reach maxImageCount and returns
        // after a deletion.
        if (deleteButtons.size() >= maxImageCount) {
            isImagesFull = true;
        } else {
            isImagesFull = false;
        }

        if (isImagesFull) {
            addPicButton.setVisibility(View.GONE);
        } else {
            addPicButton.setVisibility(View.VISIBLE);
        }
        imagesContainer.invalidate();
    }

    /**
     * Builds the popup once from onCreate: rows and checkboxes for the four reasons plus confirm
     * and dismiss, all handled by onClick, with the checkboxes stored in refundReasons order.
     */
    private void initReasonPopup() {
        reasonPopupView = getLayoutInflater().inflate(R.layout.pop_choose_return_reason_bm, null);
        LinearLayout inconLayout = (LinearLayout) reasonPopupView.findViewById(R.id.ll_inconsistent_with_description);
        LinearLayout dislikeLayout = (LinearLayout) reasonPopupView.findViewById(R.id.ll_dislike);
        LinearLayout wrongGoodsLayout = (LinearLayout) reasonPopupView.findViewById(R.id.ll_wrong_goods);
        LinearLayout freightLayout = (LinearLayout) reasonPopupView.findViewById(R.id.ll_return_freight);
        inconsistentCheckBox = (CheckBox) reasonPopupView.findViewById(R.id.cb_inconsistent_with_description);
        dislikeCheckBox = (CheckBox) reasonPopupView.findViewById(R.id.cb_dislike);
        wrongGoodsCheckBox = (CheckBox) reasonPopupView.findViewById(R.id.cb_wrong_goods);
        returnFreightCheckBox = (CheckBox) reasonPopupView.findViewById(R.id.cb_return_freight);

        inconsistentCheckBox.setOnClickListener(this);
        dislikeCheckBox.setOnClickListener(this);
        wrongGoodsCheckBox.setOnClickListener(this);
        returnFreightCheckBox.setOnClickListener(this);
        confirmReasonButton = (TextView) reasonPopupView.findViewById(R.id.tv_confirm_retrun_reason);
        confirmReasonButton.setOnClickListener(this);
        dismissPopupButton = (ImageView) reasonPopupView.findViewById(R.id.iv_dismiss_pop);
        dismissPopupButton.setOnClickListener(this);

        inconLayout.setOnClickListener(this);
        dislikeLayout.setOnClickListener(this);
        wrongGoodsLayout.setOnClickListener(this);
        freightLayout.setOnClickListener(this);
        reasonCheckBoxes.add(inconsistentCheckBox);
        reasonCheckBoxes.add(dislikeCheckBox);
        reasonCheckBoxes.add(wrongGoodsCheckBox);
        reasonCheckBoxes.add(returnFreightCheckBox);
        // Focusable, full width and as tall as its content, sliding with the bottom-bar animation
        // style.
        reasonPopup = new PopupWindow(reasonPopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        reasonPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        reasonPopup.setAnimationStyle(R.style.anim_menu_bottombar);
        // Every dismissal, confirmed or not, fades the window back from 0.7 to 1.0.
        reasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowAlpha = 0.7f;
                final int generation = ++fadeGeneration;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (windowAlpha < 1f && generation == fadeGeneration) {
                            try {
                                Thread.sleep(4);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message message = alphaHandler.obtainMessage();
                            message.what = 2;
                            // Capped at exactly 1f so setWindowAlpha receives 1f and clears the
                            // dim flag; repeated 0.01 float steps would not land on 1f exactly.
                            windowAlpha = Math.min(windowAlpha + 0.01f, 1f);
                            message.obj = windowAlpha;
                            alphaHandler.sendMessage(message);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Created with the activity on the main thread, so it applies there the alpha values the fade
     * threads post with what 2.
     */
    Handler alphaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    setWindowAlpha(ApplyForRefundActivity.this, (float) msg.obj);
                    break;
            }
        }
    };

    /**
     * 设置添加屏幕的背景透明度
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        // Alpha 1f clears FLAG_DIM_BEHIND and any other value sets it; the attributes are written
        // back for the change to apply.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        //0.0-1.0
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking: END on pause pairs with START on resume under the same page name.
        EventTracker.postPageEvent(BaseEvent.Action.END, "申请售后", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.postPageEvent(BaseEvent.Action.START, "申请售后", this, BaseEvent.PagerProperty.ACTIVITY);
    }
}

/*
 * Shows an app-update prompt built from an AppUpdateInfo, with a version label, a list of new
 * features and up to three actions. Each action is shown only when its isShow flag is 1, and both
 * link buttons also need a value that starts with "http". All clicks go through one debounced
 * listener. The details action hides the dialog and opens an overlay page over a darkened
 * screenshot, and goBackListener shows the dialog again when that page closes. The update action
 * opens the store listing, falling back to a browser page or a toast. The back key is consumed, so
 * it never closes the dialog.
 */
package cn.garmevio.versionUp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.entity.AppUpdateInfo;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.TongJi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VersionUpDialog extends Dialog {

    private Context context;
    private AppUpdateInfo updateInfo;

    private TextView versionCodeView;
    private ListView featureList;
    private Button detailsButton;
    private Button updateButton;
    private TextView skipView;
    private String detailsUrl;
    private String updateUrl;

    public VersionUpDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The screen view is recorded when the dialog is constructed, so it is counted even if show is
     * never called.
     */
    public VersionUpDialog(Context context, AppUpdateInfo info) {
        super(context, R.style.version_up_dialog);
        this.updateInfo = info;
        this.context = context;
        TongJi.godpolicy.trackScreenView(R.string.页面_popup_popup页_主页面 , this.context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_version_up, null);
        // A fixed 620x800 layout size is converted to device pixels; the height is reduced further
        // below for short feature lists.
        setContentView(view, new FrameLayout.LayoutParams(Utils.toRealPixel(620), Utils.toRealPixel(800)));

        versionCodeView = (TextView) findViewById(R.id.version_up_version_code_tv);
        AppUpdateInfo.VersionInfo versionInfo = updateInfo.getVersion();
        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getVal())) {
            // A version value such as 3.2.1 is shown as V3.2.1.
            versionCodeView.setText("V" + updateInfo.getVersion().getVal());
        }

        featureList = (ListView) findViewById(R.id.version_up_new_funtion_display);
        AppUpdateInfo.DetailsInfo detailsInfo = updateInfo.getDetails();
        List<String> contents = null;
        if (detailsInfo != null) {
            contents = updateInfo.getDetails().getVal();
        }
        // contents may be null, and the adapter then reports zero rows.
        MyAdapter adapter = new MyAdapter(contents);
        featureList.setAdapter(adapter);

        detailsButton = (Button) findViewById(R.id.version_up_up_for_information_btn);
        AppUpdateInfo.DetailsUrlBtnInfo detailsBtnInfo = updateInfo.getDetailsUrlBtn();
        String detailsBtnVal = detailsBtnInfo != null ? detailsBtnInfo.getVal() : null;
        if (detailsBtnInfo == null || detailsBtnInfo.getIsShow() != 1 || TextUtils.isEmpty(detailsBtnVal)
                || !detailsBtnVal.startsWith("http")) {
            detailsButton.setVisibility(View.GONE);
        } else {
            detailsButton.setOnClickListener(clickListener);
            detailsUrl = detailsBtnVal;
        }

        updateButton = (Button) findViewById(R.id.version_up_update_now_btn);
        AppUpdateInfo.DownloadUrlBtnInfo urlBtnInfo = updateInfo.getDownloadUrlBtn();
        String updateBtnVal = urlBtnInfo != null ? urlBtnInfo.getVal() : null;
        if (urlBtnInfo == null || urlBtnInfo.getIsShow() != 1 || TextUtils.isEmpty(updateBtnVal)
                || !updateBtnVal.startsWith("http")) {
            updateButton.setVisibility(View.GONE);
        } else {
            updateButton.setOnClickListener(clickListener);
            updateUrl = updateBtnVal;
        }

        skipView = (TextView) findViewById(R.id.version_up_skip_tv);
        AppUpdateInfo.IsIgnoreInfo ignoreInfo = updateInfo.getIsIgnore();
        // A missing ignore block hides the skip text, so the user can leave only through the other
        // buttons.
        if (ignoreInfo == null || ignoreInfo.getIsShow() != 1) {
            skipView.setVisibility(View.GONE);
        } else {
            skipView.setOnClickListener(clickListener);
        }

        int listSize = 0;
        if (detailsInfo != null && detailsInfo.getVal() != null) {
            listSize = detailsInfo.getVal().size();
        }
        // For fewer than three features the dialog shrinks by 12% of 800 per missing row; with one
        // item that is 800 - 2 * 96 = 608 before rounding, and the list takes 15% per item, so one
        // item gives 0.15.
        if (listSize < 3) {
            // The cast holds because setContentView above gave the view FrameLayout.LayoutParams;
            // the list cast below needs its parent in the layout to be a PercentRelativeLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            float scaleW = 0.12F;
            params.height = Utils.toRealPixel(800) - (int) ((3 - listSize) * (Utils.toRealPixel(800) * scaleW));
            view.setLayoutParams(params);
            PercentRelativeLayout.LayoutParams listParam = (PercentRelativeLayout.LayoutParams) featureList.getLayoutParams();
            float perHeight = 0.15F * listSize;
            listParam.getPercentLayoutInfo().heightPercent = perHeight;

            featureList.setLayoutParams(listParam);
        }
    }

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Views are matched by identity against the fields assigned in onCreate.
            if (v == detailsButton) {
                TongJi.trackEvent("Popup----了解详情");
                TongJi.godpolicy.trackClickById(R.string.popup_popup_主页面_查看详情 , context);
                // The context must be an Activity, or this cast throws ClassCastException.
                Bitmap bm = ScreenCutUtils.captureThumbnailEighth((Activity) context);
                bm = Utils.applyFilterDarken(bm);
                VersionUpIntroducePage versionUpIntroducePage = new VersionUpIntroducePage(context, detailsUrl, bm);

                MainActivity.instance.showOverlay(versionUpIntroducePage);
                versionUpIntroducePage.setGoBackListener(goBackListener);
                // hide is used rather than dismiss so that goBackListener can bring the same
                // dialog back with show.
                hide();
            } else if (v == updateButton) {
                TongJi.trackEvent("Popup----立即更新");
                TongJi.godpolicy.trackClickById(R.string.popup_popup_主页面_立即更新 , context);
                try {
                    // If no app handles the market URI, startActivity throws and the catch falls
                    // back to a web page or to a toast; the dialog is dismissed in every case.
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse("market://details?id=cn.garmevio.jane"));
                    context.startActivity(it);
                } catch (Exception ex) {
                    if (Utils.isBrowserInstalled(getContext())) {
                        Uri uri = Uri.parse("http://www.app-home.example/download/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.common_no_browser), Toast.LENGTH_SHORT).show();
                    }
                }
                dismiss();
            } else if (v == skipView) {
                TongJi.trackEvent("Popup----跳过");
                TongJi.godpolicy.trackClickById(R.string.popup_popup_主页面_跳过 , context);
                dismiss();
            }
        }
    };

    private VersionUpIntroducePage.GoBackListener goBackListener = new VersionUpIntroducePage.GoBackListener() {
        @Override
        public void onGoBack() {
            show();
        }
    };

    private class MyAdapter extends BaseAdapter {

        /**
         * The constructor overwrites this empty list, and the value it receives may be null.
         */
        private List<String> items = new ArrayList<>();

        public MyAdapter(List<String> val) {
            this.items = val;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (items != null && position < items.size()) {
                // A new row is built for every position, so a recycled row never keeps old
                // text.
                convertView = new Item(context, items.get(position));
            }

            // For a position outside the list the incoming convertView is returned unchanged.
            return convertView;
        }
    }

    /**
     * One feature row: a dot image at the left and the text laid out to its right.
     */
    private class Item extends RelativeLayout {

        private RelativeLayout.LayoutParams layoutParams;
        private Context context;

        public Item(Context context, String content) {
            super(context);
            this.context = context;
            setupItemViews(content);
        }

        private void setupItemViews(String text) {
            setPadding(0, Utils.toRealPixel(10), 0, Utils.toRealPixel(10));
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.topMargin = Utils.toRealPixel(15);
            ImageView imageView = new ImageView(context);
            this.addView(imageView, layoutParams);
            // The id 1000 is what the RIGHT_OF rule on the text view refers to; the rule is
            // resolved at layout time, so setting the id after addView still works.
            imageView.setId(1000);
            imageView.setImageResource(R.drawable.version_text_list_dot);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 1000);
            layoutParams.leftMargin = Utils.toRealPixel(12);
            TextView textView = new TextView(context);
            this.addView(textView, layoutParams);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(0xff666666);
        }
    }

    /**
     * Lowercases the manufacturer and maps it to a store package, giving com.xiaomi.market for
     * xiaomi and null for meizu or any other maker.
     */
    private String getMarketPackageName() {
        String pkgName = null;
        String phoneType = android.os.Build.MANUFACTURER;
        if (phoneType != null) {
            phoneType = phoneType.toLowerCase(Locale.getDefault());
            Log.d("getPackageName", "phoneType = " + phoneType);
            switch (phoneType) {
                case "xiaomi":
                    pkgName = "com.xiaomi.market";
                    break;

                case "meizu":
                    pkgName = null;
                    break;
            }
        }

        return pkgName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

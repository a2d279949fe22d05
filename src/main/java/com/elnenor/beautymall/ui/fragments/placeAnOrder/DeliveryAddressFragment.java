/*
 * Form screen for creating or editing a delivery address in the order flow. It collects a receiver
 * name, a phone number, a province/city/district choice from a three-level picker, a detail line,
 * a label and a default flag, then validates them and sends an add or update request. Region data
 * comes from city.json: the copy in the app's external files directory once a newer region version
 * has been downloaded and flagged in SharedPreferences, otherwise the bundled asset. onCreateView
 * builds the views and picker, loads region data, starts the version check and reads the edited
 * address from the arguments, and onStart then fills the form from that address. The chosen ids,
 * names and picker indexes live in fields shared by the picker callback, the click handler and the
 * submit path. Leaving with unsaved changes shows an overlay that offers to save or discard.
 */
package com.elnenor.beautymall.ui.fragments.placeAnOrder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.myorder.AddressCodeVersion;
import com.elnenor.beautymall.bean.placeorder.AddressList;
import com.elnenor.beautymall.bean.placeorder.DeliverUser;
import com.elnenor.beautymall.bean.placeorder.ProvienceCity;
import com.elnenor.beautymall.bean.shopbag.AddressAdd;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.PlaceOrderActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.order.OrderApi;
import com.elnenor.beautymall.utils.order.OrderApiClient;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.AppVersionUtil;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.TipsLayout;
import com.elnenor.beautymall.views.TipsView;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 添加收货地址界面
 */

public class DeliveryAddressFragment extends BeautyMallBaseFragment
        implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TipsView.OnTipsCheckChangeListener
        , OptionsPickerView.OnOptionsSelectListener, OnDismissListener {
    public static final String TAG = DeliveryAddressFragment.class.getSimpleName();
    /**
     * Holds the four label tips; onClick and onActivityBackPress copy its checked label into
     * checkedLabel before they compare or submit anything.
     */
    private TipsLayout tipsLayout;

    private LayoutInflater inflater;
    /** 遮罩弹层 */
    private BlurOverlay shopBagDialog;
    /** 遮罩弹层内容 */
    private View dialogView;
    /** 遮罩弹层的取消按钮 */
    private TextView cancelButton;
    /** 遮罩弹层的确认按钮 */
    private TextView confirmButton;
    /** 标题栏文字 */
    private TextView titleText;
    /** 标题栏返回按钮 */
    private ImageView backButton;
    /** 姓名输入框 */
    private EditText nameEdit;
    /** 手机号输入框 */
    private EditText phoneEdit;
    /** 详细地址输入框 */
    private EditText detailEdit;
    /** 地区选择框 */
    private TextView areaText;
    /** 地址标签 */
    private TipsView homeTips, schoolTips, companyTips, othersTips;
    /** 默认设置 */
    private FrameLayout defaultLayout;
    /** 默认设置开关图标 */
    private ImageView switchTrack, switchThumb;
    /** 保存并使用 */
    private TextView saveButton;
    /** SharedPreferences 缓存地址版本信息 */
    private SharedPreferences addressPrefs, cityPrefs;
    /** 是否已检查地址版本 */
    private boolean versionChecked;
    /** 省市区三级选择器 */
    private OptionsPickerView pickerView;
    /** 三级联动的数据 */
    private List<ProvienceCity.DataBean> provinceData = new ArrayList<>();
    /**
     * Second picker level: entry i holds the cities of province i in provinceData. loadCityData
     * rebuilds it whenever region data is parsed.
     */
    private List<List<ProvienceCity.DataBean.ChildrenBeanX>> cityData = new ArrayList<>();
    /**
     * Third picker level: entry [i][j] holds the districts of city j in province i. A city with no
     * districts gets one blank-named placeholder so the nesting stays aligned with cityData.
     */
    private List<List<List<ProvienceCity.DataBean.ChildrenBeanX.ChildrenBean>>> districtData = new ArrayList<>();
    /**
     * Raw province list from the last successful parse; selectCurrentOptions walks it to turn
     * saved ids back into picker indexes.
     */
    private List<ProvienceCity.DataBean> provinceList;
    /** 原始信息（首次进入的信息） */
    private CharSequence originalAreaText;
    /**
     * Field text captured in initData. For a new address, hasUnsavedChanges compares the current
     * fields against these values.
     */
    private String originalPhone, originalName, originalDetail;
    /** 地区数据是否已加载 */
    private boolean pickerReady;
    /** 从activity接收的传递数据 */
    private AddressList.DataBean editingAddress;

    /**
     * Selected region ids, where 0 means nothing is chosen yet; onClick and loadCityData test for
     * that before preselecting the picker. They are set from the edited address in loadArguments
     * or from the picker in onOptionsSelect.
     */
    int provinceId;
    int cityId;
    int districtId;
    /**
     * Only onOptionsSelect sets these names, so they stay null when an edited address is saved
     * without reopening the picker; cacheDeliverUser then keeps the names it had cached before.
     */
    private String provinceName, cityName, districtName;
    /**
     * Label to submit, where null means no label. onClick refreshes it from tipsLayout,
     * onCheckChanged changes it only when a tip is pressed, and restoreAddress loads it from the
     * edited address.
     */
    private String checkedLabel;
    /**
     * Trimmed form values written by saveAddress and read by submitAddress; areaValue is also
     * compared with the area prompt text.
     */
    String receiverName;
    String receiverPhone;
    String detailAddress;
    String areaValue;
    /**
     * Postal code sent with every request; submitAddress parses it to the int 123456.
     */
    String postCode = "123456";
    /** 页面退出时跳过表单校验 **/
    private boolean skipValidation;
    /** 缓存页面数据，onStart方法中恢复 */
    private boolean needsDataRestore;
    /** 选择器选中参数 */
    private int provinceIndex;
    /**
     * Picker indexes found by selectCurrentOptions. They start at 0 and keep their previous values
     * when a saved id has no match.
     */
    private int cityIndex;
    private int districtIndex;

    /**
     * Inflates the layout only once and reuses rootView on later calls, but reruns the full setup
     * each time. Order matters: initView creates the picker and finds the views before initData
     * feeds the picker region data and before initListener registers on those views. loadArguments
     * runs last, so provinceId is still 0 during the first region load, and the edited address is
     * preselected later in onClick.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            this.inflater=inflater;
            rootView = inflater.inflate(R.layout.fragment_deliver_address_bm, container, false);
        }
        initView();
        initData();
        initListener();
        //初始化遮罩弹层
        initShopBagDialog();
        //检查版本信息
        requestAddressVersion();
        //获取传递的地址数据
        loadArguments();

        return rootView;
    }

    /**
     * 初始化遮罩弹层
     */
    private void initShopBagDialog() {
        // Builds the save-or-discard overlay inside rootView. Both of its buttons route to this
        // class's onClick: cancel goes back without saving, and confirm calls saveAddress with
        // finishAfterSave false.
        shopBagDialog = new BlurOverlay.OverlayBuilder()
                .setContext(activity)
                .setParent((ViewGroup) rootView)
                .setLayoutId(R.layout.dialog_shop_bag_bm)
                .setContainerId(R.id.layout_dialog_shop_bag)
                .build();
        dialogView = shopBagDialog.getRootView();
        cancelButton = (TextView) dialogView.findViewById(R.id.txt_cancel_dialog_shop_bag_bm);
        confirmButton = (TextView) dialogView.findViewById(R.id.txt_confirm_dialog_shop_bag_bm);
        TextView question = (TextView) dialogView.findViewById(R.id.txt_question_dialog_shop_bag);
        question.setText("您修改了地址，是否进行保存？");
        confirmButton.setText("保存");
        cancelButton.setText("放弃修改");
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 发送请求，更新地区版本
     */
    private void requestAddressVersion() {
        // Asks the server for the current region data version and triggers downloadAddressData
        // only when it is newer than the stored one. Network errors are ignored, so the local data
        // stays in use.
        OrderApi addressCodeVersion = new OrderApi();
        addressCodeVersion.getAddressCodeVersion(new OrderApi.OrderCallback<AddressCodeVersion>() {
            @Override
            public void onSuccess(Call<AddressCodeVersion> call, Response<AddressCodeVersion> response) {
                // The reply can arrive after the fragment has left its activity, so the method
                // returns before it touches the activity or preferences.
                if (isDetached() || !isAdded()) {
                    return;
                }
                // Both the HTTP status and the body's own code must be 200 before the version is
                // read.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    //本地地址版本
                    long olderVersion = getAddressVersion();

                    // Example: with no version stored, getAddressVersion returns 2, so a server
                    // version of 3 starts a download and a version of 2 or less does nothing.
                    long version = response.body().getData().getVersion();
                    LogUtils2.debug(TAG, "success: olderVersion" + olderVersion);
                    //表示版本有更新，下载替换缓存
                    if (version > olderVersion) {
                        downloadAddressData(version);
                    }
                }
            }

            @Override
            public void onError(Call<AddressCodeVersion> call, Throwable t) {

            }
        });
        // These flags are set at once, not in the callback, so onStart restores the form whether
        // the request succeeds, fails or is still pending.
        versionChecked = true;
        needsDataRestore = true;
    }

    /**
     * 下载地区数据并保存到sdcard
     *
     * @param version
     */
    private void downloadAddressData(long version) {
        // Fetches the full region data, serializes it back to JSON with Gson and writes it as
        // city.json in the external files directory. The picker already built on this screen is
        // not reloaded; the new file is read by initData the next time the view is set up.
        OrderApi provienceCity = new OrderApi();
        provienceCity.getProvinceCity(new OrderApi.OrderCallback<ProvienceCity>() {
            @Override
            public void onSuccess(Call<ProvienceCity> call, Response<ProvienceCity> response) {
                if (isDetached() || !isAdded()) {
                    return;
                }
                if (response.code() == 200 && response.body().getCode() == 200) {
                    ProvienceCity provienceCiry = response.body();
                    Gson gson = new Gson();
                    String city = gson.toJson(provienceCiry);
                    LogUtils2.debug(TAG, "success: " + city);
                    //1.存储到SDcard
                    if (activity != null) {
                        File directory;
                        directory = activity.getExternalFilesDir(null);
                        if (directory != null) {
                            String path = directory.getAbsolutePath();
                            File file = new File(path, "city.json");
                            //写入文件成功，更新版本号
                            if (writeToFile(city, file.getAbsolutePath())) {
                                //更新sp，告诉APP用sdcard城市数据
                                SharedPreferences.Editor baseEditor = cityPrefs.edit();
                                // Written only after the file write succeeds. A failed write
                                // leaves the asset in use and the stored version unchanged, so the
                                // next version check downloads again.
                                baseEditor.putBoolean("isReadSP", true);
                                baseEditor.apply();
                                //更新城市地区版本号
                                SharedPreferences.Editor addressEditor = activity.getSharedPreferences("addressVersion", Context.MODE_PRIVATE).edit();
                                addressEditor.putBoolean("isHaveAddressVersion", true);
                                // Stores the downloaded version so later checks compare the
                                // server's version against it.
                                addressEditor.putLong("addressVersion", version);
                                addressEditor.apply();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Call<ProvienceCity> call, Throwable t) {

            }
        });
    }


    /**
     * 页面生命周期onStart方法开启，更新（恢复）地址数据
     */
    @Override
    public void onStart() {
        // needsDataRestore makes restoreAddress run once after each onCreateView, so a later
        // onStart with the same view keeps what the user has typed.
        super.onStart();
        //恢复页面数据
        if (needsDataRestore) {
            needsDataRestore = false;
            restoreAddress();
        }
    }

    /**
     * 获得初始化的参数
     */
    private void loadArguments() {
        // Reads the address to edit under the key AddressEdit and copies its region ids. The area
        // text set here is replaced when restoreAddress runs in onStart. The save button is
        // enabled whenever arguments exist, even without that key, and afterTextChanged recomputes
        // it on every edit.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("AddressEdit")) {
                editingAddress = (AddressList.DataBean) arguments.getSerializable("AddressEdit");
            }
            if (editingAddress != null) {
                provinceId = editingAddress.getProvince();
                cityId = editingAddress.getCity();
                districtId = editingAddress.getDistrict();
                String areaText = (editingAddress.getProvinceName()
                        + editingAddress.getCity()
                        + editingAddress.getDistrictName())
                        .replace(" ", "").replace("null", "");
                // Spaces and literal null text are removed, so a missing name part does not show
                // as "null".
                this.areaText.setText(areaText);
            }
        }
        //有参数时，保存并使用按钮可用
        saveButton.setEnabled(arguments != null);
    }

    /**
     * 初始化页面控件
     */
    @Override
    protected void initView() {
        // Finds all views, opens the addressVersion and cityBase preference files and builds the
        // picker. It must run before initData, which loads data into the picker, and before
        // initListener, which registers on these views.
        titleText = (TextView) rootView.findViewById(R.id.txt_mall_toolbar_title);
        backButton = (ImageView) rootView.findViewById(R.id.img_mall_toolbar_back);
        nameEdit = (EditText) rootView.findViewById(R.id.edt_delivery_address_name);
        phoneEdit = (EditText) rootView.findViewById(R.id.edt_delivery_address_telnum);
        detailEdit = (EditText) rootView.findViewById(R.id.edt_delivery_detailed_address);
        areaText = (TextView) rootView.findViewById(R.id.txt_delivery_address_area);
        addressPrefs = activity.getSharedPreferences("addressVersion", Context.MODE_PRIVATE);
        cityPrefs = activity.getSharedPreferences("cityBase", Context.MODE_PRIVATE);
        homeTips = (TipsView) rootView.findViewById(R.id.tips_address_home);
        schoolTips = (TipsView) rootView.findViewById(R.id.tips_address_school);
        companyTips = (TipsView) rootView.findViewById(R.id.tips_address_company);
        othersTips = (TipsView) rootView.findViewById(R.id.tips_address_others);
        // The others tip starts in the INITIAL state; restoreAddress switches it to NORMAL when
        // the edited address has a custom label.
        othersTips.setState(TipsView.mTipsViewState.INITIAL);
        defaultLayout = (FrameLayout) rootView.findViewById(R.id.fl_address_set_default);
        switchTrack = (ImageView) rootView.findViewById(R.id.img_address_switch_trick);
        switchThumb = (ImageView) rootView.findViewById(R.id.img_address_switch_thumb);
        saveButton = (TextView) rootView.findViewById(R.id.txt_address_save_use);
        tipsLayout = (TipsLayout) rootView.findViewById(R.id.tips_layout_address);

        initPicker();
    }

    /**
     * 初始化页面数据
     */
    @Override
    protected void initData() {
        //将城市选择器更新
        SharedPreferences baseCity = activity.getSharedPreferences("cityBase", Context.MODE_PRIVATE);
        // downloadAddressData writes isReadSP as true after it saves city.json; until then the
        // bundled asset is read.
        boolean new_old = baseCity.getBoolean("isReadSP", false);
        if (new_old) {
            loadCityFromFile();
        } else {
            loadCityFromAssets();
        }

        titleText.setText("填写收货地址");
        //记录首次进入页面时的原始数据
        originalAreaText = (areaText.getText() + "").replace("null", "").trim();
        originalPhone = phoneEdit.getText().toString() + "";
        originalName = nameEdit.getText().toString() + "";
        originalDetail = detailEdit.getText().toString() + "";
    }

    /**
     * 恢复页面数据。只在有参数传递的情况下有数据
     */
    private void restoreAddress() {
        // Fills every field from the edited address, or resets them to blank with the area prompt
        // and the default switch off. In both cases the Boolean tag on defaultLayout is set here,
        // and onClick, hasUnsavedChanges and submitAddress later cast it back to boolean.
        if (editingAddress != null) {
            String conactName = editingAddress.getContactUser();
            String phoneNumber = editingAddress.getContactPhone();
            String provinceName = editingAddress.getProvinceName();
            String city = editingAddress.getCityName();
            String district = editingAddress.getDistrictName();
            String address = editingAddress.getAddress();
            checkedLabel = editingAddress.getLabel();
            nameEdit.setText(conactName);
            phoneEdit.setText(phoneNumber);
            detailEdit.setText(address);
            // Built the same way as the comparison text in hasUnsavedChanges, apart from that
            // method's trim, so an untouched form compares as unchanged.
            areaText.setText((provinceName + city + district).replace("null", ""));
            areaText.setTextColor(getResources().getColor(R.color.bm_color_666666));
            boolean defaultFlag = editingAddress.getDefaultFlag();
            defaultLayout.setTag(defaultFlag);
            updateDefaultSwitch(defaultFlag);
            // Each of the three fixed labels checks its own tip. Any other non-empty label is
            // written into the others tip, which gets width x160 when the label is longer than
            // four characters and x140 otherwise; for example, a five-character label gets x160.
            if (!TextUtils.isEmpty(checkedLabel)) {
                if (checkedLabel.equals("学校")) {
                    schoolTips.setCheck(true);
                } else if (checkedLabel.equals("家")) {
                    homeTips.setCheck(true);
                } else if (checkedLabel.equals("公司")) {
                    companyTips.setCheck(true);
                } else {
                    othersTips.setState(TipsView.mTipsViewState.NORMAL);
                    othersTips.setText(checkedLabel);
                    othersTips.setCheck(true);
                    // The width is set both on the view and on its layout params, so the measured
                    // size follows the chosen dimension.
                    othersTips.setWidth((int) getResources().getDimension(checkedLabel.length() > 4 ? R.dimen.x160 : R.dimen.x140));
                    ViewGroup.LayoutParams childLayoutParams = othersTips.getLayoutParams();
                    childLayoutParams.width = (int) getResources().getDimension(checkedLabel.length() > 4 ? R.dimen.x160 : R.dimen.x140);
                    othersTips.setLayoutParams(childLayoutParams);
                }
            }
            Log.i(TAG, "recoveryData: " + defaultFlag);
        } else {
            nameEdit.setText("");
            phoneEdit.setText("");
            detailEdit.setText("");
            // This prompt text also marks that no area is chosen: submitAddress and
            // afterTextChanged compare against it.
            areaText.setText("请点击选择");
            areaText.setTextColor(getResources().getColor(R.color.bm_color_999999));
            defaultLayout.setTag(false);
            updateDefaultSwitch(false);
        }
    }

    /**
     * 从getAssets中获取城市数据
     */
    private void loadCityFromAssets() {
        // Reads the bundled city.json as UTF-8, joins its lines without separators, parses it with
        // Gson and passes the result to loadCityData. An IOException is only printed, so the
        // picker gets no data and pickerReady keeps its previous value.
        try {
            InputStream is = activity.getAssets().open("city.json");
            String jsonStr = "";
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String str = "";
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
            if (reader != null) {
                reader.close();
            }
            jsonStr = builder.toString();
            Gson gson = new Gson();
            ProvienceCity provienceCity = gson.fromJson(jsonStr, ProvienceCity.class);
            loadCityData(provienceCity);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载sdcard中的城市数据
     */
    private void loadCityFromFile() {
        // Reads the downloaded copy. When readFile returns null because the file is missing or
        // unreadable, Gson returns null for that null input and loadCityData returns early,
        // leaving the picker without data.
        String jsonStr = "";
        File directory;
        directory = activity.getExternalFilesDir(null);
        if (directory != null) {
            String path = directory.getAbsolutePath();
            File file = new File(path, "city.json");
            String city = file.getAbsolutePath();
            jsonStr = readFile(city);
            Gson gson = new Gson();
            ProvienceCity provienceCity = gson.fromJson(jsonStr, ProvienceCity.class);
            loadCityData(provienceCity);
        }
    }


    /**
     * 初始化页面事件监听
     */
    @Override
    protected void initListener() {
        // All clickable controls share onClick, which dispatches on the view id.
        areaText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        //在选择器隐藏后让详细地址edittext获得焦点
        pickerView.setOnDismissListener(this);

        // Losing focus triggers the per-field check in onFocusChange.
        nameEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        detailEdit.setOnFocusChangeListener(this);
        //输入内容
        detailEdit.addTextChangedListener(this);
        // One watcher serves all three inputs, so the 60-character cut in afterTextChanged applies
        // to the name and phone as well as the detail.
        nameEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);

        //标签选择
        homeTips.setTipsCheckChangeListener(this);
        // Each tip reports to onCheckChanged, which restyles it and may update checkedLabel.
        schoolTips.setTipsCheckChangeListener(this);
        companyTips.setTipsCheckChangeListener(this);
        othersTips.setTipsCheckChangeListener(this);
    }

    /**
     * 初始化三级联动选择器
     */
    private void initPicker() {
        // Built with the current indexes, which are 0 on first creation; loadCityData attaches the
        // data later and selectCurrentOptions sets the selection. This class is passed as the
        // select listener, so confirming a choice calls onOptionsSelect.
        pickerView = new OptionsPickerView.Builder(activity, this)
                .setTitleText("") //设置标题文字为空
                .setContentTextSize(15)//设置滚轮文字大小
                .setDividerColor(Color.GRAY)//设置分割线的颜色
                .setSelectOptions(provinceIndex, cityIndex, districtIndex) //选定初始位置,首次设置默认选中未0，有信息获取之后才设置对应值
                .setBgColor(getResources().getColor(R.color.bm_color_f5f5f5))
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(getResources().getColor(R.color.bm_color_666666))
                .setSubmitColor(getResources().getColor(R.color.bm_color_f5808e))
                .setTextColorCenter(Color.GRAY)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLineSpacingMultiplier(2)
                .build();
    }

    /**
     * 三级选择器选中的地址回调
     *
     * @param options1
     * @param option2
     * @param options3
     * @param v
     */
    @Override
    public void onOptionsSelect(int options1, int option2, int options3, View v) {
        // The three indexes address provinceData, cityData and districtData together, which
        // loadCityData keeps aligned. Example: indexes (2, 1, 0) read province 2, its city 1 and
        // that city's first district, or its blank placeholder.
        String opt1tx = provinceData.get(options1).getPickerViewText();

        String opt2tx = cityData.get(options1).get(option2).getPickerViewText();

        String opt3tx = districtData.get(options1).get(option2).get(options3).getPickerViewText();

        // The parts are joined without separators, and a blank placeholder district adds nothing.
        String tx = opt1tx + opt2tx + opt3tx;

        // Ids and names are stored for submitAddress and cacheDeliverUser.
        provinceId = provinceData.get(options1).getId();
        provinceName = provinceData.get(options1).getPickerViewText();
        cityId = cityData.get(options1).get(option2).getId();
        cityName = cityData.get(options1).get(option2).getPickerViewText();
        districtId = districtData.get(options1).get(option2).get(options3).getId();
        districtName = districtData.get(options1).get(option2).get(options3).getPickerViewText();

        areaText.setTextColor(getResources().getColor(R.color.bm_color_666666));
        // Ideographic spaces (U+3000) and plain spaces are stripped for display, while the host
        // activity receives the unstripped text.
        areaText.setText(tx.replace("\u3000", "").replace(" ", "").trim());
        if (activity instanceof PlaceOrderActivity) {
            ((PlaceOrderActivity) activity).setDistrict(tx);
        }
    }

    /**
     * 加载三级联动数据
     */
    private void loadCityData(ProvienceCity provienceCity) {
        // Null data, or data without a province list, returns before the picker is touched,
        // leaving the previous lists and pickerReady as they were.
        if (provienceCity != null && provienceCity.getData() != null) {
            provinceList = provienceCity.getData();
        } else {
            return;
        }
        //选项1
        provinceData = provinceList;
        cityData.clear();
        districtData.clear();

        /**
         * 添加城市数据
         */
        for (int i = 0; i < provinceList.size(); i++) {//遍历省份
            // For each province, one list of cities and one list of per-city district lists are
            // built, both in the same order as the province's children.
            List<ProvienceCity.DataBean.ChildrenBeanX> CityList = new ArrayList<>();//该省的城市列表（第二级）
            List<List<ProvienceCity.DataBean.ChildrenBeanX.ChildrenBean>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            List<ProvienceCity.DataBean.ChildrenBeanX> province_AreaList = provinceList.get(i).getChildren();
            for (int c = 0; c < province_AreaList.size(); c++) {//遍历该省份的所有城市
                String cityName = province_AreaList.get(c).getName();//城市名字
                CityList.add(province_AreaList.get(c));//添加城市
                List<ProvienceCity.DataBean.ChildrenBeanX.ChildrenBean> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，建立一个空数据占位,防止数据错乱
                if (province_AreaList.get(c).getChildren() == null
                        || province_AreaList.get(c).getChildren().size() == 0) {
                    // The empty-named placeholder gives a city without districts one third-level
                    // entry, so onOptionsSelect can read index 0 there and gets an empty district
                    // name.
                    ProvienceCity.DataBean.ChildrenBeanX.ChildrenBean city_AreaList_data =
                            new ProvienceCity.DataBean.ChildrenBeanX.ChildrenBean();
                    city_AreaList_data.setName("");
                    city_AreaList.add(city_AreaList_data);
                    Province_AreaList.add(city_AreaList);
                } else {
                    for (int d = 0; d < province_AreaList.get(c).getChildren().size(); d++) {//该城市对应地区所有数据
                        ProvienceCity.DataBean.ChildrenBeanX.ChildrenBean AreaList_data =
                                province_AreaList.get(c).getChildren().get(d);
                        String areaName = AreaList_data.getName();
                        city_AreaList.add(AreaList_data);//添加该城市所有地区数据
                    }
                    LogUtils2.debug(TAG, "initJsonData: " + city_AreaList);
                    Province_AreaList.add(city_AreaList);//添加该省所有地区数据
                }
            }
            // cityData and districtData are emptied before the loop and then appended to, so the
            // rows for province i line up with provinceData.
            cityData.add(CityList);
            districtData.add(Province_AreaList);
        }
        //设置三级联动
        pickerView.setPicker(provinceData, cityData, districtData);
        // Only after setPicker does onClick open the picker; before that, a click shows the
        // loading toast.
        pickerReady = true;
        // Preselects only when a region id is already known, which on first creation it is not,
        // because loadArguments runs after initData.
        if (provinceId != 0) {
            selectCurrentOptions(provinceList);
        }
    }

    /**
     * 根据城市id匹配并选中
     */
    private void selectCurrentOptions(List<ProvienceCity.DataBean> provinceList) {
        // Searches from province id to city id to district id. Each index changes only on a match,
        // and the loops go on after a match except the district loop, which stops. Example: ids
        // that match province 4, city 2 and district 7 give indexes (4, 2, 7), while an unknown
        // district id keeps the previous districtIndex.
        for (int i = 0; i < provinceList.size(); i++) {
            if (provinceList.get(i).getId() == provinceId) {
                provinceIndex = i;
                for (int j = 0; j < provinceList.get(i).getChildren().size(); j++) {
                    if (provinceList.get(i).getChildren().get(j).getId() == cityId) {
                        cityIndex = j;
                        for (int k = 0; k < provinceList.get(i).getChildren().get(j).getChildren().size(); k++) {
                            if (provinceList.get(i).getChildren().get(j).getChildren().get(k).getId() == districtId) {
                                districtIndex = k;
                                break;
                            }
                        }
                    }
                }

            }
        }
        // The indexes are pushed to the picker even when nothing matched, so it opens on the last
        // selection.
        pickerView.setSelectOptions(provinceIndex, cityIndex, districtIndex);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // checkedLabel is refreshed from tipsLayout on every click, before any branch reads it.
        checkedLabel = tipsLayout.getCheckedLable();
        if (v.getId() == R.id.txt_address_save_use) {
            // finishAfterSave is true here, so a successful save ends with finishWithResult(2).
            saveAddress(v, true);
        } else if (v.getId() == R.id.txt_delivery_address_area) {
            if (pickerReady) {
                // Reapplies the saved ids so the picker opens on the current region.
                if (provinceId != 0) {
                    selectCurrentOptions(provinceList);
                }
                pickerView.show();
                hideKeyboard(areaText);
            } else {
                ToastUtils2.showToastWithOffset(activity.getApplication(), "正在加载地区数据,请稍后", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        } else if (v.getId() == R.id.img_mall_toolbar_back) {
            hideKeyboard(v);
            // With nothing changed, the screen closes directly. skipValidation then keeps
            // focus-loss and text-length checks from showing toasts while it closes.
            if (!hasUnsavedChanges()) {
                goBack();
                skipValidation = true;
            } else {
                if (null != getView()) {
                    // The overlay is shown only while the fragment still has a view, because it is
                    // attached inside rootView.
                    shopBagDialog.showOverFragment(this);
                }
            }
        } else if (v.getId() == R.id.txt_cancel_dialog_shop_bag_bm) {
            shopBagDialog.hide();
            goBack();
            skipValidation = true;
        } else if (v.getId() == R.id.txt_confirm_dialog_shop_bag_bm) {
            shopBagDialog.hide();
            saveAddress(v, false);
        } else if (v.getId() == R.id.fl_address_set_default) {
            // The tag holds the default flag as a Boolean set by restoreAddress; each tap flips it
            // and redraws both switch images.
            boolean isDefault = (boolean) defaultLayout.getTag();
            defaultLayout.setTag(!isDefault);
            updateDefaultSwitch(!isDefault);
        }
    }

    /**
     * 更新默认设置图标
     *
     * @param selected 选中状态
     */
    private void updateDefaultSwitch(boolean selected) {
        // The track and thumb images always change together, so the two halves of the switch never
        // disagree.
        switchTrack.setImageResource(selected ? R.drawable.bm_btn_switch_on_01 : R.drawable.bm_btn_switch_off_01);
        switchThumb.setImageResource(selected ? R.drawable.bm_btn_switch_on_02 : R.drawable.bm_btn_switch_off_02);
    }

    /**
     * 保存数据
     *
     * @param finishAfterSave 是否由保存并使用按钮触发
     */
    private void saveAddress(View view, boolean finishAfterSave) {
        // Hides the keyboard, stores trimmed field values in the shared fields and enforces the
        // length limits before submitAddress runs the remaining checks. Example: a 16-character
        // name shows the 15-character toast and nothing is sent, and the name is checked before
        // the 60-character detail limit.
        hideKeyboard(view);
        //输入数据
        receiverName = nameEdit.getText().toString().trim();
        receiverPhone = phoneEdit.getText().toString().trim();
        detailAddress = detailEdit.getText().toString().trim();
        areaValue = areaText.getText().toString().trim();
        //校验长度
        if (receiverName.length() > 15) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), "收货人至多15个字符",
                    Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        } else if (detailAddress.length() > 60) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), "详细地址描述信息不得多于60个\n字符",
                    Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        } else {
			//提交数据
            submitAddress(finishAfterSave);
        }
    }
    /**
     * 处理物理返回键
     *
     * @param dispatch
     */
    @Override
    public void onActivityBackPress(boolean dispatch) {
        //隐藏软键盘
        hideKeyboard(phoneEdit);
        // checkedLabel is refreshed here as well because hasUnsavedChanges compares it. When
        // changes exist, repeated presses toggle the overlay; with no changes, the base class
        // handles the back press.
        checkedLabel = tipsLayout.getCheckedLable();
        if (!hasUnsavedChanges()) {
            super.onActivityBackPress(dispatch);
        } else {
            if (shopBagDialog.isShowing()) {
                shopBagDialog.hide();
            } else {
                shopBagDialog.showOverFragment(this);
            }
        }
    }

    /**
     * 判断页面数据是否有未提交的信息
     */
    private boolean hasUnsavedChanges() {
        // Returns true when any value differs from its baseline. For an edited address the
        // baseline is the address itself, rebuilt the way restoreAddress filled the form; for a
        // new address it is the text captured in initData, with the default switch off and no
        // label, so choosing any label counts as a change.
        boolean isSame = false;
        //处理编辑地址情况
        if (editingAddress != null) {
            String conactName2 = editingAddress.getContactUser();
            String phoneNumber2 = editingAddress.getContactPhone();
            String areaText2 = (editingAddress.getProvinceName()
                    + editingAddress.getCityName()
                    + editingAddress.getDistrictName())
                    .replace("null", "").trim();
            String address2 = editingAddress.getAddress();
            String lable2 = editingAddress.getLabel();
            boolean defaultFlag2 = editingAddress.getDefaultFlag();
            if (nameEdit.getText().toString().equals(conactName2)
                    && phoneEdit.getText().toString().equals(phoneNumber2)
                    && areaText.getText().toString().equals(areaText2)
                    && detailEdit.getText().toString().equals(address2)
                    && (defaultFlag2 == (boolean) defaultLayout.getTag())
                    && (AppVersionUtil.isSame(lable2, checkedLabel))) {
                isSame = true;
            }
            LogUtils2.info(TAG, "isOpreated: " +
                    nameEdit.getText().toString() + "\t" + conactName2 + "\n" +
                    phoneEdit.getText().toString() + "\t" + phoneNumber2 + "\n" +
                    areaText.getText().toString() + "\t" + areaText2 + "\n" +
                    detailEdit.getText().toString() + "\t" + address2 + "\n" +
                    (boolean) defaultLayout.getTag() + "\t" + defaultFlag2 + "\n" +
                    checkedLabel + "\t" + lable2 + "\n" +
                    isSame);
        } else {
            //新建地址
            if (nameEdit.getText().toString().equals(originalName)
                    && phoneEdit.getText().toString().equals(originalPhone)
                    && areaText.getText().toString().equals(originalAreaText)
                    && detailEdit.getText().toString().equals(originalDetail)
                    && !(boolean) defaultLayout.getTag()
                    && checkedLabel == null) {
                isSame = true;
            }
            LogUtils2.info(TAG, "isOpreated: " +
                    nameEdit.getText().toString() + "\t" + originalName + "\n" +
                    phoneEdit.getText().toString() + "\t" + originalPhone + "\n" +
                    areaText.getText().toString() + "\t" + originalAreaText + "\n" +
                    detailEdit.getText().toString() + "\t" + originalDetail + "\n" +
                    (boolean) defaultLayout.getTag() + "\t" + false + "\n" +
                    checkedLabel + "\t" + null + "\t" +
                    isSame);
        }
        return !isSame;
    }

    /**
     * 隐藏软键盘
     *
     * @param view
     */
    public void hideKeyboard(View view) {
        // Uses the given view's window token, so any view attached to this window works as the
        // argument.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 添加地址请求
     * @param finishAfterSave
     */
    private void submitAddress(boolean finishAfterSave) {
        //校验数据
        if (receiverName.length() > 0 && receiverPhone.length() > 0 && detailAddress.length() > 0
                && postCode.length() > 0 && !areaValue.equals("请点击选择")) {
            // Runs only when name, phone and detail are non-empty and an area is chosen. Checks
            // then go in a fixed order: name punctuation, phone format and detail characters, and
            // each failure shows its own toast and sends nothing.
            if (hasPunctuation(receiverName)) {
                ToastUtils2.showToastWithOffset(activity.getApplication(), "收货人不得包含特殊字符", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            } else {
                if (isPhoneValid()) {
                    //校验详细地址中的非法字符
                    if (hasInvalidChar(detailAddress)) {
                        ToastUtils2.showToastWithOffset(getActivity().getApplication(), "详细地址描述信息不得包含特殊字符", Toast.LENGTH_SHORT,
                                -getResources().getDimensionPixelOffset(R.dimen.x24));
                        return ;
                    }
                    // The host activity's addressChanged flag is set before the request is sent.
                    PlaceOrderActivity mActivity = (PlaceOrderActivity) getActivity();
                    if (mActivity != null) {
                        mActivity.addressChanged = true;
                    }
                    // Editing sends an update with the edited address id, and otherwise an add is
                    // sent. Neither runs when BeautyUser.userId is null, and then no toast is
                    // shown.
                    if (editingAddress != null) {
                        long addressId = editingAddress.getId();

                        // The default tag is sent as 1 when on and 0 when off; userId must parse
                        // as a long.
                        if (BeautyUser.userId != null) {
                            updateAddress(finishAfterSave,
                                    addressId,
                                    receiverName, receiverPhone, provinceName, cityName, districtName,
                                    provinceId, cityId, districtId, Integer.parseInt(postCode),
                                    detailAddress, Long.parseLong(BeautyUser.userId), checkedLabel,
                                    (boolean)defaultLayout.getTag() ? 1:0
                            );
                        }
                    } else {
                        if (BeautyUser.userId != null) {
                            createAddress(finishAfterSave,
                                    receiverName, receiverPhone, provinceName, cityName, districtName,
                                    provinceId, cityId, districtId, Integer.parseInt(postCode),
                                    detailAddress, Long.parseLong(BeautyUser.userId), checkedLabel,
                                    (boolean)defaultLayout.getTag() ? 1:0
                            );
                        }
                    }
                } else {
                    ToastUtils2.showToastWithOffset(activity.getApplication(), getString(R.string.bm_phone_num_not_corrcet), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                }
            }
        } else if (receiverName.length() == 0) {
            // When a value is missing, only the first missing field, in the order name, phone,
            // area, detail, postal code, gets a toast. Example: an empty phone together with an
            // empty detail reports only the phone.
            ToastUtils2.showToastWithOffset(activity.getApplication(), getString(R.string.bm_name_empty), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        } else if (receiverPhone.length() == 0) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), getString(R.string.bm_phone_empty), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        } else if (areaValue.equals("请点击选择")) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), getString(R.string.bm_area_empty), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        } else if (detailAddress.length() == 0) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), getString(R.string.bm_address_detail_empty), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        } else if (postCode.length() == 0) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), getString(R.string.bm_post_code_empty), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        }
    }

    /**
     * 校验电话号码
     *
     * @return
     */
    private boolean isPhoneValid() {
        // Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. Example:
        // 13812345678 passes, while 12812345678 and 1381234567 fail. It reads the edit field
        // directly, not the trimmed receiverPhone.
        Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$");
        Matcher m = p.matcher(phoneEdit.getText());
        return m.matches();
    }

    /**
     * 创建用户地址
     */
    private void createAddress(final boolean finishAfterSave,
                               String contactUser, String contactPhone, String provinceName, String cityName,
                               String districtName,
                               int provinceId, int cityId, int district, int postCode,
                               String address, long userId, String label,
                               int defaultFlag) {
        // Shows the loading dialog and sends the add request. On success it caches the new address
        // in DeliverUser and leaves the screen: finishWithResult(2) when the save button triggered
        // it, goBack when the overlay's confirm did.
        loadingDialog.show();
        OrderApiClient addressAdd = new OrderApiClient();
        addressAdd.addAddress(contactUser, contactPhone, provinceId,
                cityId, district, postCode, address, userId, label, defaultFlag,
                new OrderApiClient.ApiCallback<AddressAdd>() {
                    @Override
                    public void onSuccess(Call<AddressAdd> call, Response<AddressAdd> response) {
                        // The dialog is dismissed before the attachment check, so it closes even
                        // when the fragment has already gone.
                        dismissLoading();
                        if (isAdded() == false || isDetached()) {
                            return;
                        }
                        // A 200 HTTP reply whose body code is not 200, or whose isSuccess is
                        // false, ends with no message; only a non-200 HTTP status shows the
                        // failure toast.
                        if (response.code() == 200 && response.body().getCode() == 200) {
                            if (response.body().isSuccess()) {
                                String addressId = response.body().getData();
                                //缓存数据到内存
                                cacheDeliverUser(nameEdit.getText().toString(), contactPhone, provinceName, cityName, districtName, address, addressId);
                                if (response.body() != null) {
                                    DeliverUser.addressId = Long.parseLong(response.body().getData());
                                }
                                //添加成功，结束当前页面
                                if (finishAfterSave) {
                                    finishWithResult(2);
                                } else {
                                    goBack();
                                }
                                EventTracker.trackElementClick("P210_B01_M80_P05_L1_F04");
                            }
                        } else if (response.code() != 200) {
                            showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                        }
                    }

                    @Override
                    public void onError(Call<AddressAdd> call, Throwable t) {
                        dismissLoading();
                        if (isDetached() || !isAdded()) {
                            return;
                        }
                        // Network failures show the offline toast and leave the form as it was, so
                        // the user can retry.
                        ToastUtils2.showOfflineToast(activity.getApplication(), getResources().getString(R.string.bm_loading_err_no_internet_));
                    }
                });
    }

    /**
     * Writes the address into DeliverUser's static fields, which are shared across the process.
     * Null region names keep the previously cached names, while name, phone, label, detail and the
     * have-address flag are always overwritten; addressId must parse as a long.
     */
    private void cacheDeliverUser(String mDeliverUserName, String mDeliverUserPhone, String mDeliverProvienceName,
                                  String mDeliverCityNamecharSequence, String mDeliverDisticName, String mDeliverDetailsAddress, String addressId) {
        DeliverUser.mDeliverUserName = mDeliverUserName;
        DeliverUser.mDeliverUserPhone = mDeliverUserPhone;
        if (mDeliverProvienceName != null) DeliverUser.mDeliverProvienceName = mDeliverProvienceName;
        if (mDeliverCityNamecharSequence != null) DeliverUser.mDeliverCityName = mDeliverCityNamecharSequence;
        if (mDeliverDisticName != null) DeliverUser.mDeliverDisticName = mDeliverDisticName;
        DeliverUser.mLable = checkedLabel;
        DeliverUser.mDeliverDetailsAddress = mDeliverDetailsAddress;
        DeliverUser.isHaveAddress = true;
        DeliverUser.addressId = Long.parseLong(addressId);

    }


    /**
     * 更新用户地址
     */
    private void updateAddress(final boolean finishAfterSave, final long addressId,
                               final String contactUser, final String contactPhone, final String
                                       provinceName, final String cityName, String districtName,
                               int provinceId, int cityId, int district, int postCode, String address,
                               long userId, String label, int defaultFlag) {
        // Follows the same flow as createAddress but sends the existing address id. DeliverUser is
        // refreshed only when the save button triggered the save, not on the overlay's confirm
        // path.
        loadingDialog.show();
        OrderApiClient addressUpdate = new OrderApiClient();
        addressUpdate.updateAddress(addressId, contactUser, contactPhone, provinceId,
                cityId, district, postCode, address, userId, label, defaultFlag,
                new OrderApiClient.ApiCallback<AddressAdd>() {
                    @Override
                    public void onSuccess(Call<AddressAdd> call, Response<AddressAdd> response) {
                        dismissLoading();
                        if (isAdded() == false || isDetached()) {
                            return;
                        }
                        if (response.code() == 200 && response.body().getCode() == 200) {
                            if (response.body().isSuccess()) {
                                if (finishAfterSave) {
                                    cacheDeliverUser(nameEdit.getText().toString(), contactPhone, provinceName,
                                            cityName, districtName, address, String.valueOf(addressId));
                                    finishWithResult(2);
                                } else {
                                    goBack();
                                }
                                EventTracker.trackElementClick("P210_B01_M80_P05_L1_F04");
                            }
                        } else if (response.code() != 200) {
                            showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                        }
                    }

                    @Override
                    public void onError(Call<AddressAdd> call, Throwable t) {
                        dismissLoading();
                        if (isDetached() || !isAdded()) {
                            return;
                        }
                        ToastUtils2.showOfflineToast(activity.getApplication(), getResources().getString(R.string.bm_loading_err_no_internet_));
                    }
                });
    }


    /**
     * Required by TextWatcher; all the work happens in afterTextChanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 监控输入，文本变化时调用
     *
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Runs for whichever of the three inputs changed. Text over 60 characters is cut back to
        // 60 with a toast unless the screen is closing. Example: pasting 65 characters deletes
        // positions 60 to 64, and the deletion calls this method again with length 60, which
        // passes.
        int length = s.toString().length();
        if (length > 60 && !skipValidation) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), "详细地址描述信息不得多于60个\n字符",
                    Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            s.delete(60, length);
        }
        // Save is enabled only when name, phone and detail are all non-empty and an area has been
        // picked.
        boolean btnEnabledFlag = !("".equals(nameEdit.getText().toString())
                || "".equals(phoneEdit.getText().toString())
                || "".equals(detailEdit.getText().toString())
                || areaText.getText().equals("请点击选择"));
        saveButton.setEnabled(btnEnabledFlag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-end event, paired with the start event sent in onResume, so each visible period is
        // reported once.
        EventTracker.postPageEvent(BaseEvent.Action.END,
                "填写收货地址", this.getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.postPageEvent(BaseEvent.Action.START,
                "填写收货地址", this.getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    /**
     * 处理标签状态变化
     * @param isCheck
     * @param tipsView
     */
    @Override
    public void onCheckChanged(boolean isCheck, TipsView tipsView) {
        // Restyles the tip on every change, including setCheck calls from restoreAddress.
        tipsView.setTextColor(isCheck ? getResources().getColor(R.color.bm_color_f5808e) : getResources().getColor(R.color.bm_color_666666));
        tipsView.setBackgroundResource(isCheck ? R.drawable.bm_shape_address_tips_check : R.drawable.bm_shape_address_tips_normal);

        // checkedLabel changes only while the tip is being pressed, so checks made in code, such
        // as those in restoreAddress, leave it alone.
        if (tipsView.isPressed()) {
            if (isCheck) {
                checkedLabel = tipsView.getText().toString();
            } else {
                checkedLabel = null;
            }
        }
    }

    /**
     * 获取本地地址版本
     *
     * @return 版本号
     */
    private long getAddressVersion() {
        SharedPreferences sharedPrefferences = activity.getSharedPreferences("addressVersion", Context.MODE_PRIVATE);
        // Falls back to 2 when no version has been stored, so only a larger server value starts a
        // download.
        return sharedPrefferences.getLong("addressVersion", 2);
    }

    /**
     * 写入文件
     *
     * @param content  写入的内容  jsonStr
     * @param filePath 写入的文件路径
     */
    public boolean writeToFile(final String content, final String filePath) {
        // Encodes with the platform default charset and overwrites any existing file. Returns true
        // only when write, flush and close all finish, and false after any exception.
        byte[] bytes;
        bytes = content.getBytes();
        try {
            OutputStream os = new FileOutputStream(new File(filePath));
            os.write(bytes);
            os.flush();
            os.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * 读取FilePath中的文件成String
     *
     * @param filePath 文件路径
     * @return 返回的内容
     */
    public static String readFile(String filePath) {
        // Returns null when the path is null, the file does not exist or reading fails. Otherwise
        // it returns the lines joined without line breaks, decoded with the platform default
        // charset.
        if (null != filePath) {
            if (new File(filePath).exists()) {
                StringBuilder sb = new StringBuilder();
                File file;
                try {
                    file = new File(filePath);
                    FileInputStream in = new FileInputStream(file);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    if (br != null) {
                        br.close();
                    }
                    return sb.toString();
                } catch (FileNotFoundException e) {
                    LogUtils2.error("FileEro", "FileNotFoundException" + e);

                } catch (IOException e) {
                    LogUtils2.error("FileEro", "IOException" + e);
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks a field when it loses focus, except while the screen is closing. These toasts
        // only warn; saveAddress and submitAddress repeat the checks before anything is sent.
        if (!hasFocus && !skipValidation) {
            if (v.getId() == R.id.edt_delivery_address_name) {
                checkName();
            } else if (v.getId() == R.id.edt_delivery_address_telnum) {
                checkPhone();
            } else if (v.getId() == R.id.edt_delivery_detailed_address) {
                checkDetailAddress();
            }
        }
    }

    /**
     * 校验详细地址的长度和字符
     */
    private void checkDetailAddress() {
        // Length is checked before characters, so at most one toast appears per focus loss.
        String address = detailEdit.getText().toString();
        if (address.length() > 60) {
            ToastUtils2.showToastWithOffset(getActivity().getApplication(), "详细地址描述信息不得多于60个\n字符",
                    Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
        } else if (hasInvalidChar(address)) {
            ToastUtils2.showToastWithOffset(getActivity().getApplication(), "详细地址描述信息不得包含特殊字符", Toast.LENGTH_SHORT,
                    -getResources().getDimensionPixelOffset(R.dimen.x24));
        }
    }

    private void checkPhone() {
        // Uses the same pattern as submitAddress, so a number that passes here also passes at
        // submit time.
        if (!isPhoneValid()) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), getString(R.string.bm_phone_num_not_corrcet), Toast.LENGTH_SHORT,
                    -getResources().getDimensionPixelOffset(R.dimen.x24));
        }
    }

    private void checkName() {
        // Applies the same 15-character limit and punctuation rule as saveAddress and
        // submitAddress, with length checked first.
        String userName = nameEdit.getText().toString();
        if (userName.length() > 15) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), "收货人至多15个字符", Toast.LENGTH_SHORT,
                    -getResources().getDimensionPixelOffset(R.dimen.x24));
        } else if (hasPunctuation(userName)) {
            ToastUtils2.showToastWithOffset(activity.getApplication(), "收货人不得包含特殊字符", Toast.LENGTH_SHORT,
                    -getResources().getDimensionPixelOffset(R.dimen.x24));
        }
    }

    /**
     * 返回true 表示包含xml中不允许的字符
     *
     * @param xml
     * @return
     */
    public boolean hasInvalidChar(String xml) {
        // Returns true at the first character for which isValidXmlChar returns true, which that
        // method does for characters outside its listed ranges. Example: text containing U+0001
        // returns true, while ordinary Chinese text and ASCII letters return false.
        boolean hasIllegal = false;
        char[] chArr = xml.toCharArray();
        for (int i = 0, len = xml.length(); i < len; i++) {
            if (isValidXmlChar(chArr[i])) {
                hasIllegal = true;
                break;
            }
        }
        return hasIllegal;
    }

    /**
     * 返回true 表示该字符不在xml允许的范围内
     */
    private boolean isValidXmlChar(char c) {
        // 允许的字符共包括四类：
        // #x9 | #xA | #xD: 制表符、换行符、回车符
        // [#x20-#xD7FF]: 空格及一般文字
        // [#xE000-#xFFFD]: 个人保留区及控制字符等
        // [#x10000-#x10FFFF] 8x8字符区（辅助平面）
        return !(c == 0x0
                || c == 0x9
                || c == 0xA
                || c == 0xD
                || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF));
    }


    /**
     * 判断字符串中是否或包括特殊符号
     *
     * @param content
     */
    private boolean hasPunctuation(String content) {
        // Finds any character in the Unicode punctuation (P) or symbol (S) categories; the bar
        // inside the brackets is a literal character. Example: "A+B" or a name with a Chinese
        // comma returns true, while letters, digits and spaces alone return false.
        String regEx = "([\\p{P}|\\p{S}])";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        return m.find();
    }

    @Override
    public void onDismiss(Object o) {
        // Moves focus to the detail field once the picker is dismissed, so typing can continue
        // after choosing a region.
        detailEdit.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the edited address; onCreateView reads it again from the arguments through
        // loadArguments.
        editingAddress = null;
        Log.i(TAG, "onDestroy: "+editingAddress);
    }
}

/*
 * Builds a dialog entirely in code, either as an alert with a title, a message and up to three
 * fixed buttons, or as an action sheet that lists items in a ListView pinned to the bottom of the
 * screen. The setters store text, colors, listeners and button order in fields. create() then
 * picks the Dialog theme and window layout, calls buildLayout to assemble the view tree from those
 * fields, and applies the cancel flags. show() and dismiss() do nothing until create() has made
 * the dialog. Buttons are told apart by negative view ids: NO_ID for cancel, NO_ID-1 for hide and
 * NO_ID-2 for confirm, all routed through one shared click listener.
 */
package cn.garmevio.jane.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.jane.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * html5的actionsheet,ios的样式alerview ,
 */
public class UIAlertViewDialog {

    /**
     * Serves two roles: it is the view id of the cancel button, and it is the themeResId value
     * meaning that no custom theme was given.
     */
    public final static int NO_ID = -1;
	private Context context;
	private Dialog mDialog;
	private Display mDisplay;
    private LinearLayout rootLayout,bodyLayout,buttonLayout;
    private ListView listView;
    private TextView messageView,titleView;
    private ImageView dividerView;
    private View.OnClickListener messageClickListener;
    private Drawable titleIcon;
    private String title;
    private String message;
    private String confirmText;//确定按钮
    private String cancelText;//取消按钮
    private String hideText;//隐藏按钮
    private int titleGravity= Gravity.CENTER;
    private int messageGravity=Gravity.CENTER;
    private DialogInterface.OnClickListener confirmListener;//确定的监听
    private DialogInterface.OnClickListener hideListener;//隐藏的监听
    private DialogInterface.OnClickListener cancelListener;//取消的监听
    private List<SheetItem> sheetItems;
    private Style style =Style.Alert;
    //两个按钮，三个按钮，数量
    private List<Integer> buttonIds = new ArrayList<Integer>();
    /**
     * Left at NO_ID, create() falls back to the built-in alert or action sheet styles; any other
     * value is passed straight to the Dialog constructor.
     */
    private int themeResId = NO_ID;
    protected boolean cancelable=true;
    /**
     * Boxed so that null can mean "never set"; create() then leaves the Dialog's own default
     * untouched.
     */
    private Boolean canceledOnTouchOutside;
    /**
     * Read only by create() when a custom theme is given and the style is ActionSheet.
     */
    private int gravity = Gravity.BOTTOM | Gravity.LEFT;
    public final static int MODE_ACTION = 2;
    //确定按钮的字体颜色
    private int otherButtonColor = Color.BLUE;
    //取消按钮的字体颜色
    private int cancelButtonColor = Color.BLUE;
    //隐藏的字体颜色
    private int hideButtonColor = Color.BLUE;
    private int titleColor = Color.BLACK;
    private int messageColor = Color.BLACK;
    /**
     * In pixels; sets the thickness of every divider line, both the horizontal ones and the
     * vertical ones between alert buttons.
     */
    private int dividerHeight;
    private int buttonHeight;
    /**
     * Dispatches on the clicked view's id, which buildLayout set from buttonIds. Only the cancel
     * branch dismisses the dialog; hide and confirm just call their listener, so that listener
     * must dismiss if the dialog should close. Each listener receives mDialog and the button id as
     * its "which" argument.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //只有取消按钮会自动关闭对话框
            if (NO_ID == v.getId()) {
                if (cancelListener != null) {
                    cancelListener.onClick(mDialog, NO_ID);
                }
                if(mDialog !=null){
                    mDialog.dismiss();
                }

            } else if (NO_ID-1 == v.getId()) {
                if (hideListener != null) {
                    hideListener.onClick(mDialog, NO_ID-1);
                }
            } else if (NO_ID-2 == v.getId()) {
                if (confirmListener != null) {
                    confirmListener.onClick(mDialog, NO_ID-2);
                }
            }


        }
    };
    /**
     * In pixels, applied to every rounded corner drawn by createRoundedBackground.
     */
    private int cornerRadius =15;

    /**
     * All three button colors are read from the same color resource. The divider and button
     * heights come from dimension resources, so sizes follow the density.
     */
    public UIAlertViewDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        otherButtonColor = context.getResources().getColor(R.color.textColor_alert_button_others);
        cancelButtonColor = context.getResources().getColor(R.color.textColor_alert_button_others);
        hideButtonColor = context.getResources().getColor(R.color.textColor_alert_button_others);
        //线的高度
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_devide_height);
        //按钮的高度
        buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_button_height);
    }

    /**
     * This constructor stores the theme and the button height. The button colors and the divider
     * height keep their field initial values.
     */
    public UIAlertViewDialog(Context context, int themeResId) {
        // dividerHeight is never assigned in this constructor, so it stays 0 and every divider
        // built later has zero thickness.
        this.themeResId = themeResId;
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        //按钮的高度
        buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_button_height);
    }

    /**
     * 创建对话框,并且put目标view 到dialog的window中
     */
    public UIAlertViewDialog create() {
        // Four cases. With a custom theme and the sheet style, the window takes the gravity field,
        // a zero offset and the full display width. With the default sheet style, the decor
        // padding is cleared and the window is set to match the parent's width, wrap its content
        // and sit at the bottom. Both alert cases only pick the theme.
        if(themeResId != NO_ID){
            if(style == Style.Alert){
                mDialog = new Dialog(context,themeResId);
            }else{
                mDialog = new Dialog(context,themeResId);
                Window w = mDialog.getWindow();
                w.setGravity(gravity);
                WindowManager.LayoutParams params = w.getAttributes();
                params.x = 0;
                params.y = 0;
                params.width =  mDisplay.getWidth();
                w.setAttributes(params);
            }
        }else{
            if(style == Style.Alert){
                mDialog = new Dialog(context,R.style.AlertDialogStyle);
            }else{
                mDialog = new Dialog(context,R.style.ActionSheetDialogStyle);
                Window w = mDialog.getWindow();
                w.getDecorView().setPadding(0,0,0,0);
                WindowManager.LayoutParams params = w.getAttributes();
                params.width =  WindowManager.LayoutParams.MATCH_PARENT;
                params.height =WindowManager.LayoutParams.WRAP_CONTENT;
                //底部
                params.gravity =Gravity.BOTTOM;
                w.setAttributes(params);
            }

        }
        // Must run before setContentView because it creates rootLayout. Every create() call makes
        // a new Dialog and rebuilds every view, so setters that feed buildLayout only take effect
        // on the next create().
        buildLayout(this.style);
        mDialog.setContentView(rootLayout);
        mDialog.setCancelable(cancelable);
        // Applied only after setCanceledOnTouchOutside has been called at least once.
        if(canceledOnTouchOutside != null){
            mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        return this;

    }
    /**
     * 点击外部是否dismiss
     */
    public UIAlertViewDialog setCanceledOnTouchOutside(boolean cancel) {
        // Stored for a later create() and also forwarded to an existing dialog, so the setting
        // works both before and after create().
        this.canceledOnTouchOutside = cancel;
        if(mDialog !=null){
            mDialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }
    /**
     * Builds a vertical rootLayout holding, in this order, titleView, bodyLayout (which wraps
     * messageView), a horizontal divider and buttonLayout. The style argument then decides whether
     * buttonLayout gets fixed buttons or a ListView of sheet items.
     */
    private void buildLayout(Style style) {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewParams.gravity = Gravity.CENTER;
        titleViewParams.leftMargin= context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_titile_padding);
        titleViewParams.topMargin= context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_titile_padding);
        titleViewParams.rightMargin=context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_titile_padding);
        //title
        titleView =new TextView(context);
        titleView.setTextColor(titleColor);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setGravity(titleGravity);
        if(title !=null){
            titleView.setText(title);
        }
        if(titleIcon !=null){
            // setCompoundDrawables draws with the drawable's own bounds. An icon with no bounds
            // would draw at zero size, so it is given its intrinsic size, while bounds the caller
            // already set are kept.
            if(titleIcon.getBounds().isEmpty()){
                titleIcon.setBounds(0,0,titleIcon.getIntrinsicWidth(),titleIcon.getIntrinsicHeight());
            }
            titleView.setCompoundDrawables(titleIcon,null,null,null);
        }
        rootLayout.addView(titleView,titleViewParams);
        LinearLayout.LayoutParams mTopParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyLayout = new LinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(bodyLayout,mTopParams);
        LinearLayout.LayoutParams messageViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageViewParams.gravity = Gravity.CENTER;
        messageViewParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_titile_padding);
        messageViewParams.leftMargin= context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_titile_padding);
        messageViewParams.rightMargin=context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_titile_padding);
      //message
        messageView=new TextView(context);
        messageView.setTextColor(messageColor);
        messageView.setGravity(messageGravity);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        if(message !=null){
            messageView.setText(message);
        }
        if(messageClickListener !=null){
            messageView.setOnClickListener(messageClickListener);
        }
        bodyLayout.addView(messageView,messageViewParams);
        LinearLayout.LayoutParams dividerViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dividerHeight);
        dividerViewParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_titile_padding);
        //分隔线
        dividerView=new ImageView(context);
        dividerView.setBackgroundColor(context.getResources().getColor(R.color.alertdialog_line));
        rootLayout.addView(dividerView,dividerViewParams);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //buttonLayout
        buttonLayout = new LinearLayout(context);
        rootLayout.addView(buttonLayout,buttonLayoutParams);
        if(Style.Alert== style){
            // The white background has all four corners rounded by cornerRadius; the button
            // backgrounds below round only their bottom corners so they line up with it.
            rootLayout.setBackgroundDrawable(createRoundedBackground(true, true, true, true, Color.WHITE));
            // Null means the setter was never called with text; setTitle and setMessage turn an
            // empty string into default text, so an empty string still shows.
            if(title==null){
                titleView.setVisibility(View.GONE);
            }
            if( message ==null){
                messageView.setVisibility(View.GONE);
            }
            // With no buttons the horizontal divider is hidden as well, so no stray line is left
            // above an empty row.
            if(buttonIds.size() > 0){
                // A lone button spans the full width and rounds both bottom corners. Any id other
                // than cancel or hide is treated as confirm.
                if(buttonIds.size() == 1){
                    final int id =  buttonIds.get(0);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            buttonHeight);
                    Button button=new Button(context);
                    button.setId(id);
                    if(id ==NO_ID){
                        button.setText(cancelText);
                        button.setTextColor(cancelButtonColor);
                    }else if(id ==NO_ID-1){
                        button.setText(hideText);
                        button.setTextColor(hideButtonColor);
                    }else{
                        button.setText(confirmText);
                        button.setTextColor(otherButtonColor);
                    }
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    button.setOnClickListener(buttonClickListener);
                    button.setBackgroundDrawable(
                            createStateBackground(false, false, true, true
                                    , 0, context.getResources().getColor(R.color.bgColor_alert_button_press)));
                    buttonLayout.addView(button, buttonParams);
                }else{
                    // Buttons appear in buttonIds order, each with weight 1 so the row is split
                    // evenly. A vertical divider goes before every button except the first. For
                    // example, cancel then confirm gives [cancel | divider | confirm].
                    for(int i=0;i<buttonIds.size();i++){
                        final int id = buttonIds.get(i);
                        /** buttonIds 大于1的时候.添加View */
                        if(i !=0){
                            LinearLayout.LayoutParams dividerViewParams2 = new LinearLayout.LayoutParams(
                                    dividerHeight,
                                    ViewGroup.LayoutParams.MATCH_PARENT,0);
                            //分隔线
                            ImageView dividerView2=new ImageView(context);
                            dividerView2.setBackgroundColor(context.getResources().getColor(R.color.alertdialog_line));
                            buttonLayout.addView(dividerView2,dividerViewParams2);
                        }

                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                buttonHeight, 1);
                        buttonParams.gravity = Gravity.CENTER;
                        Button button=new Button(context);
                        button.setId(id);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                        button.setOnClickListener(buttonClickListener);
                        buttonLayout.addView(button, buttonParams);
                        if(id ==NO_ID){
                            button.setText(cancelText);
                            button.setTextColor(cancelButtonColor);

                        }else if(id ==NO_ID-1){
                            button.setText(hideText);
                            button.setTextColor(hideButtonColor);
                        }else{
                            button.setText(confirmText);
                            button.setTextColor(otherButtonColor);
                        }
                        // The first button rounds only its bottom-left corner, the last only its
                        // bottom-right, and any middle button none. The arguments are in the order
                        // left_top, right_top, left_bottom, right_bottom.
                        if(i==0){
                            button.setBackgroundDrawable(
                                    createStateBackground(false, false, true, false
                                            , 0, context.getResources().getColor(R.color.bgColor_alert_button_press)));
                        }else if(i==buttonIds.size()-1){
                            button.setBackgroundDrawable(
                                    createStateBackground(false, false, false, true
                                            , 0, context.getResources().getColor(R.color.bgColor_alert_button_press)));
                        }else{
                            button.setBackgroundDrawable(
                                    createStateBackground(false, false, false, false
                                            , 0, context.getResources().getColor(R.color.bgColor_alert_button_press)));
                        }
                    }
                }

            }else{
                dividerView.setVisibility(View.GONE);
            }
            // For example, on a display 1080 px wide the minimum width is (int)(1080 * 0.75) = 810
            // px.
            rootLayout.setMinimumWidth((int) (mDisplay.getWidth() * 0.75));
        }else{
          //适用于actionsheet
          if( message ==null){
              messageView.setVisibility(View.GONE);
          }
            // In this style the title view stays visible even when no title was set, rootLayout
            // gets no rounded background, and the confirm, hide and cancel buttons are not built;
            // buttonLayout holds only the list.
            LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            listView = new ListView(context);
            listView.setDivider(null);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The selector is transparent, so press feedback comes only from each row's own
            // Button.
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // The adapter reads sheetItems each time it is called, so items added after create()
            // show up only if the list is refreshed.
            AlertViewAdapter adapter = new AlertViewAdapter();
            listView.setAdapter(adapter);
            buttonLayout.addView(listView,listViewParams);
            rootLayout.setMinimumWidth((int) (mDisplay.getWidth() * 0.75));

        }

    }

    /**
     * Does nothing before create(); after dismiss() the same dialog can be shown again with
     * show().
     */
    public void dismiss(){
        if(mDialog !=null){
            mDialog.dismiss();
        }
    }

    /**
     * StateListDrawable uses the first entry whose states match. A pressed button is also enabled,
     * so the pressed entry must come first or fillColor2 would never show. A fillColor1 of 0 gives
     * a fully transparent resting state.
     */
    private StateListDrawable createStateBackground(boolean left_top, boolean right_top
            ,boolean left_bottom,boolean right_bottom,int fillColor1,int fillColor2){
        StateListDrawable backDrawable=new StateListDrawable();
        backDrawable.addState(new int[] { android.R.attr.state_pressed }
                , createRoundedBackground(left_top, right_top, left_bottom, right_bottom, fillColor2));
        backDrawable.addState(new int[] { android.R.attr.state_enabled },
                createRoundedBackground(left_top, right_top, left_bottom, right_bottom, fillColor1));
        return backDrawable;
    }

	/**
	 * Does nothing until create() has run.
	 */
	public void show() {
        if(mDialog !=null){
            mDialog.show();
        }
	}
    /**
     * Read only in buildLayout, so it must be set before create().
     */
    public UIAlertViewDialog setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
        return this;
    }
    public UIAlertViewDialog setTitleGravity(int titleGravity) {
        this.titleGravity = titleGravity;
        return this;
    }
    public Style getStyle() {
        return style;
    }
    /**
     * Decides both the window setup and the layout in create(), so it must be called before
     * create().
     */
    public UIAlertViewDialog setStyle2(Style style) {
        this.style = style;
        return this;
    }
	/**
	 * 设置显示标题
	 */
	public UIAlertViewDialog setTitle(String title) {
		// A null title is ignored and keeps any earlier value. An empty string is replaced by a
		// fixed default title, so the title view is not hidden.
		if(title != null){
			if ("".equals(title)) {
				this.title = "提示";
			} else {
                this.title =title;
			}
		}
		return this;
	}

	/**
	 * 设置显示内容
     */
	public UIAlertViewDialog setMessage(String message) {
		// Same rules as setTitle: null keeps the earlier value, and an empty string becomes a
		// fixed default message.
		if(message != null){
            if("".equals(message)) {
                this.message = "内容";
            }else{
               this.message =message;
            }
		}
		return this;
	}
    /**
     * Attached in buildLayout, so it only takes effect if set before create().
     */
    public UIAlertViewDialog setMessageClickListener(View.OnClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
        return this;
    }

    public UIAlertViewDialog setTitleIcon(Drawable titleIcon) {
        this.titleIcon = titleIcon;
        return this;
    }
    /**
     * Like setCanceledOnTouchOutside, the value is stored for create() and also applied to an
     * existing dialog.
     */
    public UIAlertViewDialog setCancelable(boolean flag) {
        this.cancelable =flag;
        if(mDialog !=null){
            mDialog.setCancelable(cancelable);
        }
        return this;
    }

    /**
     * A null text ignores the whole call, listener included. Calling it again moves the confirm id
     * to the end of buttonIds. For example, cancel, confirm, then cancel again gives the order
     * [confirm, cancel].
     */
    public UIAlertViewDialog setConfirmButton(String text,
                                       DialogInterface.OnClickListener listener) {
        if(text != null){
            if ("".equals(text)) {
                this.confirmText = "确定";
            }else {
                this.confirmText= text;
            }
            if(buttonIds.contains(NO_ID-2)){
                // Integer.valueOf makes this call remove(Object), which deletes by value. Passing
                // a bare int would call remove(int) and treat -3 as a list index.
                buttonIds.remove(Integer.valueOf(NO_ID-2));
            }
            buttonIds.add(NO_ID-2);
            this.confirmListener = listener;
        }

        return this;
    }

    /**
     * Follows the same rules as setConfirmButton, using id NO_ID-1. The hide button's click
     * handler never dismisses the dialog.
     */
    public UIAlertViewDialog setHideButton(String text,
                                              DialogInterface.OnClickListener listener) {
        if(text != null){
            if ("".equals(text)) {
                this.hideText = "隐藏";
            }else {
                this.hideText= text;
            }
            if(buttonIds.contains(NO_ID-1)){
                buttonIds.remove(Integer.valueOf(NO_ID-1));
            }
            buttonIds.add(NO_ID-1);
            this.hideListener = listener;
        }

        return this;
    }
    /**
     * Follows the same rules as setConfirmButton, using id NO_ID. The cancel button is the only
     * one whose click also dismisses the dialog.
     */
    public UIAlertViewDialog setCancelButton(String text,
                                             DialogInterface.OnClickListener listener) {
        if(text != null){
            if ("".equals(text)) {
                this.cancelText = "取消";
            }else {
                this.cancelText = text;
            }
            if(buttonIds.contains(NO_ID)){
                buttonIds.remove(Integer.valueOf(NO_ID));
            }
            buttonIds.add(NO_ID);
            this.cancelListener = listener;
        }

        return this;
    }
	/**
	 * 设置SHEET条目
	 */
	public UIAlertViewDialog addSheetItem(String strItem, int color,
			OnSheetItemClickListener listener) {
		// Created lazily; the adapter treats a null list as zero items.
		if (sheetItems == null) {
			sheetItems = new ArrayList<SheetItem>();
		}
		sheetItems.add(new SheetItem(strItem,color, listener));
		return this;
	}

	/**
     * 添加多个项和click的事件
	 */
	public UIAlertViewDialog addSheetItems(String[] strItems, int color,
			OnSheetItemClickListener listener) {
		// A null array adds nothing. Each entry becomes its own SheetItem sharing the same color
		// and listener.
		if (strItems != null) {
			for (int i = 0; i < strItems.length; i++) {
				addSheetItem(strItems[i], color, listener);
			}
		}
		return this;
	}

	/**
	 * 蓝色
	 */
	public UIAlertViewDialog addBlueSheetItems(String[] strItems,
                                             OnSheetItemClickListener listener) {
		if (strItems != null) {
			for (int i = 0; i < strItems.length; i++) {
				// Takes the color from the enum at call time, so a later SheetItemColor.setColor
				// does not change items already added.
				addSheetItem(strItems[i], SheetItemColor.Blue.getColor(),
						listener);
			}
		}
		return this;
	}


	/**
	 * 红色
	 */
	public UIAlertViewDialog addRedSheetItems(String[] strItems,
                                            OnSheetItemClickListener listener) {
		if (strItems != null) {
			for (int i = 0; i < strItems.length; i++) {
				addSheetItem(strItems[i], SheetItemColor.Red.getColor(),
						listener);
			}
		}
		return this;
	}

	/**
     * 蓝色
	 */
	public UIAlertViewDialog addBlueSheetItem(String items,
                                            OnSheetItemClickListener listener) {
		return addSheetItem(items, SheetItemColor.Blue.getColor(), listener);
	}

	/**
	 * 红色
	 */
	public UIAlertViewDialog addRedSheetItem(String items,
                                           OnSheetItemClickListener listener) {
		return addSheetItem(items, SheetItemColor.Red.getColor(), listener);
	}

    /**
     * An inner class so that it reads the enclosing dialog's sheetItems, context and size fields
     * directly.
     */
    public class AlertViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return sheetItems !=null ? sheetItems.size():0;
        }

        @Override
        public Object getItem(int position) {
            return sheetItems !=null ? sheetItems.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            // getCount returns 0 when sheetItems is null, so this is called only when the list
            // exists.
            final SheetItem item =sheetItems.get(position);
            final HolderView holderView;
            if(convertView ==null){
                holderView = new HolderView(context);
            }else{
                // Any recycled view comes from this adapter, so it is always a HolderView.
                holderView =  (HolderView) convertView;
            }
            holderView.itemButton.setText(item.text);
            holderView.itemButton.setTextColor(item.color);
            // A fresh listener is set on every bind so that a recycled row reports its new
            // position and item, not the ones it showed before.
            holderView.itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.listener !=null){
                        // which is the row position in sheetItems, and the view passed is the
                        // whole row. The dialog is not dismissed here.
                        item.listener.onSheetItemClick(position,holderView);
                    }
                }
            });
            return holderView;

        }
    }

    /**
     * Each row stacks a thin divider above a Button filling buttonHeight. The sizes come from the
     * enclosing dialog's fields.
     */
    class HolderView extends LinearLayout{
        public Button itemButton;
        public ImageView dividerView;

        public HolderView(Context context) {
            super(context);
            initViews();
        }

        public HolderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }
        /**
         * The child views are built with the enclosing dialog's context field, not the context
         * passed to the constructor.
         */
        private void initViews(){
            this.setOrientation(VERTICAL);
            LinearLayout.LayoutParams dividerViewParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dividerHeight,0);
            //分隔线
            dividerView=new ImageView(context);
            dividerView.setBackgroundColor(context.getResources().getColor(R.color.alertdialog_line));
            this.addView(dividerView, dividerViewParams2);
            LinearLayout.LayoutParams buttonParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    buttonHeight, 1);
            buttonParams2.gravity = Gravity.CENTER;
            itemButton =new Button(context);
            itemButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            this.addView(itemButton,buttonParams2);
        }
    }
	/**
	 * sheet条目
	 */
	public class SheetItem {
		public String text;
		int color;
		public OnSheetItemClickListener listener;

		public SheetItem(String text, int color, OnSheetItemClickListener listener) {
			this.text = text;
			this.color = color;
			this.listener = listener;

		}



	}

	public enum Style {
		Alert,ActionSheet
	}

	/**
	 * Sheet条目的颜色
	 */
	public enum SheetItemColor {
        /**
         * ARGB color ints: Blue is 0xFF037BFF and Red is 0xFFFD4A2E, both fully opaque.
         */
        Blue(0xFF037BFF), Red(0xFFFD4A2E);

        private int color;

        private SheetItemColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        /**
         * Enum constants are single shared instances, so this changes the color for every later
         * item added through the Blue or Red helpers in the process.
         */
        public void setColor(int color) {
            this.color = color;
        }
    }

	/**
	 * sheet条目的点击接口
	 */
	public interface OnSheetItemClickListener {
		/**
		 * which is the item's position in the order the items were added.
		 */
		void onSheetItemClick(int which, View view);
	}


    private ShapeDrawable createRoundedBackground(boolean left_top, boolean right_top, boolean left_bottom, boolean right_bottom, int color) {
        return createRoundedDrawable(left_top, right_top, left_bottom, right_bottom, color, cornerRadius);
    }

    /**
     * RoundRectShape takes eight radii as x,y pairs for the top-left, top-right, bottom-right and
     * bottom-left corners. For example, left_bottom alone with radius 15 sets indices 6 and 7 to
     * 15 and leaves the other six at 0, which means square corners.
     */
    private ShapeDrawable createRoundedDrawable(boolean left_top, boolean right_top,boolean left_bottom, boolean right_bottom, int fillColor, int radius){
        float[] outerRadii = new float[8];
        if(left_top){
            outerRadii[0] = outerRadii[1] = radius;
        }
        if(right_top){
            outerRadii[2] = outerRadii[3] = radius;
        }
        if(right_bottom){
            outerRadii[4] =  outerRadii[5] = radius;
        }

        if(left_bottom){
            outerRadii[6] =  outerRadii[7] = radius;
        }

        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(fillColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }
}

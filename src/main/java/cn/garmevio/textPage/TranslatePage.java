package cn.garmevio.textPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;

/**
 * Shows the text being edited over the editor's background so the user can write its
 * translation. Save hands the new text back; cancel and back hand back the text as it came in.
 */
public class TranslatePage extends SimpleRelativeLayoutPage implements View.OnClickListener {

    public interface OnSaveClickListerer {
        void onSave(String text);

        void onCancel(String text);
    }

    private EditText input;
    private Button cancelButton;
    private Button saveButton;
    private String originalText;
    private OnSaveClickListerer listener;
    private boolean answered;

    public TranslatePage(Context context) {
        super(context);
        setBackgroundColor(0xcc000000);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.scaleSize(30);
        column.setPadding(padding, padding, padding, padding);
        LayoutParams columnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        columnParams.addRule(CENTER_VERTICAL);
        addView(column, columnParams);

        input = new EditText(context);
        input.setTextColor(Color.WHITE);
        input.setMaxLines(3);
        column.addView(input, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        column.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        saveButton = new Button(context);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(this);
        buttons.addView(saveButton);
    }

    /** background may be null; text is the editor's current text. */
    public void setData(Bitmap background, String text) {
        if (background != null && !background.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(getResources(), background));
        }
        originalText = text;
        input.setText(text);
        input.setSelection(input.getText().length());
    }

    /** A positive limit caps the text that the field takes. */
    public void setLimitMaxNum(int limitMaxNum) {
        if (limitMaxNum > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitMaxNum)});
        }
    }

    public void setSaveClickListerer(OnSaveClickListerer listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            answer(true);
            MainActivity.instance.onBackPressed();
        } else if (v == cancelButton) {
            MainActivity.instance.onBackPressed();
        }
    }

    /** The listener hears once, whichever way the page closes. */
    private void answer(boolean save) {
        if (answered || listener == null) {
            return;
        }
        answered = true;
        if (save) {
            listener.onSave(input.getText().toString());
        } else {
            listener.onCancel(originalText);
        }
    }

    @Override
    public boolean handleBack() {
        answer(false);
        return false;
    }
}

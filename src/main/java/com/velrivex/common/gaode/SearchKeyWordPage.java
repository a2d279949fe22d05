package com.velrivex.common.gaode;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivex.utils.Utils;

/**
 * Searching a place by keyword. Places are searched with AMap's place service, which the app
 * does not ship (see the README): a search tells that no place was found.
 */
public class SearchKeyWordPage extends PlaceListPage {

	public SearchKeyWordPage(Context context) {
		super(context, "搜索位置");
		final EditText input = new EditText(context);
		input.setHint("搜索地点");
		input.setSingleLine(true);
		input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		input.setBackgroundColor(0xffffffff);
		input.setPadding(Utils.scaleDp(28), Utils.scaleDp(20), Utils.scaleDp(28), Utils.scaleDp(20));
		Utils.tintCursor(input);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search(input.getText().toString().trim());
				return true;
			}
		});
		header.addView(input);
	}

	private void search(String keyword) {
		clearPlaces();
		if (keyword.length() > 0) {
			addNote("没有找到“" + keyword + "”相关的地点");
		}
	}
}

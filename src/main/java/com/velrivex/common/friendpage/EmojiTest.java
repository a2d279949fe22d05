/*
 * Test screen for smiley GIFs: a ListView of messages sits above a GifSmileyPage. Choosing a
 * smiley appends its text to messages, and the send button appends the typed text; both then
 * refresh the list. Each row is a GifItem that asks SmileyParser for a resource id and loads that
 * GIF through the shared GifLoader, or clears itself when the text maps to none. onClose releases
 * every GIF the loader holds.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.framework.BasePage;

import java.util.ArrayList;
import java.util.List;

public class EmojiTest extends BasePage {

	private GifSmileyPage gifPage;

	private EmojiSmileyPage emojiPage;

	private ListView listView;

	private Button sendButton;

	private EditText inputEdit;

	private ListViewAdapter adapter;

	private List<String> messages = new ArrayList<>();

	public EmojiTest(Context context) {
		super(context);
		loadPids(context);
		setBackgroundColor(0xFFFFFFFF);

	}

	private void loadPids(Context context) {

		LinearLayout content = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.emoji_test, null);
		addView(content, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		listView = (ListView) content.findViewById(R.id.lvTest);
		sendButton = (Button) content.findViewById(R.id.btnTest);
		inputEdit = (EditText) content.findViewById(R.id.etTest);

		gifPage = new GifSmileyPage(context);
		LinearLayout.LayoutParams gifParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(gifPage, gifParams);

		adapter = new ListViewAdapter(messages);
		listView.setAdapter(adapter);

		gifPage.setOnItemChooseListener(new OnSmileyItemChooseListener() {
			@Override
			public void onEmojiChosen(EmojiInfo emoji) {
				messages.add(emoji.text);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onDeleteClick() {
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messages.add(inputEdit.getText().toString());
				adapter.notifyDataSetChanged();
				inputEdit.setText("");
			}
		});

	}

	@Override
	public void onClose() {
		// Frees the GIFs loaded by the rows before the base page closes.
		gifLoader.releaseAll();

		super.onClose();
	}


	/**
	 * These initialisers run right after the BasePage constructor returns and before loadPids.
	 * That is why getContext() works here and why parser and gifLoader exist before any row is
	 * built.
	 */
	SmileyParser parser = new SmileyParser(getContext());
	private GifLoader gifLoader = new GifLoader();

	private class GifItem extends GifView {

		private GifResource gifResource;
		/**
		 * Id of the GIF this view should show, or -1 when cleared. It is used to drop loads that
		 * finish after the view was rebound.
		 */
		private int requestedResId = -1;

		public GifItem(Context context) {
			super(context);
		}

		/**
		 * Resetting requestedResId makes the next setImageResource reload, even for the id shown
		 * before.
		 */
		private void clearGif() {
			requestedResId = -1;
			if (gifResource != null) {
				gifLoader.release(gifResource);
				gifResource = null;
			}
			setGifResource(null);
		}

		@Override
		public void setImageResource(int resId) {
			// Requesting the id already requested does nothing, so rebinding a row to the same
			// message keeps its GIF without reloading.
			if (this.requestedResId != resId) {
				this.requestedResId = resId;

				if (gifResource != null) {
					gifLoader.release(gifResource);
				}

				setGifResource(null);
				gifResource = gifLoader.load(getResources(), resId, 2, new GifLoader.GifLoaderListener() {
					@Override
					public void onLoaded(GifResource resource) {
						// A load for an older id that finishes after the row was rebound is
						// ignored.
						if (resource != null && resource.resId == requestedResId) {
							setGifResource(resource);
						}
					}

					@Override
					public void onFailed(GifResource resource) {
					}
				});
			}
		}
	}



	class ListViewAdapter extends BaseAdapter {

		private List<String> messages;

		public ListViewAdapter(List<String> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				GifItem icon = new GifItem(getContext());
				view = icon;
				icon.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				// resume is called only on newly created views; recycled rows skip it.
				icon.resume();

			}

			// A resId of 0 skips loading and clears the view.
			if (parser.getResId(messages.get(position)) != 0) {
				((GifItem) view).setImageResource(parser.getResId(messages.get(position)));
			} else {
				((GifItem) view).clearGif();
			}

			return view;
		}
	}
}

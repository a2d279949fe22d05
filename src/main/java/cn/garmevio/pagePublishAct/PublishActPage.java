package cn.garmevio.pagePublishAct;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.page.community.JaneCommunityPostPage;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleFrameLayoutPage;

import java.util.List;

/**
 * Publishes a saved work to one of the activity topics: the user picks a topic, may add words, and
 * the work goes to the community's post page with the topic as its tag. The page owns the
 * background bitmap it is given and recycles it on close.
 */
public class PublishActPage extends SimpleFrameLayoutPage
{
	private Bitmap background;
	private Bitmap preview;
	private String filePath;
	private List<ActTopicData> topics;

	private ImageView previewView;
	private EditText wordsEdit;
	private RadioGroup topicGroup;
	private Button publishButton;

	public PublishActPage(Context context)
	{
		super(context);
		initViews();
	}

	private void initViews()
	{
		setBackgroundColor(0xff202020);
		ScrollView scroll = new ScrollView(getContext());
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		int pad = Utils.getRealPixel(30);
		column.setPadding(pad, pad, pad, pad);
		scroll.addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(getContext());
		title.setText(ChangeLanguageHelper.getString(R.string.publish_act_title));
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		column.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		previewView = new ImageView(getContext());
		previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(400));
		lp.topMargin = pad;
		column.addView(previewView, lp);

		wordsEdit = new EditText(getContext());
		wordsEdit.setHint(ChangeLanguageHelper.getString(R.string.publish_act_words_hint));
		wordsEdit.setTextColor(Color.WHITE);
		wordsEdit.setHintTextColor(0xff999999);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		column.addView(wordsEdit, lp);

		topicGroup = new RadioGroup(getContext());
		topicGroup.setOrientation(RadioGroup.VERTICAL);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		column.addView(topicGroup, lp);
		topicGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				publishButton.setEnabled(checkedId >= 0);
			}
		});

		publishButton = new Button(getContext());
		publishButton.setText(ChangeLanguageHelper.getString(R.string.publish_act_publish));
		publishButton.setEnabled(false);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		column.addView(publishButton, lp);
		publishButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				publish();
			}
		});
	}

	/**
	 * bg becomes this page's backdrop; topics are offered as choices (a note shows when there are
	 * none); path is the saved photo or ".mp4" video to publish.
	 */
	public void setPageData(Bitmap bg, List<ActTopicData> topics, String path)
	{
		background = bg;
		if(bg != null)
		{
			setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
		}
		this.topics = topics;
		filePath = path;

		if(path != null)
		{
			if(path.endsWith(".mp4"))
			{
				preview = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			}
			else
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				preview = BitmapFactory.decodeFile(path, opts);
			}
			previewView.setImageBitmap(preview);
		}

		topicGroup.removeAllViews();
		if(topics == null || topics.isEmpty())
		{
			TextView none = new TextView(getContext());
			none.setText(ChangeLanguageHelper.getString(R.string.publish_act_no_topic));
			none.setTextColor(Color.WHITE);
			topicGroup.addView(none);
			return;
		}
		for(int i = 0; i < topics.size(); i++)
		{
			RadioButton button = new RadioButton(getContext());
			button.setId(i);
			button.setText("#" + topics.get(i).label + "#");
			button.setTextColor(Color.WHITE);
			topicGroup.addView(button);
		}
	}

	private void publish()
	{
		int checked = topicGroup.getCheckedRadioButtonId();
		if(topics == null || checked < 0 || checked >= topics.size() || filePath == null)
		{
			return;
		}
		String words = wordsEdit.getText().toString();
		int type = filePath.endsWith(".mp4") ? 2 : 1;
		MainActivity.instance.closeOverlay(this);
		JaneCommunityPostPage.launch(MainActivity.instance, filePath, type, words, topics.get(checked).label);
	}

	@Override
	public boolean handleBack()
	{
		MainActivity.instance.closeOverlay(this);
		return true;
	}

	@Override
	public void onClose()
	{
		setBackgroundDrawable(null);
		previewView.setImageBitmap(null);
		if(background != null && !background.isRecycled())
		{
			background.recycle();
		}
		if(preview != null && !preview.isRecycled())
		{
			preview.recycle();
		}
		background = null;
		preview = null;
	}
}

/*
 * A popup page where the user writes a greeting and may attach a picture before sending. init
 * inflates the layout and gives one shared listener to the back, send and picture buttons. A valid
 * send hides the input and starts a background countdown thread. That thread posts ticks to
 * handler, which updates the text and finally hides the popup. Picking a picture starts another
 * activity, and onActivityResult_2 receives the result and shows the image on the picture button.
 */
package com.velrivex.common.meetpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.CommunityLayout;

public class SayHelloPage extends BasePage
{
	/**
	 * Handler message codes: a tick carries the remaining seconds under the bundle key "time", and
	 * finish hides this page.
	 */
	private static final int MSG_TICK = 0;
	private static final int MSG_FINISH = 1;
	RelativeLayout rootLayout;
	Context context;
	ImageView backButton;
	ImageView pictureButton;
	TextView sendButton;
	TextView countdownText;
	EditText contentInput;
	LinearLayout messageLayout;
	/**
	 * Path of the picked or captured picture, set in onActivityResult_2.
	 */
	private String picturePath;
	private Bitmap pictureBitmap;
	public SayHelloPage(Context context)
	{
		super(context);
		init(context);
	}

	public SayHelloPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SayHelloPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Built without an explicit Looper, so it handles messages on the thread that created the
	 * page; the countdown thread posts here instead of touching views itself.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_TICK)
			{
				Bundle bundle = msg.getData();
				countdownText.setText(bundle.getInt("time") + "秒后返回找人");
			}
			if (msg.what == MSG_FINISH)
			{
				CommunityLayout.instance.hidePopup(com.velrivex.common.meetpage.SayHelloPage.this);
			}
		}
	};

	public void init(Context context)
	{

		this.context = context;
		// Inflated with no parent and then added with MATCH_PARENT params, so the layout fills
		// this page.
		rootLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.sayhello_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootLayout, params);
		backButton = (ImageView) rootLayout.findViewById(R.id.back);
		sendButton = (TextView) rootLayout.findViewById(R.id.send_message);
		contentInput = (EditText) rootLayout.findViewById(R.id.say_hello_content);
		pictureButton = (ImageView) rootLayout.findViewById(R.id.get_picture);
		messageLayout = (LinearLayout) rootLayout.findViewById(R.id.message);
		countdownText = (TextView) rootLayout.findViewById(R.id.time);
		// Matches the starting count of 3 in the countdown thread, so the first visible tick is 2.
		countdownText.setText("3秒后返回找人");
		Mylistener mylistener = new Mylistener();
		backButton.setOnClickListener(mylistener);
		sendButton.setOnClickListener(mylistener);
		pictureButton.setOnClickListener(mylistener);
	}

	class Mylistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.back)
			{
				CommunityLayout.instance.hidePopup(com.velrivex.common.meetpage.SayHelloPage.this);
			}
			else if (id == R.id.send_message)// 发送
			{
				// The text is trimmed first, so padding does not count: "   hi   " gives length 2
				// and shows the toast.
				if (contentInput.getText().toString().trim().length() >= 10)
				{
					sendButton.setVisibility(View.INVISIBLE);
					pictureButton.setVisibility(View.INVISIBLE);
					contentInput.setVisibility(View.INVISIBLE);
					messageLayout.setVisibility(View.VISIBLE);
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Trace: sleep, post 2; --time is 2; sleep, post 1; --time is 1;
							// sleep, post 0; --time is 0 and the loop ends. Finish follows about
							// three seconds after the tap.
							int time = 3;
							try
							{
								do
								{
									Thread.sleep(1000);

									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putInt("time", time - 1);
									msg.setData(bundle);
									msg.what = MSG_TICK;
									handler.sendMessage(msg);
								}
								while (--time != 0);
								handler.sendEmptyMessage(MSG_FINISH);
							}
							catch (InterruptedException e)
							{
								// An interrupt skips the finish message, so the page stays open
								// with whatever count it last showed.
								e.printStackTrace();
							}
						}
					}).start();
				}
				else
				{
					Toast.makeText(context, "字数不够", Toast.LENGTH_SHORT).show();
				}
			}
			else if (id == R.id.get_picture)// 取照片
			{
				CharSequence[] items =
				{ "照片", "相机" };
				// which follows the order of items. Request codes 0 and 1 must match the branches
				// in onActivityResult_2, and context must be an Activity for the casts.
				AlertDialog dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/jpeg");
							((Activity) context).startActivityForResult(intent, 0);
						}
						if (which == 1)
						{
							Intent intent_Cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							((Activity) context).startActivityForResult(intent_Cam, 1);
						}
					}
				}).create();
				dialog.show();
			}
		}
	}

	/**
	 * Returns true for every request code, whether or not it was handled.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		ContentResolver resolver = getContext().getContentResolver();

		if (requestCode == 0)
		{
			try
			{
				Uri uri = data.getData();
				String columns[] = new String[]
				{ MediaStore.Images.Media.DATA };
				// The DATA column is read as the picture's file path. Only the first row is used,
				// and the cursor is closed in finally even if the read throws.
				Cursor cursor = resolver.query(uri, columns, null, null, null);
				if (cursor != null)
				{
					try
					{
						cursor.moveToFirst();
						picturePath = cursor.getString(cursor.getColumnIndex(columns[0]));// 照片的路径
					}
					finally
					{
						cursor.close();
					}

					if (picturePath != null)
					{
						Log.i("circletag", "ptPath-------->" + picturePath);
						// Decodes the file at full size and sets it as the button background.
						Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
						pictureButton.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
					}
				}
			}
			catch (Exception e)
			{
				// Any exception, including one from a null data intent, is printed and not
				// rethrown.
				e.printStackTrace();
			}

		}
		if (requestCode == 1)
		{
			try
			{
				// The camera result's "data" extra is the bitmap. It is saved under a
				// millisecond-timestamp png name, and the returned path is kept.
				Bundle extras = data.getExtras();
				pictureBitmap = (Bitmap) extras.get("data");
				picturePath = BitmapUtil.saveBitmap(System.currentTimeMillis() + ".png", pictureBitmap);  //获取图片路径
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (pictureBitmap != null)
			{
				pictureButton.setBackgroundDrawable(new BitmapDrawable(getResources(), pictureBitmap));
			}
		}
		return true;
	}
}

package com.velrivex.common.circlechat;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.photopicker.ImageBrowserNoTitle;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.utils.Recorder;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.PLog;
import com.garnefen.circle.TongJi;
import com.yueus.audio.AudioRecordHandler;
import com.yueus.audio.SpeexPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleChatPage extends BasePage {

	private static final int ACTION_DEFAULT = 1;
	private static final String TAG = "CircleChatPage";

	/**
	 * emot
	 */
	private EmotIconPage emotIconPage;

	/**
	 * 底部工具栏
	 */
	private ImageView chosenIcon;
	private ImageView ivEmotion;
	private ImageView iconCancel;
	private ImageView iconCancel2;

	private FileLoader fileLoader;
	private boolean isBlockedByMe;
	private String groupId;
	CustomGenericDialog dialog;
	private String chatId;
	private String avatarUrl;

	/**
	 * 语音
	 */
	private float lastY;
	private boolean recordCancelled;
	private boolean hasMore2;
	private Recorder recorder;
	private String recordPath;
	private MQTTChatMsg currentRecordMsg;

	private ImageStore.ImageInfo[] imageInfos;

	/**
	 * 聊天窗口
	 */
	private PullToRefreshListView listView;
	private ChatAdapter adapter;

	private RelativeLayout popLayout;
	private RelativeLayout bottomContent;
	private RelativeLayout bottomBar;

	/**
	 * 底部更多布局
	 */
	private ChooseMoreList chooseMoreList;

	private TextView titleView;
	private EditText mInputEdit;
	private RecordView recordView;
	private ImageView ivRecord;
	private ImageView key;
	private LinearLayout chatPopLayout;
	private TextView tvSend;
	private boolean initialized2 = false;
	private DnImg imageLoader = new DnImg();
	private ListViewImgLoader listImgLoader = new ListViewImgLoader();
	private boolean isMuted = false;
	private final int pageSize;
	private ArrayList<MQTTChatMsg> chatMsgs;
	private SpeexPlayer speexPlayer;
	private String currentPath;
	private MemoryCache memoryCache;
	private ArrayList<MQTTChatMsg> pendingMsgList;
	private boolean allowSend;
	private boolean keyboardShown;
	private boolean isNoMoreHistory;
	private boolean isVoiceEnabled;
	private boolean isSoundPlaying;
	private boolean isRecordStarted;
	private AudioRecordHandler.OnRecordListener recordListener;

	/**
	 * 管理消息
	 */
	private HandlerHelper handlerHelper;
	private HashMap<String, ImageProgressData> imageProgressMap;
	boolean initialized;

	/**
	 * This holds the last partial progress for each groupId. It is dropped when loading starts or
	 * finishes.
	 */
	private class ImageProgressData {
		int progress;
		int total;
	}

	/**
	 * These are implemented by image row views. Rows are only updated when they implement both
	 * this and BaseAction.
	 */
	public interface ImageAction {
		void updateProgress(MQTTChatMsg msg, int progress, int total);

		void hideLoading(MQTTChatMsg msg);

		void setImage(MQTTChatMsg msg, Bitmap bmp);
	}

	public interface BaseAction extends View.OnClickListener {
		GroupChatUser getUser();

		void setUser(GroupChatUser user);

		MQTTChatMsg getMessage();

		void setMessage(MQTTChatMsg msg);

		void setName(String name);

		void setAvatar(Bitmap image);

		void setTimeVisible(boolean visible);

		void setMessageState(MessageState state);
	}

	private void startRecording() {
		recorder = new Recorder();

		recorder.setOnRecordListener(recordListener);
		recordPath = getSoundFileName();
		recorder.setFailCallBack(new Recorder.FailCallBack() {
			@Override
			public void onFail() {
				// The tip is posted to the handler instead of being shown from the recorder's
				// callback thread.
				handlerHelper.post(new Runnable() {
					@Override
					public void run() {
						if (!isVoiceEnabled && !recordCancelled) {
							// Setting this suppresses the "too short" tip in stopRecording, so
							// only one tip is shown.
							isSoundPlaying = true;
							DialogUtils.showTips(getContext(), "请先前往设置，开启语音权限！", 1, 0);
						}
					}
				});

			}
		});
		// 语音消息
		MQTTChatMsg duplicate = new MQTTChatMsg();
		duplicate.receiveTime = System.currentTimeMillis() / 1000;
		duplicate.content = groupId;
		duplicate.extra = Configure.getUid();
		duplicate.nickname = chatId;
		duplicate.latitude = "group";
		duplicate.senderName = "client";
		// This is the duration at start. It is overwritten with the real duration when recording
		// stops.
		duplicate.customType = recorder.getDuration();
		duplicate.address = "sound";
		duplicate.cardExtra = recordPath;
		duplicate.direction = 2;
		JSONObject location = new JSONObject();
		try {
			location.put("nickname", Configure.getNick());
			location.put("avatar", Configure.getIcon());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		duplicate.poiName = StringEscapeUtils.unescapeJava(location.toString());
		currentRecordMsg = duplicate;
		// The voice message is shown before recording begins. cancelRecording removes it again,
		// and stopRecording saves it with the final duration.
		appendMsg(duplicate, true);
		// Recording runs on its own thread so the UI thread is not blocked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				recorder.startRecording(recordPath);
			}
		}).start();
	}

	private String getSoundFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dirpath = Utils.getExternalStoragePath() + Constant.voiceDir;
		File dirfp = new File(dirpath);
		if (!dirfp.exists()) {
			dirfp.mkdirs();
		}
		// The file name is yyyyMMddHHmmss plus "_" and a random number from 0 to 99999. Two
		// recordings in the same second rarely collide.
		String exactname = sdf.format(new Date()) + "_" + (int) (Math.random() * 100000);
		exactname = exactname.replaceAll(" ", "_");
		exactname = exactname.replaceAll(":", "_");
		// getName keeps only the last path segment.
		String aftername = new File(exactname).getName();
		return dirpath + "/" + aftername + ".spx";
	}

	private void stopRecording() {
		if (recorder != null) {
			recorder.stop();
		}
		Log.d("cgfstag", "mRecordPath--->" + recordPath);
		// A message is saved only when it was not cancelled and lasted at least 1. A cancelled
		// recording of 1 or more only hides the popup here.
		if (!recorder.isCancelled() && recorder.getDuration() >= 1) {
			TongJi.trackEventById(R.integer.聊天页_聊天窗口_发语音);
			if (currentRecordMsg != null) {
				currentRecordMsg.customType = recorder.getDuration();
				saveMessage(currentRecordMsg);
			}
		} else if (recorder.getDuration() < 1) {
			recordCancelled = true;
			cancelRecording();
			// Setting this stops the fail callback from also showing the permission tip after a
			// too-short recording.
			isVoiceEnabled = true;
			if (!isSoundPlaying) {
				DialogUtils.showTips(getContext(), "录音太短，请重新录音", 0, 0);
			}
		}

		if (this.chatPopLayout.getVisibility() == View.VISIBLE) {
			this.chatPopLayout.setVisibility(View.GONE);
			this.chatPopLayout.clearAnimation();
			this.chatPopLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
		}
	}

	private void cancelRecording() {
		recorder.cancel();
		// The contains check makes a second cancel harmless.
		if (currentRecordMsg != null && chatMsgs.contains(currentRecordMsg)) {
			chatMsgs.remove(currentRecordMsg);
			adapter.notifyDataSetChanged();
		}
		if (this.chatPopLayout.getVisibility() == View.VISIBLE) {
			this.chatPopLayout.setVisibility(View.GONE);
			this.chatPopLayout.clearAnimation();
			this.chatPopLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
		}
	}

	private void setRecordPanelShown(boolean shown) {
		if (shown) {
			if (null == recordView) {
				initRecordView();
			}
			hideKeyboard();
			// The panel switch runs 200 ms after hideKeyboard. The scroll below runs at 400 ms, so
			// it happens after the layout change.
			handlerHelper.postDelayedIfAlive(new Runnable() {

				@Override
				public void run() {
					recordView.setVisibility(View.VISIBLE);
					recordView.initRecordview();
					// Showing one panel hides the other two. Hiding never shows another panel, so
					// the calls cannot loop.
					setMorePanelShown(false);
					setEmotPanelShown(false);
					key.setVisibility(View.VISIBLE);
					ivRecord.setVisibility(View.GONE);
				}
			}, 200);
			scrollToBottom(400);
		} else {
			// isMuted is true only while a recording started from the panel is in progress. Hiding
			// the panel then cancels that recording.
			if (recorder != null && isMuted) {
				recordCancelled = true;
				isMuted = false;
				cancelRecording();
			}
			if (null != recordView) {
				recordView.setVisibility(View.GONE);
			}
			ivRecord.setVisibility(View.VISIBLE);
			key.setVisibility(View.GONE);

		}
	}

	private void initRecordView() {
		recordView = new RecordView(getContext());
		recordView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(502));
		lp2.addRule(RelativeLayout.BELOW, bottomBar.getId());
		bottomContent.addView(recordView, lp2);
		recordView.setOnEventListener(new RecordView.OnEventListener() {
			@Override
			public void onRecordFinish() {
				if (!recordCancelled) {
					if (!isRecordStarted) {
						stopRecording();
					}
				} else {
					if (!isRecordStarted) {
						cancelRecording();
					}
				}
				// All flags are reset after every finish, so the next onRecordStart begins from a
				// known state.
				isMuted = false;
				recordCancelled = false;
				initialized2 = false;
			}

			@Override
			public void onRecordStart() {
				isVoiceEnabled = false;
				isSoundPlaying = false;
				isRecordStarted = false;
				recordCancelled = false;
				isMuted = true;
				startRecording();
				initialized2 = true;
			}

			@Override
			public void onRecordCancel() {
				recordCancelled = true;
				isMuted = false;
				if (!isRecordStarted) {
					cancelRecording();
				}
				initialized2 = false;
			}
		});
	}

	private void scrollToBottom(int millis) {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listView != null) {
					listView.setSelection(listView.getCount() - 1);
				}
			}
		}, millis);
	}

	private void setEmotPanelShown(boolean shown) {
		if (shown) {
			if (emotIconPage == null) {
				initEmotionPage();
			}

			hideKeyboard();
			handlerHelper.postDelayedIfAlive(new Runnable() {
				@Override
				public void run() {
					if (mInputEdit.getText().toString().length() > 0)
						emotIconPage.setSendBtnSendable(true);

					emotIconPage.setVisibility(View.VISIBLE);
					setMorePanelShown(false);
					setRecordPanelShown(false);
					ivEmotion.setVisibility(View.VISIBLE);
					chosenIcon.setVisibility(View.GONE);
				}
			}, 200);
			scrollToBottom(400);
		} else {
			if (emotIconPage != null) {
				emotIconPage.setVisibility(View.GONE);

			}
			chosenIcon.setVisibility(View.VISIBLE);
			ivEmotion.setVisibility(View.GONE);
		}
	}

	private void setMorePanelShown(boolean shown) {
		if (shown) {
			hideKeyboard();
			handlerHelper.postDelayedIfAlive(new Runnable() {

				@Override
				public void run() {
					iconCancel.setVisibility(View.GONE);
					iconCancel2.setVisibility(View.VISIBLE);
					chooseMoreList.setVisibility(View.VISIBLE);
					setEmotPanelShown(false);
					setRecordPanelShown(false);
				}
			}, 200);
			scrollToBottom(400);

		} else {
			iconCancel.setVisibility(View.VISIBLE);
			iconCancel2.setVisibility(View.GONE);
			if (chooseMoreList != null) {
				chooseMoreList.setVisibility(View.GONE);
			}
		}
	}

	private void showImageBrowser(MQTTChatMsg msg) {
		ImageBrowserNoTitle browser = new ImageBrowserNoTitle(getContext());
		browser.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in));
		// findImageIndex rebuilds imageInfos as a side effect. It must therefore run before the
		// length check below. When no timestamp matches, index 0 is used.
		int index = findImageIndex(msg.timestamp);
		browser.setDownloadDir(Utils.getExternalStoragePath() + Constant.imageDir);
		if (index >= imageInfos.length) {
			index = 0;
		}
		if (imageInfos != null) {
			browser.setImages(imageInfos, index);
		}
		CommunityLayout.instance.popupPage(browser);
	}

	/**
	 * 提取图片消息
	 */
	private void collectImageMessages(ArrayList<MQTTChatMsg> msgList) {
		pendingMsgList.clear();
		if (msgList != null) {
			for (MQTTChatMsg msg : msgList) {
				// Only messages with "image" type and a non-empty videoUrl are collected. A null
				// list leaves pendingMsgList empty.
				if (!TextUtils.isEmpty(msg.videoUrl) && msg.address.equals("image")) {
					pendingMsgList.add(msg);
				}
			}
		}
	}

	private int findImageIndex(long timestamp) {
		imageInfos = new ImageStore.ImageInfo[pendingMsgList.size()];
		int position = 0;
		for (int i = 0; i < pendingMsgList.size(); i++) {
			MQTTChatMsg msg = pendingMsgList.get(i);
			if (TextUtils.isEmpty(msg.videoUrl) && TextUtils.isEmpty(msg.cardId)) {
				continue;
			}

			ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
			File imageFile = null;
			if (!TextUtils.isEmpty(msg.cardName)) {
				imageFile = new File(msg.cardName);
			}

			if ((imageFile != null && imageFile.exists()) || (!TextUtils.isEmpty(msg.videoCover) && msg.videoCover.startsWith(currentPath))) {
				// The local original (cardId) is preferred when the thumbnail file exists or the
				// cover lies under currentPath. Otherwise the storage root is used.
				imageInfo.path = TextUtils.isEmpty(msg.cardId) ? msg.videoUrl : msg.cardId;
			} else {
				imageInfo.path = Utils.getExternalStoragePath();
			}
			// Slots skipped by the continue above stay null, because the array index follows the
			// list index.
			imageInfos[i] = imageInfo;
			if (timestamp == pendingMsgList.get(i).timestamp) {
				position = i;
			}
		}
		return position;
	}

	private void saveMessage(MQTTChatMsg msg) {
		MessageManager.getManager(chatId).addMessage(msg);
	}

	private void deleteMessage(MQTTChatMsg msg) {
		MessageManager.getManager(chatId).removeMessage(msg);
	}

	private void loadImage(boolean needLoad, MQTTChatMsg msg) {
		fileLoader.loadPhoto(needLoad, msg, new FileLoader.ImageLoadListener() {
			@Override
			public void onPhotoStart(MQTTChatMsg msg) {
				imageProgressMap.remove(msg.groupId);
				int cnt = listView.getCount();
				// getChildAt only holds the visible rows and returns null past them. Null fails
				// both instanceof tests, so looping up to getCount() is harmless. Only the first
				// matching row is updated.
				for (int i = 0; i < cnt; i++) {
					View child = listView.getChildAt(i);
					if (child instanceof BaseAction && child instanceof ImageAction) {
						if (msg.groupId.equals(((BaseAction) child).getMessage().groupId)) {
							((ImageAction) child).hideLoading(msg);
							break;
						}
					}
				}
			}

			@Override
			public void onPhotoProgress(MQTTChatMsg msg, int progress, int total) {
				// Only partial progress is stored and drawn. A final report with progress equal to
				// total is skipped, and onPhotoLoaded finishes the row instead.
				if (total > progress) {
					ImageProgressData progressData = new ImageProgressData();
					progressData.progress = progress;
					progressData.total = total;
					float val = (float) progress / total;
					// For example, 300 of 1200 gives 0.25, then 2500 / 100 = 25, so "25%".
					String percent = String.valueOf((int) (val * 10000f / 100)) + "%";
					imageProgressMap.put(msg.groupId, progressData);
					int cnt = listView.getCount();
					for (int i = 0; i < cnt; i++) {
						View child = listView.getChildAt(i);
						if (child instanceof BaseAction && child instanceof ImageAction) {
							// Progress matches rows by timestamp, while start and load match by
							// groupId. The progress map is always keyed by groupId.
							if (msg.timestamp == ((BaseAction) child).getMessage().timestamp) {
								((ImageAction) child).updateProgress(msg, progress, total);
								break;
							}
						}
					}
				}
			}

			@Override
			public void onPhotoLoaded(MQTTChatMsg msg, Bitmap bmp) {
				imageProgressMap.remove(msg.groupId);
				int cnt = listView.getCount();
				for (int i = 0; i < cnt; i++) {
					View child = listView.getChildAt(i);
					if (child instanceof BaseAction && child instanceof ImageAction) {
						if (msg.groupId.equals(((BaseAction) child).getMessage().groupId)) {
							((ImageAction) child).setImage(msg, bmp);
							break;
						}
					}
				}
			}
		});

	}

	// width grows with the length from a fifth up to a third of the screen
	private int calcBubbleWidth(int length) {
		int width = Utils.getRealPixel2(Utils.screenWidth) / 5;
		int maxWidth = Utils.getRealPixel2(Utils.screenWidth) / 3;
		if (length >= 2) {
			if (length >= 2 && length <= 10) {
				// Bubble width grows by tenths of the gap between a fifth and a third of the
				// screen. With a real width of 1080, it starts at 216 and tops out at 360. Length
				// 6 gives 216 + 144*5/10 = 288. Length 10 gives 216 + 1296/10 = 345, because
				// integer division truncates. Lengths 0 and 1 keep 216, and 11 or more jump to
				// 360.
				width += (maxWidth - width) * (length - 1) / 10;
			} else {
				width = maxWidth;
			}
		}
		return width;
	}

	private void sendImages(String[] paths) {
		if (paths != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Missing files are skipped silently. Each existing file becomes its own
					// message.
					for (String path : paths) {
						if (new File(path).exists()) {
							String tempDir = Utils.getExternalStoragePath() + Constant.tempDir;
							File tempDirFile = new File(tempDir);
							if (!tempDirFile.exists()) {
								tempDirFile.mkdirs();
							}
							String imageDir = Utils.getExternalStoragePath() + Constant.imageDir;
							File imageDirFile = new File(imageDir);
							if (!imageDirFile.exists()) {
								imageDirFile.mkdirs();
							}
							// GIFs are sent uncompressed. All other images are capped at 2048
							// pixels per side.
							if (!path.toLowerCase().endsWith("gif")) {
								path = compressImage(path, 2048);
							}
							ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
							imageInfo.path = path;
							imageInfo.fileSize = new File(imageInfo.path).length();
							Bitmap thumbBmp = ImageStore.getThumbnail(getContext(), imageInfo);
							String thumbPath = ImageStore.getThumbPath(imageInfo);
							if (thumbBmp != null) {
								Log.v("thumb", "thumbBmp.getWidth()--->" + thumbBmp.getWidth());
								Log.v("thumb", "thumbBmp.getHeight--->" + thumbBmp.getHeight());
								Log.v("thumb", "thumb path--->" + thumbPath);
							}
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
							File thumbFile = new File(thumbPath);
							// A second-resolution timestamp is prefixed to the thumbnail name.
							String newThumbPath = imageDir + File.separator + sdf.format(new Date()) + thumbFile.getName();
							int retry = 0;
							boolean renamed = false;
							// move the thumbnail into the image dir, trying a few times
							while (true) {
								if (!renamed) {
									renamed = thumbFile.renameTo(new File(newThumbPath));
									if (renamed) {
										PLog.println("reName cacheThumb success");
									} else {
										PLog.println("reName cacheThumb fail");
									}
									if (++retry <= 3) {
										continue;
									}
									if (!renamed) {
										PLog.println("reName cacheThumb fail:跳出");
										break;
									}
								}
								thumbPath = newThumbPath;
								break;
							}
							MQTTChatMsg msg = new MQTTChatMsg();
							msg.receiveTime = System.currentTimeMillis() / 1000;
							msg.content = groupId;
							msg.extra = Configure.getUid();
							msg.nickname = chatId;
							msg.latitude = "group";
							msg.senderName = "client";
							msg.address = "image";
							msg.cardId = path;
							msg.cardName = thumbPath;
							// This unique id keys the progress map and row matching in loadImage.
							msg.groupId = MQTTChat.getInstance().createUniqueId();
							msg.direction = 2;
							int width;
							int height;
							if (thumbBmp != null) {
								width = thumbBmp.getWidth();
								height = thumbBmp.getHeight();
							} else {
								// Without a thumbnail, the size is recorded as 0 x 0.
								height = 0;
								width = 0;
							}
							JSONObject j = new JSONObject();
							try {
								j.put("nickname", Configure.getNick());
								j.put("avatar", Configure.getIcon());
								j.put("height", height);
								j.put("width", width);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							msg.poiName = StringEscapeUtils.unescapeJava(j.toString());
							// The message is saved on the worker thread. The list is only changed
							// on the handler thread.
							saveMessage(msg);
							handlerHelper.post(new Runnable() {
								@Override
								public void run() {
									appendMsg(msg, true);
								}
							});
							PLog.println("compressPath == " + path);
						}
					}
				}
			}).start();
		}
	}

	private String compressImage(String path, int maxSize) {
		// A null path or a maxSize below 1 yields null.
		return path != null && maxSize >= 1 ? doCompressImage(path, maxSize) : null;
	}

	private String doCompressImage(String path, int maxSize) {
		Bitmap bitmap = MyBitmapFactoryV2.decodeFile(getContext(), path, maxSize, maxSize);
		if (bitmap != null) {
			String dirpath = Utils.getExternalStoragePath() + Constant.tempDir;
			File dirfp = new File(dirpath);
			if (!dirfp.exists()) {
				dirfp.mkdirs();
			}
			// The name is the base name, a timestamp and a random number from 0 to 9999. It is
			// saved as JPEG quality 90 with ".img".
			String fileName = getFileNameWithoutExt(path) + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
					+ String.format(Locale.CHINA, "%d", Integer.valueOf((int) (Math.random() * 10000.0)));
			String outPath = Utils.getExternalStoragePath() + Constant.tempDir + File.separatorChar + fileName + ".img";
			try {
				FileOutputStream stream = new FileOutputStream(outPath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				stream.close();
				path = outPath;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If decoding or writing fails, the original path is returned unchanged.
		return path;
	}

	private String getFileNameWithoutExt(String path) {
		int slashIndex = path.lastIndexOf('/');
		int dotIndex = path.lastIndexOf('.');
		// "/a/b/photo.jpg" becomes "photo", and "/a/b.c/photo" becomes "photo". A path lacking a
		// slash or a dot, such as "photo.jpg", is returned as is.
		if (slashIndex != -1 && dotIndex != -1) {
			slashIndex++;
			// a dot in a folder name is no extension
			path = dotIndex >= slashIndex ? path.substring(slashIndex, dotIndex) : path.substring(slashIndex);
		}
		return path;
	}
}

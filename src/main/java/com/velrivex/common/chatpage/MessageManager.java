/*
 * Coordinates sending and downloading of chat messages through the shared MQTTChat singleton,
 * using static state shared by the whole process. getManager hands out one Manager per identifier
 * from a static table. A send adds the message to the static sendingMessages list, runs the
 * library send on a new thread, relays its callbacks to the single static SendMsgListener, and
 * then removes the message. Messages whose address is "image" or "location" go through a static
 * queue and run one at a time; all others start at once. downloadFile chooses a target path by
 * address and lets the static LoadFileListener replace the resulting path.
 */
package com.velrivex.common.chatpage;

import com.velrivex.utils.Utils;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.garnefen.circle.Constant;
import com.garnefen.circle.PLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

/**
 * MQTTChat 的管理类
 */
public class MessageManager {
    private static final String TAG = " MessageManager : ";
    /**
     * Messages handed to a send method that have not yet finished; every access shown locks on
     * this list itself.
     */
    public static ArrayList<MQTTChatMsg> sendingMessages = new ArrayList<MQTTChatMsg>();
    /**
     * Holds each URL while downloadFile runs. remove drops only the first matching entry, so a URL
     * downloaded twice at once is listed twice until both calls finish.
     */
    public static ArrayList<String> loadingFiles = new ArrayList<String>();
    /**
     * Only one listener can be set at a time; setting a new one replaces the previous one for
     * every Manager.
     */
    public static SendMsgListener sendMsgListener;
    public static LoadFileListener loadFileListener;

    public static void setSendMsgListener(SendMsgListener sendListener) {
        MessageManager.sendMsgListener = sendListener;
    }

    public static void setLoadFileListener(LoadFileListener fileListener) {
        MessageManager.loadFileListener = fileListener;
    }


    /**
     * The argument is not compared with the current listener; any call clears it.
     */
    public static void clearLoadFileListener(LoadFileListener fileListener) {
        loadFileListener = null;
    }

    public static void clearSendMsgListener(SendMsgListener sendListener) {
        MessageManager.sendMsgListener = null;
    }

    private static Hashtable<String, Manager> managers = new Hashtable<String, MessageManager.Manager>();

    /**
     * Returns the stored Manager for a known identifier, or creates and stores a new one. A null
     * identifier returns null.
     */
    public static Manager getManager(String identifier) {
        if (identifier != null) {
            if (managers.containsKey(identifier)) {
                return managers.get(identifier);
            } else if (!managers.containsKey(identifier)) {
                managers.put(identifier, new Manager());
                return managers.get(identifier);
            }
        }
        return null;
    }

    /**
     * Matches on the timestamp field, so the key must be a message's timestamp value.
     */
    public static boolean containsMessage(long key) {
        synchronized (sendingMessages) {
            for (MQTTChatMsg m : sendingMessages) {
                if (m.timestamp == key)
                    return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list of messages whose nickname equals the argument; the caller may change it
     * without touching the shared list.
     */
    public static ArrayList<MQTTChatMsg> getMessagesByUser(String user) {
        ArrayList<MQTTChatMsg> msgs = new ArrayList<MQTTChatMsg>();
        synchronized (sendingMessages) {
            for (MQTTChatMsg m : sendingMessages) {
                if (m.nickname.equals(user))
                    msgs.add(m);
            }
        }
        return msgs;
    }

    public interface SendMsgListener {
        public void onSent(final MQTTChatMsg chatMsg, boolean successFlag);

        public void onProgress(final MQTTChatMsg chatMsg, int total, int current);


        public void onStatusChanged(final MQTTChatMsg chatMsg, int oldstatus, int curstatus);
    }

    public interface ManagerSendListener {
        void onSendResult(boolean success, String msg);
    }

    public interface LoadFileListener {
        public String onFileLoaded(String url, String path, MQTTChat.OnDownloadListener listener);
    }

    /**
     * 发送方法，同时只会有一条位图消息或地图消息正在发送，超过的部分添加到队列中，在前一条发送成功或者失败后
     * 发送下一条消息
     */
    public static class Manager {
        /**
         * Both fields are static, so only one image or location send runs at a time across all
         * Manager instances, not per identifier.
         */
        private static boolean busy = false;
        private static Queue<Thread> pendingThreads = new LinkedList<Thread>();

        public void sendMessage(final MQTTChatMsg chatMsg) {
            synchronized (sendingMessages) {
                sendingMessages.add(chatMsg);
            }
            Thread sendMessageInfo = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The message leaves sendingMessages and the queue advances as soon as this
                    // call returns.
                    MQTTChat.getInstance().sendMessage(chatMsg, new MQTTChat.SendMsgCallback() {
                        @Override
                        public void onSent(MQTTChatMsg msg) {
                            if (sendMsgListener != null) {
                                sendMsgListener.onSent(msg, true);
                            }
                        }

                        @Override
                        public void onProgress(long sent, long total) {
                            if (sendMsgListener != null) {
                                // The library's (sent, total) is passed to the listener as (total,
                                // current), and both longs are narrowed to int.
                                sendMsgListener.onProgress(chatMsg, (int) total, (int) sent);

                            }
                        }

                        @Override
                        public void onFailed(MQTTChatMsg msg) {
                            if (sendMsgListener != null) {
                                sendMsgListener.onSent(msg, false);
                            }
                        }
                    });
                    synchronized (sendingMessages) {
                        sendingMessages.remove(chatMsg);
                    }
                    // Only queued kinds release busy and start the next queued thread; other
                    // messages never touch the queue.
                    if (chatMsg.address.equals("image") || chatMsg.address.equals("location")) {
                        busy = false;
                        startNextPending();
                    }


                }
            });
            // Example: the first image is offered, the queue size is 1 and busy is false, so it
            // starts at once. A second image offered while the first runs also gives size 1, but
            // busy is true, so it waits until the first thread's run calls startNextPending.
            if (chatMsg.address.equals("image") || chatMsg.address.equals("location")) {
                synchronized (Manager.class) {
                    pendingThreads.offer(sendMessageInfo);
                    if (pendingThreads.size() == 1 && !busy) {
                        startNextPending();
                    }
                }
            } else {
                sendMessageInfo.start();
            }

        }

        /**
         * Follows the same flow as sendMessage but calls sendMessageAsync; removal from
         * sendingMessages and the queue advance still wait only for that call to return.
         */
        public void sendMessageAlt(final MQTTChatMsg chatMsg) {
            synchronized (sendingMessages) {
                sendingMessages.add(chatMsg);
            }
            Thread sendMessageInfo = new Thread(new Runnable() {
                @Override
                public void run() {
                    MQTTChat.getInstance().sendMessageAsync(chatMsg, new MQTTChat.SendMsgCallback() {
                        @Override
                        public void onSent(MQTTChatMsg msg) {
                            if (sendMsgListener != null) {
                                sendMsgListener.onSent(msg, true);
                            }
                        }

                        @Override
                        public void onProgress(long sent, long total) {
                            if (sendMsgListener != null) {
                                sendMsgListener.onProgress(chatMsg, (int) total, (int) sent);

                            }
                        }

                        @Override
                        public void onFailed(MQTTChatMsg msg) {
                            if (sendMsgListener != null) {
                                sendMsgListener.onSent(msg, false);
                            }
                        }
                    });
                    synchronized (sendingMessages) {
                        sendingMessages.remove(chatMsg);
                    }
                    if (chatMsg.address.equals("image") || chatMsg.address.equals("location")) {
                        busy = false;
                        startNextPending();
                    }
                }
            });
            if (chatMsg.address.equals("image") || chatMsg.address.equals("location")) {
                synchronized (Manager.class) {
                    pendingThreads.offer(sendMessageInfo);
                    if (pendingThreads.size() == 1 && !busy) {
                        startNextPending();
                    }
                }
            } else {
                sendMessageInfo.start();
            }

        }

        /**
         * Sound files go to a new stamped .spx path in the voice folder, location files to a new
         * .img path in the map folder, and other files to MQTTChat's own download path. The URL is
         * listed in loadingFiles for the duration of the call.
         */
        public String downloadFile(MQTTChatMsg chatMsg, String url, MQTTChat.OnDownloadListener listener) {
            loadingFiles.add(url);
            PLog.debug(TAG, "MQTTChat load : " + url);
            String res;
            if (chatMsg.address.equals("sound")) {
                res = MQTTChat.getInstance().downloadFileTo(url, listener, createSoundPath());
            } else if (chatMsg.address.equals("location")) {
                res = MQTTChat.getInstance().downloadFileTo(url, listener, createMapPath());
            } else {
                res = MQTTChat.getInstance().downloadFile(url, listener);
            }
            // The listener's return value becomes the result, so it may substitute a different
            // local path, or null.
            if (loadFileListener != null) {
                res = loadFileListener.onFileLoaded(url, res, listener);
            }
            loadingFiles.remove(url);
            return res;
        }

        /**
         * Ensures the voice folder exists and returns a file path in it named with a
         * yyyyMMddHHmmss stamp, an underscore, a random number and the .spx extension. The file
         * itself is not created.
         */
        private String createSoundPath() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String savePath = Utils.getExternalStoragePath() + Constant.voiceDir;
            File f = new File(savePath);
            if (!f.exists()) {
                f.mkdirs();
            }
            String fileName = sdf.format(new Date());
            // Math.random() * 100000 truncates to an int from 0 to 99999, which keeps two names
            // made within the same second apart in most cases.
            fileName = fileName + "_" + (int) (Math.random() * 100000.0);
            fileName = fileName.replaceAll(" ", "_");
            fileName = fileName.replaceAll(":", "_");
            f = new File(fileName);
            String soundFileName = f.getName();
            fileName = savePath + "/" + soundFileName + ".spx";
            return fileName;
        }

        private String createMapPath() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name uses the yyyyMMddHHmmss stamp and a random number. The folder is created
            // when absent, but the file itself is not.
            String path = Utils.getExternalStoragePath() + Constant.circleMapDir + "/map_" + sdf.format(new Date()) + "_" + (int) (Math.random() * 100000.0) + ".img";
            String savePath = Utils.getExternalStoragePath() + Constant.circleMapDir;
            File f = new File(savePath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return path;
        }

        /**
         * Static synchronized, so it locks Manager.class, the same lock the send methods hold
         * while offering. With an empty queue it leaves busy unchanged, which after a finished
         * send is false.
         */
        private static synchronized void startNextPending() {
            Thread queue = pendingThreads.poll();
            if (queue != null) {
                busy = true;
                queue.start();
            }
        }
    }
}

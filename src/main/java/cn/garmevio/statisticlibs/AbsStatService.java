/*
 * A started Service that turns intents built by its static start helpers into statistics work,
 * switching on the EXTRA_TYPE int. Type -1 sends a launch stat through a lazily created
 * CountCoreV4 and starts location; once a fix succeeds, a location record is uploaded on a new
 * thread and location stops. Types 1 and 2 record resource stats, while 3, 4 and 5 build a JSON
 * log on a new thread, try to send it, and store it offline through CountCoreV4 when sending
 * fails. Subclasses supply the IStat used by every send through createStat. Times travel as
 * strings of whole seconds since the epoch.
 */
package cn.garmevio.statisticlibs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.garmevio.amap.Location;
import cn.garmevio.loginlibs.info.UploadToken;

import org.json.JSONObject;

public abstract class AbsStatService extends Service {
    /**
     * Extra keys shared by the start helpers that write intents and onStartCommand that reads
     * them; a key changed on one side must change on the other.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TIME = "time";
    /**
     * Values handled: -1 launch size, 1 or 2 resource, 3 event, 4 product, 5 dead; a missing value
     * reads as 0 and matches no case.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_AC_TYPE = "acType";
    public static final String EXTRA_REMARK = "remark";
    public static final String EXTRA_WIDTH = "w";
    public static final String EXTRA_HEIGHT = "h";
    public static final String EXTRA_PRODUCT = "product";
    public static final String EXTRA_RES = "res";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_PAGE = "page";

    /**
     * Created on first use and reused; worker threads reach it too, so it is only read through the
     * synchronized getter.
     */
    private CountCoreV4 countCore;
    private Location location;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through
        // startService.
        return null;
    }

    private synchronized CountCoreV4 getCountCore(Context context) {
        if (countCore == null) {
            countCore = new CountCoreV4(context);
        }
        return countCore;
    }

    /**
     * @param context 等同于上下文对象，Service也是Context
     */
    private synchronized Location getLocation(Context context) {
        // Only one Location exists per service, so the callback registered at launch and the
        // coordinates read by types 4 and 5 come from the same object.
        if (location == null) {
            location = new Location(context);
        }
        return location;
    }

    private synchronized void stopLocation() {
        // Stops updates but keeps the field, so later getLocation calls return the same object.
        if (location != null) {
            location.stopLocation();
        }
    }

    private Location.LocateCompleteCallback locateCallback = new Location.LocateCompleteCallback() {
        @Override
        public void onLocateComplete(boolean success) {
            // Failed attempts are ignored and the callback stays registered, so a later successful
            // fix still triggers the upload.
            if (success == true) {
                try {
                    Location loc = getLocation(AbsStatService.this);
                    // Unregistered before uploading so another completion on this Location does
                    // not upload a second record.
                    loc.setLocateCompleteCallback(null);
                    uploadStatistics();
                    // Safe to stop here because uploadStatistics reads the coordinates before it
                    // returns and uses only copies on its thread.
                    stopLocation();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            switch (type) {
                case -1: {
                    int width = intent.getIntExtra(EXTRA_WIDTH, 0);
                    int height = intent.getIntExtra(EXTRA_HEIGHT, 0);
                    String time = intent.getStringExtra(EXTRA_TIME);
                    // createStat runs for each launch request; width, height and time come
                    // straight from the intent, with 0 for missing sizes.
                    getCountCore(this).sendLaunchStat(this, width, height, time, createStat(this));
                    try {
                        Location loc = getLocation(this);
                        // Registered before startLocation so a completion reported during the
                        // start call still reaches the callback.
                        loc.setLocateCompleteCallback(locateCallback);
                        loc.startLocation();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 1:
                case 2: {
                    String id = intent.getStringExtra(EXTRA_ID);
                    String res = intent.getStringExtra(EXTRA_RES);
                    String time = intent.getStringExtra(EXTRA_TIME);
                    int acType = intent.getIntExtra(EXTRA_AC_TYPE, 0);
                    // The incoming type, 1 or 2, is passed on unchanged; acType defaults to 0 when
                    // absent.
                    getCountCore(this).addResStat(id, res, time, type, acType);
                }
                break;
                case 3: {
                    try {
                        // Extras are read on the main thread; building and sending the log happen
                        // on a new thread so network work stays off it.
                        final IStat stat = createStat(this);
                        String res = intent.getStringExtra(EXTRA_RES);
                        String event = intent.getStringExtra(EXTRA_EVENT);
                        String page = intent.getStringExtra(EXTRA_PAGE);
                        String time = intent.getStringExtra(EXTRA_TIME);
                        final String remark = intent.getStringExtra(EXTRA_REMARK);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Object obj = StatUtils.onClickLog(AbsStatService.this, res, event, page, time, remark, stat);
                                    if (obj instanceof JSONObject) {
                                        boolean is = StatUtils.sendLogs(stat, obj);
                                        if (!is) {
                                            // With a non-empty remark the full JSON is stored as
                                            // offline log type 1 tagged off_click; otherwise only
                                            // event, res and time are kept through
                                            // saveOfflineEvent. startPageStat passes a null
                                            // remark, so its failures take the second path.
                                            if (remark != null && remark.length() > 0) {
                                                ((JSONObject) obj).put("log_type", "off_click");
                                                getCountCore(AbsStatService.this).saveOfflineLog(1, obj.toString());
                                            } else {
                                                getCountCore(AbsStatService.this).saveOfflineEvent(event, res, time, 1);
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 4: {
                    try {
                        final IStat stat = createStat(this);
                        final String product = intent.getStringExtra(EXTRA_PRODUCT);
                        final String res = intent.getStringExtra(EXTRA_RES);
                        final String event = intent.getStringExtra(EXTRA_EVENT);
                        final String time = intent.getStringExtra(EXTRA_TIME);
                        final double latitude;
                        final double longitude;
                        {
                            // Coordinates are read on the calling thread when the request arrives;
                            // if no Location existed yet this creates one without starting it.
                            Location loc = getLocation(this);
                            latitude = loc.getLatitude();
                            longitude = loc.getLongitude();
                        }
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Object obj = StatUtils.onSaveLog(AbsStatService.this, latitude, longitude, product, res, event, time, stat);
                                    if (obj instanceof JSONObject) {
                                        boolean is = StatUtils.sendLogs(stat, obj);
                                        if (!is) {
                                            ((JSONObject) obj).put("log_type", "off_save");
                                            // Failed product logs are stored as offline type 6
                                            // tagged off_save.
                                            getCountCore(AbsStatService.this).saveOfflineLog(6, obj.toString());
                                        }
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 5: {
                    try {
                        final IStat stat = createStat(this);
                        final int width = intent.getIntExtra(EXTRA_WIDTH, 0);
                        final int height = intent.getIntExtra(EXTRA_HEIGHT, 0);
                        final String page = intent.getStringExtra(EXTRA_PAGE);
                        final String time = intent.getStringExtra(EXTRA_TIME);
                        final double latitude;
                        final double longitude;
                        {
                            Location loc = getLocation(this);
                            latitude = loc.getLatitude();
                            longitude = loc.getLongitude();
                        }
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Live info is read from CountCoreV4 on the worker thread at
                                    // send time, while the coordinates were fixed before the
                                    // thread started.
                                    Object obj = StatUtils.onLiveDeadLog(AbsStatService.this, false, width, height, latitude, longitude, getCountCore(AbsStatService.this).getLiveInfo(), 0, page, time, stat);
                                    if (obj instanceof JSONObject) {
                                        boolean is = StatUtils.sendLogs(stat, obj);
                                        if (!is) {
                                            ((JSONObject) obj).put("log_type", "off_dead");
                                            // Failed dead logs are stored as offline type 7 tagged
                                            // off_dead.
                                            getCountCore(AbsStatService.this).saveOfflineLog(7, obj.toString());
                                        }
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

        // Returns the base Service result, so restart behavior is the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    public static void startSizeStat(Context context, Class<? extends Service> clazz, int width, int height) {
        Intent service = new Intent(context, clazz);
        service.putExtra(EXTRA_WIDTH, width);
        service.putExtra(EXTRA_HEIGHT, height);
        service.putExtra(EXTRA_TYPE, -1);
        // Millisecond time is divided to whole seconds before becoming a string; for example
        // 12345678 ms becomes "12345".
        service.putExtra(EXTRA_TIME, "" + (System.currentTimeMillis() / 1000));
        context.startService(service);
    }

    public static void startResStat(Context context, Class<? extends Service> clazz, String id, String res, int type) {
        // acType defaults to 0.
        startResStatWithAcType(context, clazz, id, res, type, 0);
    }

    public static void startResStatWithAcType(Context context, Class<? extends Service> clazz, String id, String res, int type, int actype) {
        Intent service = new Intent(context, clazz);
        service.putExtra(EXTRA_ID, id);
        service.putExtra(EXTRA_RES, res);
        // The type selects the case in onStartCommand: 1 or 2 record a resource stat, -1 or 3 to 5
        // route to those other cases, and any other value is ignored.
        service.putExtra(EXTRA_TYPE, type);
        service.putExtra(EXTRA_AC_TYPE, actype);
        service.putExtra(EXTRA_TIME, "" + (System.currentTimeMillis() / 1000));
        context.startService(service);
    }

    public static void startProductStat(Context context, Class<? extends Service> clazz, String product, String res, String event) {
        Intent service = new Intent(context, clazz);
        service.putExtra(EXTRA_TYPE, 4);
        service.putExtra(EXTRA_PRODUCT, product);
        service.putExtra(EXTRA_RES, res);
        service.putExtra(EXTRA_EVENT, event);
        service.putExtra(EXTRA_TIME, "" + (System.currentTimeMillis() / 1000));
        context.startService(service);
    }

    public static void startEventStat(Context context, Class<? extends Service> clazz, String res, String event, String page, String remark) {
        Intent service = new Intent(context, clazz);
        service.putExtra(EXTRA_TYPE, 3);
        service.putExtra(EXTRA_RES, res);
        service.putExtra(EXTRA_EVENT, event);
        service.putExtra(EXTRA_PAGE, page);
        service.putExtra(EXTRA_TIME, "" + (System.currentTimeMillis() / 1000));
        // remark may be null; in onStartCommand it decides which offline store a failed send uses.
        service.putExtra(EXTRA_REMARK, remark);
        context.startService(service);
    }

    public static void startPageStat(Context context, Class<? extends Service> clazz, String res, String event, String page) {
        // A page stat is an event stat with a null remark.
        startEventStat(context, clazz, res, event, page, null);
    }

    public static void startDeadStat(Context context, Class<? extends Service> clazz, int width, int height, String page) {
        Intent service = new Intent(context, clazz);
        service.putExtra(EXTRA_TYPE, 5);
        service.putExtra(EXTRA_WIDTH, width);
        service.putExtra(EXTRA_HEIGHT, height);
        service.putExtra(EXTRA_PAGE, page);
        service.putExtra(EXTRA_TIME, "" + (System.currentTimeMillis() / 1000));
        context.startService(service);
    }

    /**
     * Called again for each request, so any caching of the IStat is up to the subclass.
     */
    protected abstract IStat createStat(Context context);

    private void uploadStatistics() {
        try {
            final long time = System.currentTimeMillis();
            // Time, coordinates and statId are taken on the calling thread; the upload token is
            // fetched and the record sent on the new thread.
            Location loc = getLocation(this);
            final double latitude = loc.getLatitude();
            final double longitude = loc.getLongitude();
            final IStat stat = createStat(this);

            final String statId = stat.getStatId(this);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UploadToken locationToken = stat.getUploadToken(AbsStatService.this);
                        // time / 1000 turns milliseconds into whole seconds, so 12345678 becomes
                        // "12345".
                        StatUtils.sendLocationRecord(AbsStatService.this, statId, locationToken, latitude, longitude, "" + time / 1000, stat);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

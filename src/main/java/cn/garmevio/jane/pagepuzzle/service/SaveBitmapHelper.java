/*
 * Runs a save through a bound SaveBitmapService and reports the outcome to a JaneCallback on the
 * main thread. startSave binds the service, calls save with the path once connected, and hands the
 * service a SaveBitmapClient stub through which it reports the finished path. Success, a failed
 * call, a disconnect or the service's death each end in notifySuccess or notifyFailure, and both
 * of those also unbind.
 */
package cn.garmevio.jane.pagepuzzle.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import com.cyretro.jane.data.callback.JaneCallback;

public class SaveBitmapHelper {

    /**
     * Method name the service must pass to the client stub's call for it to count as success; the
     * path is read from the bundle under KEY_SAVE_PATH.
     */
    public static final String KEY_SERVICE_CALL_CLIENT = "service_call_client";
    public static final String KEY_CLIENT_STUB = "clientStub";
    public static final String KEY_SAVE_PATH = "save_path";

    private ServiceConnection connection;
    private SaveBitmapClient.Stub clientStub;
    private IBinder.DeathRecipient deathRecipient;

    private JaneCallback<String> callback;

    private Context context;

    public SaveBitmapHelper(Context context, JaneCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    public void startSave(final String savePath) {
        // Runs on a binder thread if the service process dies after linkToDeath has succeeded.
        deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                notifyFailure();
            }
        };

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                try {
                    service.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    notifyFailure();
                }

                ISaveBitmapServiceAidl saveBitmapServiceAidl = ISaveBitmapServiceAidl.Stub.asInterface(service);
                try {
                    saveBitmapServiceAidl.save(savePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                notifyFailure();
            }
        };

        clientStub = new SaveBitmapClient.Stub() {
            @Override
            public Bundle call(String method, Bundle bundle) {
                // Calls with any other method name or with no bundle are ignored; an empty Bundle
                // is returned either way.
                if (KEY_SERVICE_CALL_CLIENT.equals(method) && bundle != null) {
                    notifySuccess(bundle.getString(KEY_SAVE_PATH));
                }
                return new Bundle();
            }
        };

        Intent intent = new Intent(context, SaveBitmapService.class);
        Bundle bundle = new Bundle();
        // The stub is wrapped in a Messenger so that the binder can travel as a Parcelable extra.
        bundle.putParcelable(KEY_CLIENT_STUB, new Messenger(clientStub));
        intent.putExtras(bundle);

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shares a lock with notifyFailure, and unbindService nulls connection, so only the first
     * outcome posts a callback; later ones find connection null and post nothing. Success is
     * delivered on the main looper after 100 ms, failure after 200 ms.
     */
    public synchronized void notifySuccess(final String savePath) {
        if (connection != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(savePath, null);
                }
            }, 100);
        }
        unbindService();

    }

    public synchronized void notifyFailure() {
        if (connection != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null, -1, null);
                }
            }, 200);
        }
        unbindService();
    }

    /**
     * connection doubles as the bound flag. Exceptions from unbinding, such as those for a
     * connection that is no longer registered, are logged and swallowed.
     */
    public void unbindService() {
        try {
            if (connection != null) {
                context.unbindService(connection);
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

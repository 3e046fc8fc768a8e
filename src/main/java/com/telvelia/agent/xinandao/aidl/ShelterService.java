/*
 * Bound service that hands callers an IShelterService binder whose getApps call scans installed
 * packages on a new thread, filters and sorts them, and returns the list through the caller's
 * callback. Binding with the boolean extra "foreground" set promotes the service to a foreground
 * service with a minimum-importance notification. Unbinding drops that foreground state and
 * removes the notification. The static buildNotification helpers are public so other code can
 * build notifications on the same two channels, one ordinary and one important.
 */
package com.telvelia.agent.xinandao.aidl;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.DrawableRes;

import com.telvelia.agent.IGetAppsCallback;
import com.telvelia.agent.IShelterService;
import com.telvelia.agent.R;
import com.nesun.xdroidmvp.log.XLog;

import java.util.List;
import java.util.stream.Collectors;

public class ShelterService extends Service {
    /**
     * Channel ID for ordinary, minimum-importance notifications; the important channel appends
     * "-Important" to it.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "ShelterService";
    private static final String NOTIFICATION_CHANNEL_IMPORTANT = NOTIFICATION_CHANNEL_ID + "-Important";
    /**
     * Fixed ID, so each foreground start replaces the same notification rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = 301586;

    private IShelterService.Stub mBinder = new IShelterService.Stub() {
        @Override
        public void getApps(final IGetAppsCallback callback, final boolean showAll) {
            // The package scan and label loading run off the binder thread, and getApps returns
            // before the list is ready.
            Thread thread = new Thread(() -> {
                // The service's own package is removed whatever showAll says.
                List<ApplicationInfoWrapper> aiwList = getPackageManager().getInstalledPackages(0)
                        .stream()
                        .map((pi) -> pi.applicationInfo)
                        .filter((ai) -> !ai.packageName.equals(getPackageName()))
                        .filter((ai) -> {
                            XLog.e(ai.packageName);
                            boolean isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            boolean isInstalledApp = (ai.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
                            boolean isLaunchable = getPackageManager().getLaunchIntentForPackage(ai.packageName) != null;
                            // With showAll false, a package is kept only if it lacks the system
                            // flag, has the installed flag and has a launch intent; with showAll
                            // true every other package passes.
                            if (!showAll && (isSystemApp || !isInstalledApp || !isLaunchable)) {
                                return false;
                            }
                            return true;
                        })
                        .map(ApplicationInfoWrapper::new)
                        .map((aiw) -> aiw.loadLabel(getPackageManager()))
                        .sorted((aiw1, aiw2) -> {
                            if (aiw1.isSystem() && !aiw2.isSystem()) {
                                return 1;
                            } else if (!aiw1.isSystem() && aiw2.isSystem()) {
                                return -1;
                            }
                            return aiw1.getLabel().compareTo(aiw2.getLabel());
                        })
                        .collect(Collectors.toList());

                try {
                    // The callback is invoked once per getApps call; if the caller's process has
                    // died the RemoteException is dropped and nothing is reported.
                    callback.callback(aiwList);
                } catch (RemoteException e) {
                }
            });
            thread.start();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only binds that set the extra turn on foreground mode; other binds get the same binder
        // with no notification.
        if (intent.getBooleanExtra("foreground", false)) {
            setForeground();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopForeground(true);
        // Returning false means onRebind is not called, so a later bind goes through onBind again.
        return false;
    }

    private void setForeground() {
        // From Android 14 on, startForeground is given the data-sync service type explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, ShelterService.buildNotification(this, getString(R.string.app_name), "AISelf安全服务", "正在服务中...", R.mipmap.icon_notify_small));
        } else {
            startForeground(NOTIFICATION_ID, ShelterService.buildNotification(this, getString(R.string.app_name), "AISelf安全服务", "正在服务中...", R.mipmap.icon_notify_small), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }
    }

    public static Notification buildNotification(Context context, String ticker, String title, String text, @DrawableRes int smallIconId) {
        return buildNotification(context, false, ticker, title, text, smallIconId);
    }

    public static Notification buildNotification(Context context, boolean important, String ticker, String title, String text, @DrawableRes int smallIconId) {
        // Both public overloads go through the channel-based builder; the shorter overload passes
        // important as false.
        return buildNotificationOreo(context, important, ticker, title, text, smallIconId);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Notification buildNotificationLollipop(Context context, boolean important, String ticker, String title, String text, @DrawableRes int smallIconId) {
        return new Notification.Builder(context)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIconId)
                .setPriority(important ? Notification.PRIORITY_MAX : Notification.PRIORITY_MIN)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    static private Notification buildNotificationOreo(Context context, boolean important, String ticker, String title, String text, @DrawableRes int smallIconId) {
        String channelId = (important) ? NOTIFICATION_CHANNEL_IMPORTANT : NOTIFICATION_CHANNEL_ID;

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // The channel is created only the first time; afterwards the existing one is fetched and
        // reconfigured below.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelId,
                            (important) ? "AISelf重要通知" : context.getString(R.string.app_name),
                            (important) ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_MIN));
        }
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (!important) {
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
        } else {
            notificationChannel.enableVibration(true);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        }
        // Registers the channel again so the vibration, light and importance settings made above
        // are handed to the manager.
        notificationManager.createNotificationChannel(notificationChannel);
        return new Notification.Builder(context, channelId)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIconId)
                .build();
    }
}

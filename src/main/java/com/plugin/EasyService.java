/*
 * Foreground service that turns the capture permission result into a MediaProjection on Android
 * 8.0 and later. EasyScreenRecorder starts it with the result code and intent as extras.
 * onStartCommand first puts the service in the foreground with a notification, then asks the
 * shared projectionManager for the projection and hands it to recordScreenAfterNotifyUser.
 * EasyScreenRecorder stops the service when recording ends or fails to start, and onDestroy
 * removes the notification.
 */
package com.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.Objects;

public class EasyService extends Service {
    private static String TAG="EasyService";
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                // Entering the foreground comes first, because newer Android versions hand out a
                // projection only to a service already running in the foreground.
                createNotificationChannel();
                // Missing extras give code -1 and a null intent; requireNonNull then throws, and
                // the catch below only logs it.
                int mResultCode = intent.getIntExtra("code", -1);
                Intent mResultData = intent.getParcelableExtra("data");
                // Static manager set by startRecord; if it is null the call throws and is only
                // logged.
                MediaProjectionManager projectionManager = EasyScreenRecorder.projectionManager;
                MediaProjection mMediaProjection = projectionManager.getMediaProjection(mResultCode, Objects.requireNonNull(mResultData));
                Log.e(TAG, "mMediaProjection created: " + mMediaProjection);
                
                EasyScreenRecorder.recordScreenAfterNotifyUser(mMediaProjection);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
        }
    	// Returns the base class's start mode.
    	return super.onStartCommand(intent, flags, startId);
    }

    private void createNotificationChannel() {
        try {
            Log.e(TAG, "==============createNotificationChannel================");
            Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
            Intent nfIntent = new Intent(this, EasyScreenRecorder.class);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setContentTitle("正在录屏")
                    .setContentText("正在录屏")
                    .setWhen(System.currentTimeMillis());
            // The builder and the channel use the same id, so the notification lands in the
            // channel created just below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                builder.setChannelId("moyu.notification");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                String channelName = "示例游戏正在录屏";
                String channelId = "moyu.notification";
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = builder.build();
            notification.defaults = Notification.DEFAULT_SOUND;
            // The service enters the foreground with notification id 110; stopForeground(true) in
            // onDestroy removes that notification.
            startForeground(110, notification);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            stopForeground(true); // true为将通知移除，false为不移除
            stopSelf();
            Log.i(TAG, "==============onDestroy================");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
        }
    }
    
}

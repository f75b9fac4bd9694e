/*
 * Schedules a one-off delayed check that may post a full-screen notification.
 * scheduleNotificationWork reads a minute delay from AppPreferences and enqueues
 * NotificationWorker under a unique work name, replacing any pending run, and
 * cancelNotificationWork removes it by that same name. When the worker runs, it posts only if the
 * device is on the keyguard. It creates a high-importance channel, then builds a notification
 * whose full-screen intent opens NotifyActivity and whose tap and action open AiPhotoHomeActivity.
 * The channel id and work name are the shared keys tying these steps together.
 */
package com.cydelor.home.main.fullscreen;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Constraints;

import com.cydelor.base.AppPreferences;
import com.cydelor.common.utils.Logger;
import com.cydelor.home.HomeDrawableRes;
import com.cydelor.home.HomeStringRes;
import com.cydelor.home.main.AiPhotoHomeActivity;

import java.util.concurrent.TimeUnit;

/**
 * 全屏通知管理器
 * 负责调度和管理全屏通知的发送
 */
public class FullScreenNotificationManager {

    private static final String TAG = "全屏通知";
    /**
     * Used both to create the channel and by both notification builders; on Android O and later a
     * notification posted to an id with no channel is not shown, so these must agree.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "fullscreen_channel";
    /**
     * Unique work name shared by schedule and cancel; changing it in only one place would leave
     * cancel unable to find scheduled work.
     */
    private static final String WORK_TAG = "fullscreen_notification_work";
    private static final String CHANNEL_DESCRIPTION = "import notify";


    /**
     * 调度通知任务
     */
    public static void scheduleNotificationWork(Context context) {
        // 创建约束条件
        Constraints constraints = new Constraints.Builder()
                .build();

        // 获取延迟时间（分钟）
        AppPreferences.Companion appConfig = AppPreferences.Companion;
        // The value is taken as minutes: a setting of 30 runs the worker about 30 minutes after
        // scheduling, and the empty Constraints add no network or charging conditions.
        long delayMinutes = appConfig.getFullScreenNotify();
        Logger.debug(TAG, "延迟时间：" +  appConfig.getFullScreenNotify());

        // 创建工作请求
        OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        // 将任务加入队列，使用REPLACE策略确保不会重复添加
        WorkManager.getInstance(context)
            .enqueueUniqueWork(WORK_TAG, ExistingWorkPolicy.REPLACE, notificationWork);
    }

    /**
     * 取消通知任务
     */
    public static void cancelNotificationWork(Context context) {
        // Cancels by unique name, so it only affects work enqueued through
        // scheduleNotificationWork and does nothing if that work has already finished.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_TAG);
    }


    /**
     * 通知工作线程
     */
    public static class NotificationWorker extends Worker {
        public NotificationWorker(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public ListenableWorker.Result doWork() {
            Context context = getApplicationContext();

            // 检查是否处于锁屏状态
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // A null KeyguardManager counts as unlocked, so the worker then posts nothing.
            boolean isScreenLocked = keyguardManager != null && keyguardManager.isKeyguardLocked();
            Logger.debug(TAG, "开始检测是否满足发送通知条件");
            if (isScreenLocked) {
                // 屏幕锁定，发送全屏通知
                Logger.debug(TAG, "满足发送通知条件");
                createNotificationChannel(context);
                sendNotification(context);
            } else {
                Logger.debug(TAG, "未满足发送通知条件");
            }

            // Success is returned in both branches, so WorkManager does not retry; when the screen
            // was unlocked, another check happens only if scheduleNotificationWork is called
            // again.
            return ListenableWorker.Result.success();
        }

        /**
         * 创建通知渠道
         */
        private void createNotificationChannel(Context context) {
            // Channels exist only from Android O; repeating this on every send leaves an existing
            // channel's importance and user settings unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "full screen notify";
                String description = CHANNEL_DESCRIPTION;
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                channel.setDescription(description);
                // Lock-screen visibility is private, so the locked screen shows the public version
                // set on the builder rather than the full content.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }

        /**
         * 发送通知
         */
        private void sendNotification(Context context) {
            Logger.debug(TAG, "发送全屏通知");

            // 创建主页Intent
            Intent homeIntent = new Intent(context, AiPhotoHomeActivity.class);
            homeIntent.putExtra("from_notification", true);
            // NEW_TASK is required when starting an activity from a non-activity context, and
            // CLEAR_TASK makes the home screen start in a fresh task.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_UPDATE_CURRENT refreshes the extras of any existing PendingIntent with request
            // code 0 for this activity.
            PendingIntent homePendingIntent = PendingIntent.getActivity(
                    context, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // 创建通知Activity的Intent
            Intent notifyActivityIntent = new Intent(context, NotifyActivity.class);
            notifyActivityIntent.putExtra("fullscreen_notification", true);
            notifyActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // This also uses request code 0, but a different target activity makes it a separate
            // PendingIntent from the home one.
            PendingIntent notifyActivityPendingIntent = PendingIntent.getActivity(
                    context, 0, notifyActivityIntent, PendingIntent.FLAG_IMMUTABLE);

            // 构建通知
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(HomeDrawableRes.notificationIcon)
                    .setContentTitle(context.getString(HomeStringRes.notificationTitle))
                    .setContentText(context.getString(HomeStringRes.notificationContent))
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory("alarm") // 设置分类为闹钟类
                    .setFullScreenIntent(notifyActivityPendingIntent, true) // 带活动的全屏意图
                    .setContentIntent(homePendingIntent) // 设置点击意图
                    .addAction(0, context.getString(HomeStringRes.notificationAction), homePendingIntent) // 添加动作按钮
                    .setAutoCancel(true) // 在用户点击后自动移除通知
                    .setPublicVersion(new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(HomeDrawableRes.notificationIcon)
                            .setContentTitle(context.getString(HomeStringRes.notificationTitle))
                            .setContentText(context.getString(HomeStringRes.notificationContent))
                            .build()) // 设置公共版本，锁屏可见
                    .setTimeoutAfter(TimeUnit.MINUTES.toMillis(10)); // 设置超时10分钟

            // 使用NotificationManagerCompat发送通知
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

            // 检查POST_NOTIFICATIONS权限
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without POST_NOTIFICATIONS granted, the method returns silently after building
                // the notification, and the worker still reports success.
                return;
            }

            // The fixed id 1001 makes a later post replace any earlier one rather than stacking,
            // and the builder's timeout also removes it after ten minutes.
            notificationManagerCompat.notify(1001, builder.build());
        }
    }
}

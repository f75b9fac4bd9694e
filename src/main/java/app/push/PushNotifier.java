/*
 * Turns a push data message into a notification whose tap opens either a web page or the home
 * activity. show reads the action and view types and the text, icon and image fields from the
 * payload, and builds the target intent. It wraps that intent in a PendingIntent, shows a text or
 * image notification, and then logs a display event.
 */
package app.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.mivii.mvlite.editor.R;

import app.tracking2.EventTracker;

import notification.NotificationHelper;

public class PushNotifier {

    public static void show(Context context, RemoteMessage message) {
        String actionType = message.getData().get("actiontype");
        String viewType = message.getData().get("viewtype");
        // A message missing either type is ignored; non-numeric values make parseInt throw
        // NumberFormatException.
        if (TextUtils.isEmpty(actionType) || TextUtils.isEmpty(viewType)) {
            return;
        }
        int typeOfAction = Integer.parseInt(actionType);
        int typeOfView = Integer.parseInt(viewType);
        String webUrl = message.getData().get("weburl");
        String iconUri = message.getData().get("iconuri");
        String imageUri = message.getData().get("imageuri");
        String appActivity = message.getData().get("appactivity");
        String title = message.getData().get("title");
        String description = message.getData().get("description");
        Intent intent;

        switch (typeOfAction) {
            case 2:// open browser
                if (!TextUtils.isEmpty(webUrl)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    break;
                }
                // without a web address, fall through and open the home screen
            case 3:
                intent = new Intent();
                intent.setClassName(context, "com.cydelor.home.AiPhotoHomeActivity");
                // Case 3 starts the home activity right away, before the notification is shown,
                // and then reuses the same intent for the notification. The context is the
                // messaging service, so the start needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            // Any other action type opens the home activity only when the notification is tapped.
            default:
                intent = new Intent();
                intent.setClassName(context, "com.cydelor.home.AiPhotoHomeActivity");
                break;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // On Android 12 and later the flags become FLAG_IMMUTABLE alone, replacing rather than
        // adding to FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is constant, so a later push with a matching intent reuses the same
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 22136, intent, flags);

        NotificationHelper.setSmallIcon(R.drawable.ic_notification_small);

        // Any view type other than 1 gets the image layout.
        if (typeOfView == 1) {// 纯文本
            NotificationHelper.showTextNotification(
                    context, contentIntent, iconUri, title, description, null, 22168);
        } else {
            // 图文
            NotificationHelper.showImageNotification(
                    context, contentIntent, iconUri, imageUri, title, description, null, 22168);
        }
        EventTracker.logEvent("push_display");
    }
}

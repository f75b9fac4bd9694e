package app.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's messaging service (MESSAGING_EVENT in the manifest): each push message that Firebase
 * Cloud Messaging delivers is posted as the app's notification by PushNotifier.
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushNotifier.show(this, message);
    }
}

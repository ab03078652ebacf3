// Stand-in for Firebase In-App Messaging, which the registry does not serve; not the real SDK.
// No campaigns can be fetched here, so no event ever shows a message and no click listener is
// ever called.
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void triggerEvent(String eventName) {
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
    }

    public void removeClickListener(FirebaseInAppMessagingClickListener listener) {
    }
}

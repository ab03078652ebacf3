// Stand-in for Firebase In-App Messaging's model.Action (not served by the registry); not the
// real SDK. Java, because the app reads it as both getActionUrl() and actionUrl.
package com.google.firebase.inappmessaging.model;

public abstract class Action {
    public abstract String getActionUrl();
}

// Stand-in for Firebase In-App Messaging's model.CampaignMetadata (not served by the registry);
// not the real SDK. The app only passes it around.
package com.google.firebase.inappmessaging.model;

public abstract class CampaignMetadata {
}

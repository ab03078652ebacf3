// Stand-in for Firebase In-App Messaging's model.InAppMessage (not served by the registry); not
// the real SDK. Java, because the app reads both getCampaignMetadata() and campaignMetadata.
package com.google.firebase.inappmessaging.model;

public abstract class InAppMessage {
    public abstract CampaignMetadata getCampaignMetadata();
}

/*
 * Reads an app invitation out of a dynamic link. getInvitation builds a zzdtn from the link's
 * extension bundle only when that bundle carries an invitation id; subclasses supply
 * getInvitationId.
 */
package com.google.firebase.appinvite;

import android.os.Bundle;

import com.google.android.gms.internal.zzdtn;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public abstract class FirebaseAppInvite {
    public static FirebaseAppInvite getInvitation(PendingDynamicLinkData pendingDynamicLink) {
        // A link wrapped around null data gives an empty Bundle here rather than null, so it takes
        // the null-id branch.
        Bundle extras = pendingDynamicLink.getExtensions();
        // Returns null when the link carries no extras or no invitation id.
        return (extras == null || extras.getString("com.google.firebase.appinvite.fdl.extension.InvitationId", null) == null) ? null : new zzdtn(extras);
    }

    public abstract String getInvitationId();
}

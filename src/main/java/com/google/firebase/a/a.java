package com.google.firebase.a;

import android.os.Bundle;

import com.google.android.gms.internal.zzdtn;
import com.google.firebase.b.d;

public abstract class a {
    public static a getInvitation(d pendingDynamicLink) {
        Bundle extras = pendingDynamicLink.a();
        // Returns null when the link carries no extras or no invitation id.
        return (extras == null || extras.getString("com.google.firebase.appinvite.fdl.extension.InvitationId", null) == null) ? null : new zzdtn(extras);
    }

    public abstract String getInvitationId();
}

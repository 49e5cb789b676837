// Stand-in for Firebase's app invitation, com.google.android.gms.internal.zzdtn, read from a
// dynamic link's extras.
package com.google.android.gms.internal;

import android.os.Bundle;

public final class zzdtn extends com.google.firebase.appinvite.FirebaseAppInvite {
    private final Bundle extras;

    public zzdtn(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String getInvitationId() {
        return extras.getString("com.google.firebase.appinvite.fdl.extension.InvitationId");
    }
}

// Stand-in for Firebase Dynamic Links' client, com.google.android.gms.internal.zzekw: links are
// read locally from the intent or URI, there is no link service.
package com.google.android.gms.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public final class zzekw extends FirebaseDynamicLinks {
    private final Context context;

    public zzekw(Context context) {
        this.context = context;
    }

    @Override
    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The intent's extras when it carries a link, else no link. */
    @Override
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return new Task<PendingDynamicLinkData>(null);
        }
        Bundle extras = intent.getExtras();
        return new Task<PendingDynamicLinkData>(new PendingDynamicLinkData(new zzekr(extras == null ? new Bundle() : new Bundle(extras))));
    }

    /** The link's query parameters as its extras. */
    @Override
    public Task<PendingDynamicLinkData> getDynamicLink(Uri uri) {
        if (uri == null) {
            return new Task<PendingDynamicLinkData>(null);
        }
        Bundle extras = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            extras.putString(name, uri.getQueryParameter(name));
        }
        return new Task<PendingDynamicLinkData>(new PendingDynamicLinkData(new zzekr(extras)));
    }
}

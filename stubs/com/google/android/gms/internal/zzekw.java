// Stand-in for Firebase Dynamic Links' client, com.google.android.gms.internal.zzekw: links are
// read locally from the intent or URI, there is no link service.
package com.google.android.gms.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.b.b;
import com.google.firebase.b.c;
import com.google.firebase.b.d;

public final class zzekw extends c {
    private final Context context;

    public zzekw(Context context) {
        this.context = context;
    }

    @Override
    public b createDynamicLink() {
        return new b(this);
    }

    /** The intent's extras when it carries a link, else no link. */
    @Override
    public Task<d> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return new Task<d>(null);
        }
        Bundle extras = intent.getExtras();
        return new Task<d>(new d(new zzekr(extras == null ? new Bundle() : new Bundle(extras))));
    }

    /** The link's query parameters as its extras. */
    @Override
    public Task<d> getDynamicLink(Uri uri) {
        if (uri == null) {
            return new Task<d>(null);
        }
        Bundle extras = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            extras.putString(name, uri.getQueryParameter(name));
        }
        return new Task<d>(new d(new zzekr(extras)));
    }
}

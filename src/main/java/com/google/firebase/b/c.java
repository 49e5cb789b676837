package com.google.firebase.b;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.internal.zzekw;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.lang.ref.WeakReference;

public abstract class c {
    private static WeakReference<c> zznbq;

    public abstract b createDynamicLink();

    public abstract Task<d> getDynamicLink(Intent intent);

    public abstract Task<d> getDynamicLink(Uri uri);

    public static synchronized c getInstance() {
        c dynamicLinks;
        // Lookup and creation share the class lock, so concurrent callers get the same live
        // instance.
        synchronized (c.class) {
            // The instance is held weakly, so a new one is built after the previous one has been
            // collected.
            dynamicLinks = zznbq == null ? null : zznbq.get();
            if (dynamicLinks == null) {
                dynamicLinks = new zzekw(FirebaseApp.getInstance().a());
                zznbq = new WeakReference(dynamicLinks);
            }
        }
        return dynamicLinks;
    }
}

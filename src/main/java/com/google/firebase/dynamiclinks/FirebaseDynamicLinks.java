/*
 * Entry point for dynamic links: subclasses build links and resolve pending links from an intent
 * or a URI, and getInstance hands out one shared implementation. That implementation is a zzekw
 * created with the default app's application context and cached in a static weak reference.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.internal.zzekw;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.lang.ref.WeakReference;

public abstract class FirebaseDynamicLinks {
    /**
     * Null until the first getInstance call; it is read and replaced only inside getInstance while
     * the class lock is held.
     */
    private static WeakReference<FirebaseDynamicLinks> zznbq;

    public abstract DynamicLink.Builder createDynamicLink();

    public abstract Task<PendingDynamicLinkData> getDynamicLink(Intent intent);

    public abstract Task<PendingDynamicLinkData> getDynamicLink(Uri uri);

    public static synchronized FirebaseDynamicLinks getInstance() {
        FirebaseDynamicLinks dynamicLinks;
        // Lookup and creation share the class lock, so concurrent callers get the same live
        // instance.
        synchronized (FirebaseDynamicLinks.class) {
            // The instance is held weakly, so a new one is built after the previous one has been
            // collected.
            dynamicLinks = zznbq == null ? null : zznbq.get();
            if (dynamicLinks == null) {
                // A default FirebaseApp must already exist here, because its application context
                // is passed to the new instance.
                dynamicLinks = new zzekw(FirebaseApp.getInstance().getApplicationContext());
                zznbq = new WeakReference(dynamicLinks);
            }
        }
        return dynamicLinks;
    }
}

/*
 * Wraps a zzekr link record and exposes its extension bundle. The constructor stamps a record
 * whose click timestamp is 0 with the current clock time before keeping it, and getExtensions
 * reads the bundle through zzbzs.
 */
package com.google.firebase.dynamiclinks;

import android.os.Bundle;

import com.google.android.gms.common.util.zzh;
import com.google.android.gms.internal.zzekr;

public final class PendingDynamicLinkData {
    private final zzekr data;

    public PendingDynamicLinkData(zzekr data) {
        // With null data, getExtensions() returns a fresh empty Bundle instead of throwing.
        if (data == null) {
            this.data = null;
            return;
        }
        // Stamp the click time if it was not recorded yet
        if (data.getClickTimestamp() == 0) {
            data.zzbz(zzh.zzalv().currentTimeMillis());
        }
        // The record is kept by reference, so the timestamp written above is also seen by any
        // other holder of the same object.
        this.data = data;
    }

    public final Bundle getExtensions() {
        return this.data == null ? new Bundle() : this.data.zzbzs();
    }
}

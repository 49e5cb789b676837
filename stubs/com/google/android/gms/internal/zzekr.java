// Stand-in for Firebase's dynamic link data, com.google.android.gms.internal.zzekr.
package com.google.android.gms.internal;

import android.os.Bundle;

public final class zzekr {
    private final Bundle extras;
    private long clickTimestamp;

    public zzekr(Bundle extras) {
        this.extras = extras;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }

    public void zzbz(long clickTimestamp) {
        this.clickTimestamp = clickTimestamp;
    }

    /** The link's extras. */
    public Bundle zzbzs() {
        return extras;
    }
}

package com.google.firebase.b;

import android.os.Bundle;

import com.google.android.gms.common.util.zzh;
import com.google.android.gms.internal.zzekr;

public final class d {
    private final zzekr a;

    public d(zzekr data) {
        // With null data, a() returns a fresh empty Bundle instead of throwing.
        if (data == null) {
            this.a = null;
            return;
        }
        // Stamp the click time if it was not recorded yet
        if (data.getClickTimestamp() == 0) {
            data.zzbz(zzh.zzalv().currentTimeMillis());
        }
        this.a = data;
    }

    public final Bundle a() {
        return this.a == null ? new Bundle() : this.a.zzbzs();
    }
}

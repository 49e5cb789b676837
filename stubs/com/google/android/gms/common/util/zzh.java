// Stand-in for Google Play services' clock, com.google.android.gms.common.util.zzh.
package com.google.android.gms.common.util;

public final class zzh {
    private static final zzh CLOCK = new zzh();

    private zzh() {
    }

    public static zzh zzalv() {
        return CLOCK;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}

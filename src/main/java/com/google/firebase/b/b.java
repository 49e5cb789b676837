package com.google.firebase.b;

import android.os.Bundle;

import com.google.android.gms.internal.zzekw;
import com.google.firebase.FirebaseApp;

public final class b {
    private final zzekw a;
    private final Bundle b;
    private final Bundle c;

    public b(zzekw client) {
        this.a = client;
        this.b = new Bundle();
        if (FirebaseApp.getInstance() != null) {
            this.b.putString("apiKey", FirebaseApp.getInstance().getOptions().a());
        }
        this.c = new Bundle();
        // c is held inside b under "parameters", so later writes to c also show up in b.
        this.b.putBundle("parameters", this.c);
    }
}

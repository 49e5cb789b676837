/*
 * Holds the builder that gathers dynamic link parameters in bundles for the zzekw client. The
 * constructor stores the client, puts the app's API key into builderParameters when
 * FirebaseApp.getInstance() is non-null, and nests a separate fdlParameters bundle inside it.
 */
package com.google.firebase.dynamiclinks;

import android.os.Bundle;

import com.google.android.gms.internal.zzekw;
import com.google.firebase.FirebaseApp;

public final class DynamicLink {
    public static final class Builder {
        private final zzekw client;
        private final Bundle builderParameters;
        private final Bundle fdlParameters;

        public Builder(zzekw client) {
            this.client = client;
            this.builderParameters = new Bundle();
            if (FirebaseApp.getInstance() != null) {
                this.builderParameters.putString("apiKey", FirebaseApp.getInstance().getOptions().getApiKey());
            }
            this.fdlParameters = new Bundle();
            // fdlParameters is held inside builderParameters under "parameters", so later writes
            // to it also show up there.
            this.builderParameters.putBundle("parameters", this.fdlParameters);
        }
    }
}

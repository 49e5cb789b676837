// Stand-in for Firebase's com.google.firebase.FirebaseOptions.
package com.google.firebase;

public final class FirebaseOptions {
    private final String apiKey;

    FirebaseOptions(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The API key, from the app's string resource google_api_key when it has one. */
    public String getApiKey() {
        return apiKey;
    }
}

// Stand-in for Google Play services' com.google.android.gms.drive.DriveId: here the local path.
package com.google.android.gms.drive;

public final class DriveId {
    private final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }
}

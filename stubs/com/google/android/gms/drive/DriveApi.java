// Stand-in for Google Play services' com.google.android.gms.drive.DriveApi, over a local folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public final class DriveApi {

    public static final class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    DriveApi() {
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        checkConnected(client);
        return new PendingResult<DriveContentsResult>(
                new DriveContentsResult(new Status(Status.SUCCESS, null), new DriveContents()));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        checkConnected(client);
        // Drive gives the account's root folder; here it is a device directory that this stub only
        // creates when a file is written to it.
        return new DriveFolder(new File(client.getContext().getFilesDir(), "drive"));
    }

    /** The local folder is the store itself, so there is nothing to sync: reports success. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        checkConnected(client);
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    static void checkConnected(GoogleApiClient client) {
        if (!client.hasConnectedApi(Drive.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to Drive.API");
        }
    }
}

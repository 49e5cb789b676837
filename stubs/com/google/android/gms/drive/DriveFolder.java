// Stand-in for Google Play services' com.google.android.gms.drive.DriveFolder: a local directory;
// createFile stores the contents' bytes in it under the title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DriveFolder {

    public static final class DriveFileResult implements Result {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public DriveId getDriveId() {
        return new DriveId(dir.getPath());
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        DriveApi.checkConnected(client);
        Status status;
        try {
            if (!client.hasScope(Drive.SCOPE_FILE)) {
                throw new IOException("no " + Drive.SCOPE_FILE + " scope");
            }
            if (changeSet.title == null || changeSet.title.isEmpty()) {
                throw new IOException("no title");
            }
            dir.mkdirs();
            // A file of the same title is overwritten and separators become '_'; Drive keeps both
            // files under the same title.
            OutputStream out = new FileOutputStream(new File(dir, changeSet.title.replace(File.separatorChar, '_')));
            try {
                out.write(contents.toByteArray());
            } finally {
                out.close();
            }
            status = new Status(Status.SUCCESS, null);
        } catch (IOException ex) {
            status = new Status(Status.INTERNAL_ERROR, ex.toString());
        }
        return new PendingResult<DriveFileResult>(new DriveFileResult(status));
    }
}

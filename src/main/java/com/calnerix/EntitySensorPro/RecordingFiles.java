/*
 * Owns the folder and file names of a recording session, on external storage or, when that is not
 * mounted, in the app's internal files directory. setSession stores the trimmed session name,
 * resolves the base folder on its first call and removes zero-length files from the session
 * folder. createFileNames then picks a unique timestamped base name, from which the CSV name and
 * numbered audio names are built. Path getters join baseDir, the session name and a file name, so
 * they need setSession first. Caught failures are reported through ACRA and kept in lastError, and
 * those methods return false, null or an empty list.
 */
package com.calnerix.EntitySensorPro;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.acra.ACRA;

public final class RecordingFiles {
    private boolean storageMounted;
    private String baseDir;
    /**
     * Null until the first setSession, which is also the only call that triggers resolveBaseDir.
     */
    private String sessionName = null;
    private Context context;
    private String csvName;
    private int fileState = 99;
    private String baseName;
    /**
     * Number in the current audio name; createFileNames sets it to 0 and nextAudioFile raises it.
     */
    private int audioIndex;
    private String audioName;
    /**
     * When true, audio names end in .mp4 on API level 10 and above.
     */
    private boolean useMp4 = false;
    /**
     * Last exception caught here or in the file filters; this class only ever sets it, never
     * clears it.
     */
    public Exception lastError = null;

    public RecordingFiles(Context context) {
        try {
            this.context = context;
            this.fileState = 99;
            // Without mounted storage, files go under the app's internal files directory.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                this.storageMounted = true;
            else {
                this.storageMounted = false;
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            lastError = ex;
        }
    }

    public final boolean isStorageMounted() {
        return storageMounted;
    }

    /**
     * Returns false only when the outer step fails, e.g. a null name; errors while deleting empty
     * files are reported but still return true.
     */
    public final boolean setSession(String name) {
        boolean success = true;
        try {
            boolean firstSession = this.sessionName == null;
            this.sessionName = name.trim();
            // Only the first session resolves baseDir (and on external storage creates file
            // names); later calls keep the same base folder and names.
            if (firstSession)
                resolveBaseDir();
            // remove empty files left in the session folder
            try {
                // Zero-length files in the session folder are deleted; a missing folder lists as
                // null and is skipped.
                File[] files = new File(getSessionDir()).listFiles();
                if (files != null) {
                    Iterator<File> iterator = Arrays.asList(files).iterator();
                    while (iterator.hasNext()) {
                        File file = iterator.next();
                        if (file.length() == 0L)
                            file.delete();
                    }
                }
            } catch (Exception ex) {
                ACRA.getErrorReporter().handleException(ex);
                lastError = ex;
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            lastError = ex;
            success = false;
        }
        return success;
    }

    public final String getSessionName() {
        return this.sessionName.trim();
    }

    public final String getCsvName() {
        return this.csvName;
    }

    /**
     * Session name joined to baseName, e.g. session "Attic" with baseName "_<stamp>" gives
     * "Attic__<stamp>", since baseName already starts with an underscore.
     */
    public final String getSessionTag() {
        return this.sessionName.trim() + "_" + this.baseName;
    }

    public final String getCsvPath() {
        return getSessionDir() + this.csvName;
    }

    public final String getAudioName() {
        return audioName;
    }

    public final String getAudioPath() {
        return getSessionDir() + this.audioName;
    }

    public final String getNotesPath() {
        return getSessionDir() + "notes.txt";
    }

    /**
     * Names of subfolders of baseDir; empty when baseDir cannot be listed or listing fails.
     */
    public final ArrayList<String> listSessionDirs() {
        ArrayList<String> dirNames = new ArrayList<String>();
        try {
            File[] files = new File(this.baseDir).listFiles();
            if (files != null) {
                Iterator<File> iterator = Arrays.asList(files).iterator();
                while (iterator.hasNext()) {
                    File file = iterator.next();
                    if (file.isDirectory())
                        dirNames.add(file.getName().trim());
                }
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            lastError = ex;
        }
        return dirNames;
    }

    /**
     * Null when the session folder is missing or listing fails.
     */
    public final File[] listCsvFiles() {
        File[] result = null;
        try {
            result = new File(getSessionDir()).listFiles(new CsvFileFilter(this));
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            lastError = ex;
        }
        return result;
    }

    /**
     * Needs setSession first, since a null sessionName makes this throw.
     */
    public final String getSessionDir() {
        return this.baseDir + this.sessionName.trim() + "/";
    }

    /**
     * Affects only names built afterwards by nextAudioFile or resetAudioFile.
     */
    public final void setMp4Enabled(boolean enabled) {
        this.useMp4 = enabled;
    }

    /**
     * On internal storage baseDir is the files directory and the method returns at once, skipping
     * folder creation, createFileNames and the legacy rename. On external storage baseDir is the
     * external root plus /EntitySensorPro/files/, created if absent, then names are generated. The
     * legacy rename runs last and its failures are ignored.
     */
    private boolean resolveBaseDir() {        
        boolean success = true;
        try {
            if (!this.storageMounted) {
                this.baseDir = this.context.getFilesDir().toString() + "/";
                return success;
            } 

            this.baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            this.baseDir += "/EntitySensorPro/files/";
            File baseFolder = new File(this.baseDir);
            if (!baseFolder.exists())
                baseFolder.mkdirs();
            success = createFileNames();
        }
        catch (Exception ex)
        {
            ACRA.getErrorReporter().handleException(ex);
            lastError = ex;
            return false;
        }
        try
        {
            convertLegacyAudioFiles();
        }
        catch (Exception ignored)
        {
        }
        return success;
    }

    // renames old .amr recordings in every session folder to .3gp
    private void convertLegacyAudioFiles() {        
            Iterator<String> dirIterator = listSessionDirs().iterator();
            while (dirIterator.hasNext()) {
                File sessionFolder = new File(this.baseDir + dirIterator.next());
                File[] files = sessionFolder.listFiles(new AmrFileFilter(this));
                if (files != null) {
                    Iterator<File> fileIterator = (Arrays.asList(files)).iterator();
                    while (fileIterator.hasNext()) {
                        File audioFile = fileIterator.next();
                        // E.g. .../Attic/rec.amr becomes .../Attic/rec.3gp; the boolean result of
                        // renameTo is not checked.
                        String newPath = audioFile.getAbsolutePath().replace(".amr", ".3gp");
                        audioFile.renameTo(new File(newPath));
                    }
                }
            } 
    }

    /**
     * Makes the session folder, tries "_" + timestamp, and while Entity<base>.csv exists appends
     * 1, 2 and so on, so a second call in the same second yields "_<stamp>1". Then resets
     * audioIndex to 0 and sets csvName and the first audio name from the chosen base.
     */
    public final boolean createFileNames() {
        boolean result = true;
        try {
            Integer suffix = Integer.valueOf(0);
            new File(getSessionDir()).mkdirs();
            // kk is the hour 01–24; names taken within one second share a stamp and rely on the
            // suffix loop.
            String timestamp = new SimpleDateFormat("yyMMddkkmmss").format(new Date());
            while (true) {
                if (suffix.intValue() == 0) {
                    this.baseName = ("_" + timestamp);
                } else {                    
                    this.baseName = ("_" + timestamp + suffix.toString());
                }

                String candidatePath = getSessionDir() + "Entity" + this.baseName + ".csv";
                // Only the CSV name is checked for collisions.
                if (!new File(candidatePath).exists()) {
                    break;
                }
                suffix = suffix + 1;
            }
            
            this.audioIndex = 0;
            this.csvName = "Entity" + this.baseName + ".csv";
            resetAudioFile();
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            lastError = ex;
            result = false;
        }
        return result;
    }

    public final String getImagePath() {
        String path = null;
        try {
            // Second-resolution stamp, so two images taken in the same second get the same path.
            path = getSessionDir() + "image_" + new SimpleDateFormat("yyMMddkkmmss").format(new Date()) + ".jpg";
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            lastError = ex;
        }
        return path;
    }

    public final void nextAudioFile() {
        try {
            // Below API 10 always .3gp, from there .mp4 only if useMp4. The index is raised first,
            // so after createFileNames names go _0, then _1, _2, e.g. Entity_<stamp>_1.3gp.
            String extension = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 ? ".3gp" : this.useMp4 ? ".mp4" : ".3gp";
            this.audioIndex += 1;
            this.audioName = "Entity" + this.baseName + "_" + this.audioIndex
                    + extension;
        } catch (Exception ex) {
            lastError = ex;
        }
    }

    /**
     * Rebuilds the name for the current audioIndex without advancing it, e.g. after setMp4Enabled
     * changes the extension.
     */
    public final void resetAudioFile() {
        try {
            String extension = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 ? ".3gp" : this.useMp4 ? ".mp4" : ".3gp";
            this.audioName = "Entity" + this.baseName + "_" + this.audioIndex + extension;
        } catch (Exception ex) {
            lastError = ex;
        }
    }
}

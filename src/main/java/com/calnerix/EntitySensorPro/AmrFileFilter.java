/*
 * File filter that RecordingFiles uses to pick old recordings: it accepts names ending in "amr",
 * compared case-insensitively.
 */
package com.calnerix.EntitySensorPro;

import java.io.File;
import java.io.FileFilter;

import org.acra.ACRA;

final class AmrFileFilter implements FileFilter {
    final RecordingFiles owner;

    AmrFileFilter(RecordingFiles owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(File file) {
        boolean selected = false;
        try {
            selected = file.getName().toLowerCase().endsWith("amr");
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
            this.owner.lastError = ex;
            selected = false;
        }
        return selected;
    }
}

/*
 * Accepts files whose lowercased name ends in "csv", for RecordingFiles.listCsvFiles; no dot is
 * required before the extension.
 */
package com.calnerix.EntitySensorPro;

import java.io.File;
import java.io.FileFilter;

final class CsvFileFilter implements FileFilter {
    final RecordingFiles owner;

    CsvFileFilter(RecordingFiles owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(File file) {
        String lowercaseName = file.getName().toLowerCase();
        boolean selected = lowercaseName.endsWith("csv");
        return selected;
    }
}

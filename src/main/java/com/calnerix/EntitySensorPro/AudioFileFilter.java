/*
 * Picks the non-empty .3gp or .mp4 recordings tied to one CSV file, for listing as that file's
 * children.
 */
package com.calnerix.EntitySensorPro;

import java.io.File;
import java.io.FileFilter;

final class AudioFileFilter implements FileFilter {
	final FileBrowserDialog dialog;
	private String namePrefix;
	public AudioFileFilter(FileBrowserDialog dialog, String name) {
		this.dialog = dialog;
		// Takes the name up to its first dot and adds "_", so "run.csv" gives "run_".
		namePrefix = name.substring(0, name.indexOf('.'))+"_";
	}

	@Override
	public final boolean accept(File file) {
		String name = file.getName().toLowerCase();
		return file.getName().contains(namePrefix) && ((name.endsWith("3gp")) || (name.endsWith("mp4"))) && file.length() != 0;
	}		   
}

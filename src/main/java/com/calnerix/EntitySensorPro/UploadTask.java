/*
 * Describes one file to upload: its Drive title, MIME type, kind label and local path.
 */
package com.calnerix.EntitySensorPro;

public final class UploadTask {
	public String title;
	public String mimeType;
	public String kind;
	public String path;
	final DriveUploader owner;
	
	public UploadTask(DriveUploader host, String fileName, String mime, String fileKind, String filePath)
	{
		owner = host;
		// The title is cut at the first dot, so "rec.01.3gp" gives "rec"; a name with no dot, or
		// with its first dot at index 0 such as ".nomedia", is kept whole.
		int i = fileName.indexOf('.');
		if (i > 0)
		  title = fileName.substring(0,i);
		else 
		  title = fileName;
		mimeType = mime;
		kind = fileKind;
		path = filePath;
	}
}

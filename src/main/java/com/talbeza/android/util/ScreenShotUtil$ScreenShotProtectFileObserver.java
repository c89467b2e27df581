/*
 * Abstract directory observer that removes plain files from the watched directory by name;
 * subclasses supply the event handling that calls deleteFile.
 */
package com.talbeza.android.util;

import android.os.FileObserver;

import java.io.File;

abstract class ScreenShotUtil$ScreenShotProtectFileObserver extends FileObserver {

	private String dirPath;
	private ScreenShotUtil$ScreenShotProtectListener listener;

	protected final void deleteFile(String name) {
		// The name is joined onto the watched directory path, and directories and missing files
		// are left alone.
		File file = new File(dirPath + File.separatorChar + name);
		if (file.exists() && !file.isDirectory()) {
			file.delete();

			if (listener != null) {
				file.getAbsolutePath();
			}
		}
	}

	/**
	 * ctor.
	 */
	protected ScreenShotUtil$ScreenShotProtectFileObserver(String dirPath) {
		// The path is kept alongside the observer so deleteFile can build full file paths.
		super(new File(dirPath));
		this.dirPath = dirPath;
	}
}

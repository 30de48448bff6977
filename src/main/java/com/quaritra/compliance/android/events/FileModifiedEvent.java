package com.quaritra.compliance.android.events;

import java.io.File;

/**
 * This event class is used to notify that the specified file was modified.
 */
public class FileModifiedEvent {

	/**
	 * Fixed at construction and returned unchanged by getFile.
	 */
	private final File file;

	public FileModifiedEvent(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}

package com.zenlanor.clock.time;

import android.os.Environment;

import java.io.File;

/**
 * Storage paths is used as definition of paths `directories.
 * 
 */
public final class StoragePaths {

	/*
	 * Public directory
	 */
	/**
	 * External storage root directory.
	 */
	public static final String externalStorageRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Ends with a separator, so imageDir appends to it directly. It is fixed when the class loads.
	 */
	public static final String appRootDir = externalStorageRoot
			+ File.separator + "superclock" + File.separator;

	/**
	 * Current directory, initially appRootDir.
	 */
	public static String currentDir = appRootDir;

	/**
	 * Property file storage path.
	 */
	public static String getPropertiesFilePath() {
		return appRootDir + File.separator + "clock.properties";
	}

	/*
	 * Miscellaneous path `<appRootDir>/image/`.
	 */
	/**
	 * The directory used to cache images.
	 */

	public static final String imageDir = appRootDir + "image"
			+ "/";

	/**
	 * Stack traces of uncaught exceptions, `<appRootDir>/crash/`, uploaded on the next start.
	 */
	public static final String crashDir = appRootDir + "crash" + "/";

}

package com.zenlanor.clock.time;

/**
 * Plain holder with public fields; nothing here fills or checks them.
 */
public final class FileEntry {

	/**
	 * The last modified time of this file.
	 */
	public long lastModified;

	/**
	 * The displayed name of this file.
	 */
	public String name;

	/**
	 * The path of this file.
	 */
	public String path;

	/**
	 * The size of this file in bytes.
	 */
	public long size;

}

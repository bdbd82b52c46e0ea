/*
 * Path helpers for files under external storage: normalizing a trailing separator, making sure the
 * app's directory exists, listing files by name prefix, and taking the name after the last slash.
 */
package com.zenlanor.clock.time;

import android.os.Environment;
import android.text.TextUtils;

import com.zenlanor.clock.log.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public final class FileUtils {

	public static final boolean debugEnabled = Logger.DEBUG;

	/**
	 * 确保路径末尾的分割符存在
	 */
	public static String ensureTrailingSeparator(String path) {
		// Null or empty input becomes a lone separator; "a/b" becomes "a/b/" and "a/b/" is kept as
		// is.
		if (TextUtils.isEmpty(path)) {
			path = File.separator;
		} else if (path.charAt(path.length() - 1) != File.separatorChar) {
			path += File.separatorChar;
		}
		return path;
	}

	/**
	 * 获取应用程序目录
	 */
	public static String getAppDirectory() {
		String result = null;
		File mbxDir = new File(ensureTrailingSeparator(Environment
				.getExternalStorageDirectory().getAbsolutePath()) + "superclock");
		// A regular file occupying the name is deleted so the directory can be made; if creation
		// fails, the check below leaves null.
		if (!mbxDir.exists() || mbxDir.isFile()) {
			mbxDir.delete();
			mbxDir.mkdir();
		}

		if (mbxDir.exists() && mbxDir.isDirectory()) {
			result = mbxDir.getAbsolutePath();
		}
		return result;
	}

	/**
	 * 根据指定的前缀获得文件列表
	 */
	public static File[] listFilesWithPrefix(String path,
			final String prefixName) {
		File[] result = null;
		// Null is returned for an empty path, a missing directory, or a prefix that matches
		// nothing; an empty prefix returns listFiles in its own order.
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			if (dir.exists()) {
				if (TextUtils.isEmpty(prefixName)) {
					result = dir.listFiles();
				} else {
					String[] names = dir.list(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							return filename.startsWith(prefixName);
						}
					});
					if (names != null && names.length != 0) {
						Arrays.sort(names, new Comparator<String>() {

							@Override
							public int compare(String i, String j) {
								// Reversed arguments sort names descending: "log2" comes before
								// "log10" because '2' follows '1'.
								return j.compareTo(i);
							}
						});
						result = new File[names.length];
						for (int i = 0; i < names.length; i++) {
							result[i] = new File(
									ensureTrailingSeparator(path) + names[i]);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取路径中的文件名
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// Only '/' is looked for: "dir/a.mp3" gives "a.mp3", while "a.mp3" with no slash gives an
		// empty string.
		int slash = path.lastIndexOf('/');
		String result = "";
		if (slash != -1) {
			result = path.substring(slash + 1);
		}
		return result;
	}

}

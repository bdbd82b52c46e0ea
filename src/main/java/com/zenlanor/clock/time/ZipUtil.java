/*
 * Writes the given files into one new zip archive, each as a top-level entry named by its file
 * name. It returns true only after every existing file is copied and the archive is closed.
 * Missing files are skipped, and any I/O failure returns false.
 */
package com.zenlanor.clock.time;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {
	public static boolean zipFiles(File[] files, File outputZip) {
		ZipOutputStream localZipOutputStream = null;
		FileInputStream localFileInputStream = null;
		try {
			localZipOutputStream = new ZipOutputStream(new FileOutputStream(outputZip));
			byte[] buffer = new byte[1024];
			int n = files.length;
			for (int i = 0;; ++i) {
				if (i >= n) {
					localZipOutputStream.flush();
					localZipOutputStream.close();
					return true;
				}
				File localFile = files[i];
				if (!localFile.exists())
					continue;
				localFileInputStream = new FileInputStream(localFile);
				// Entries use only the file name, so two files with the same name in different
				// folders make putNextEntry throw a duplicate-entry ZipException, which is an
				// IOException, and the method returns false.
				localZipOutputStream.putNextEntry(new ZipEntry(localFile.getName()));
				while (true) {
					int count = localFileInputStream.read(buffer, 0, 1024);
					// read returns -1 at end of file; each input is closed before the next file is
					// opened.
					if (count <= 0) {
						localFileInputStream.close();
						break;
					}
					localZipOutputStream.write(buffer, 0, count);
				}
			}
		} catch (FileNotFoundException localFileNotFoundException) {
			return false;
		} catch (IOException localIOException) {
		} finally {
			// Closes what an exception left open; both closes are no-ops after a full run.
			try {
				if (localFileInputStream != null)
					localFileInputStream.close();
				if (localZipOutputStream != null)
					localZipOutputStream.close();
			} catch (IOException e) {
			}
		}
		return false;
	}
}

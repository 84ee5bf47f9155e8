package cn.uc.gamesdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: database file recovery, unzip, recursive delete and size.
 */
public class DatabaseRecovery {

	/**
	 * Makes a database file that failed to open openable again: creates its missing directory, or
	 * moves a damaged file aside to "<path>.bak" with its journal so it is recreated empty.
	 * Anything but a regular file is left alone.
	 */
	public static void recover(String dbPath) {
		File db = new File(dbPath);
		File dir = db.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
			return;
		}
		if (db.isFile()) {
			File backup = new File(dbPath + ".bak");
			backup.delete();
			if (!db.renameTo(backup)) {
				db.delete();
			}
			new File(dbPath + "-journal").delete();
			new File(dbPath + "-wal").delete();
			new File(dbPath + "-shm").delete();
		}
	}

	/**
	 * Unzips the stream into dir and passes each written file to the callback. Fails, leaving
	 * what was written, on a read error or on an entry that would land outside dir. The stream is
	 * closed.
	 */
	public static boolean unzip(InputStream in, String dir, UnzipCallback<File> callback) {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			String base = new File(dir).getCanonicalPath() + File.separator;
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
					return false;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = zip.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
				callback.onUnzipfile(target);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			IoUtils.closeQuietly(zip);
		}
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void deletePath(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public static String readFileText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return IoUtils.readStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Total length of the files under path; 0 when it does not exist.
	 */
	public static long getDirSize(String path) {
		return sizeOf(new File(path));
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	public static long getFileLastModified(String path) {
		return new File(path).lastModified();
	}
}

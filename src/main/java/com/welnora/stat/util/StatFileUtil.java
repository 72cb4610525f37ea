/*
 * Static file helpers for stream, byte and string I/O, path cleanup, creation, timestamped names,
 * recursive delete, sizes and name parts. The three save methods create missing parent directories
 * and the file, then overwrite any existing content instead of appending. StatTimer uses
 * createRealTimeFile, saveStringToFile and deleteFile.
 */
package com.welnora.stat.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StatFileUtil {
	/**
	 * Closes the input stream it is given as well as its own output, even when copying fails. The
	 * loop stops when read returns 0 or -1.
	 */
	public static void saveStreamToFile(File file, InputStream is) throws IOException {
		if (!file.exists()) {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			int len = 0;
			byte[] b = new byte[1024];
			while ((len = is.read(b)) > 0) {
				bos.write(b, 0, len);
				bos.flush();
			}
		} finally {
			is.close();
			bos.close();
		}
	}

	/**
	 * Reads the whole file into memory, 1024 bytes at a time.
	 */
	public static byte[] getFileBytes(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int b = 0;
		byte buffer[] = new byte[1024];
		try {
			while ((b = fis.read(buffer)) > -1) {
				baos.write(buffer, 0, b);
			}
		} finally {
			fis.close();
		}
		byte[] bs = baos.toByteArray();
		baos.close();
		return bs;
	}

	public static void saveBytesToFile(File file, byte[] bytes) throws IOException {
		if (!file.exists()) {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		bos.write(bytes);
		bos.close();
	}

	/**
	 * Returns null when the file is missing or reading fails. A null or empty charset falls back
	 * to UTF-8.
	 */
	public static String getFileContent(File file, String charset) {
		String content = null;
		if (file.exists()) {
			StringBuffer sb = new StringBuffer();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis,
						TextUtils.isEmpty(charset) ? "UTF-8" : charset);
				int len = 0;
				char[] read = new char[1024];
				while ((len = isr.read(read)) != -1) {
					sb.append(read, 0, len);
				}
				isr.close();
				content = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * A null or empty charset falls back to UTF-8. Closing the BufferedWriter flushes the text
	 * before the finally block closes fos.
	 */
	public static void saveStringToFile(File file, String text, String charset) throws IOException {
		if (!file.exists()) {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			OutputStreamWriter osw = new OutputStreamWriter(fos,
					TextUtils.isEmpty(charset) ? "UTF-8" : charset);
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(text);
			bw.close();
		} finally {
			fos.close();
		}
	}

	/**
	 * Collapses runs of '/' in place in a copy of the characters. Example: "a//b/" becomes "a/b"
	 * because the trailing slash is dropped, while "//" becomes "/" because a lone slash is kept.
	 */
	public static String fixSlashes(String orig) {
		// Remove duplicate '/' characters.
		if (orig == null)
			return null;
		boolean lastWasSlash = false;
		char[] sourceArray = orig.toCharArray();
		int len = sourceArray.length;

		int newLength = 0;
		for (int i = 0; i < len; i++) {
			char c = sourceArray[i];
			if (c == '/') {
				if (!lastWasSlash) {
					sourceArray[newLength++] = '/';
					lastWasSlash = true;
				}
			} else {
				sourceArray[newLength++] = c;
				lastWasSlash = false;
			}
		}
		// Don't leave a trailing slash unless
		// there's only one character in the name.
		if (lastWasSlash && newLength > 1) {
			newLength--;
		}
		// A new String is built only when characters were removed; otherwise the input is returned
		// unchanged.
		if (newLength != len) {
			orig = new String(sourceArray, 0, newLength);
		}

		return orig;
	}

	/**
	 * A path ending in the separator counts as a directory. It returns false if that already
	 * exists; otherwise it calls mkdirs and returns true without checking the result.
	 */
	public static boolean createFile(String path) {
		if (path.endsWith(File.separator)) {
			File file = new File(path);
			if (file.exists()) {
				return false;
			} else {
				file.mkdirs();
				return true;
			}
		} else {
			return createFile(new File(path));
		}
	}

	/**
	 * For a plain file, returns false if it already exists or creation throws, and true once
	 * parent directories and the file are made. An existing directory also gives true.
	 */
	public static boolean createFile(File file) {
		if (file.isDirectory()) {
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			if (file.exists()) {
				return false;
			} else {
				try {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	public static File createRealTimeFile(File dir, String prefixName, String suffixName, String extension) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String timeNow = sdf.format(new Date());
		String fileName = (prefixName == null ? "" : prefixName) + timeNow + (suffixName == null ? "" : suffixName);
		if (!TextUtils.isEmpty(extension)) {
			fileName += ("." + extension);
		}
		File file = new File(dir, fileName);
		createFile(file);
		return file;
	}

	/**
	 * Deletes recursively and keeps going after failures. It returns true only if every entry and
	 * the directory itself were removed, and false for a path that does not exist.
	 */
	public static boolean deleteFile(File file) {
		if (!file.exists()) {
			return false;
		} else if (file.isDirectory()) {
			boolean rst = true;
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (!deleteFile(f)) {
						rst = false;
					}
				}
			}
			if (!file.delete()) {
				rst = false;
			}
			return rst;
		} else {
			return file.delete();
		}
	}

	/**
	 * Returns false for a null or empty list, otherwise true only if every deletion succeeded.
	 */
	public static boolean deleteFiles(List<File> files) {
		if (files != null && files.size() > 0) {
			boolean rst = true;
			for (File file : files) {
				if (!deleteFile(file)) {
					rst = false;
				}
			}
			return rst;
		} else {
			return false;
		}
	}

	/**
	 * Sums lengths recursively. A path that does not exist reports 0, because File.length returns
	 * 0 for it.
	 */
	public static long getFileSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	public static long getFileSize(List<File> files) {
		if (files == null || files.size() < 1) {
			return 0;
		}
		long size = 0;
		for (File file : files) {
			size += getFileSize(file);
		}
		return size;
	}

	/**
	 * Strips only the last extension. A name whose only dot is at index 0, such as ".hidden", is
	 * kept whole; null input gives null.
	 */
	public static String getSimpleName(File file) {
		String fileName = null;
		if (file != null) {
			fileName = file.getName();
			int endIndex = fileName.lastIndexOf(".");
			if (endIndex > 0) {
				fileName = fileName.substring(0, endIndex);
			}
		}
		return fileName;
	}

	/**
	 * Keeps the dot: "a.tar.gz" gives ".gz". It gives "" when no dot follows the first character,
	 * and null for a null file.
	 */
	public static String getFileSuffix(File file) {
		String fileSuffix = "";
		if (file != null) {
			String fileName = file.getName();
			int startIndex = fileName.lastIndexOf(".");
			if (startIndex > 0) {
				fileSuffix = fileName.substring(startIndex, fileName.length());
			}
		} else {
			fileSuffix = null;
		}
		return fileSuffix;
	}

	public static String getFileSuffix(String fileName) {
		String fileSuffix = "";
		if (fileName != null) {
			int startIndex = fileName.lastIndexOf(".");
			if (startIndex > 0) {
				fileSuffix = fileName.substring(startIndex, fileName.length());
			}
		} else {
			fileSuffix = null;
		}
		return fileSuffix;
	}

	/**
	 * Like getFileSuffix but without the dot. It gives "" when the name ends with the dot, since
	 * nothing follows it.
	 */
	public static String getFileSuffixExtension(String fileName) {
		String extension = "";
		if (fileName != null) {
			int startIndex = fileName.lastIndexOf(".");
			if (startIndex > 0 && startIndex < fileName.length() - 1) {
				extension = fileName.substring(startIndex + 1, fileName.length());
			}
		} else {
			extension = null;
		}
		return extension;
	}
}

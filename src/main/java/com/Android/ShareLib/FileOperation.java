package com.Android.ShareLib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperation {

	public static void save(OutputStream outStream, String content)
			throws Exception {
			// Uses the platform default charset, as does read(), and closes the caller's stream.
			outStream.write(content.getBytes());
			outStream.close();
	}

	public static String read(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		// Also closes the stream the caller passed in.
		inStream.close();
		return new String(data);
	}

	public static String getFileName(String pathandname) {

		int start = pathandname.lastIndexOf("/");
		// The name runs from the last slash to the end, whatever its extension. For example,
		// "/sd/img/pic.jpeg" gives "pic.jpeg". end is never -1, so the check only guards the slash.
		int end = pathandname.length();
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}

	public static String getPath(String pathandname) {
		int end = pathandname.lastIndexOf("/");
		if (end != -1) {
			return pathandname.substring(0, end);
		} else {
			return null;
		}
	}

	/**
	 * Creates the parent directory, not the path itself. A path with no '/' has none to create.
	 */
	public static void CreateDir(String PathandName) {
		File file = new File(PathandName);
		if (file.exists())
			return;
		else {
			String filePath = FileOperation.getPath(PathandName);
			if (filePath == null)
				return;
			File file1 = new File(filePath);
			if (file1.exists()) {
				return;
			} else {
				file1.mkdirs();
			}
		}
	}

	public static void DeleteFile(String PathandName, String fName) {
		File file = new File(PathandName);
		if (file.exists() && file.isDirectory()) {
			// Deletes only when the directory's own name equals fName, and only its direct
			// children. A non-empty subdirectory is not removed, and neither is the directory
			// then.
			if (fName.equals(file.getName())) {
				File list[] = file.listFiles();
				for (File f : list)
					f.delete();

				file.delete();
			} else {
				return;
			}

		} else {
			return;
		}

	}

	/**
	 * Returns null when the file is missing or cannot be opened; the caller closes the stream.
	 */
	public static InputStream GetFile(String PathandName) {
		File file = new File(PathandName);
		InputStream fs = null;
		if (file.exists()) {
			try {
				fs = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				fs = null;
			}
		}
		return fs;

	}

	/**
	 * 将输入流写入磁盘.
	 * 
	 * @param inStream
	 *            输入流.
	 * @param filePath
	 *            写入磁盘的路径.
	 * @return false when the file could not be saved.
	 */
	public static boolean SaveToFile(InputStream inStream, String filePath) {
		// Makes the parent directory first. Failures are logged and give false, and inStream is
		// left open.
		CreateDir(filePath);
		FileOutputStream fileOutStream = null;

		try {
			File file = new File(filePath);
			fileOutStream = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count = 0;
			while ((count = inStream.read(buffer)) != -1) {
				fileOutStream.write(buffer, 0, count);
			}
			fileOutStream.flush();
			fileOutStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("sharelib.error", "保存文件失败", e);
			if (fileOutStream != null) {
				try {
					fileOutStream.close();
				} catch (Exception e1) {
				}
			}
			return false;
		}
	}
}

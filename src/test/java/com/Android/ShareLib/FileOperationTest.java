/*
 * Plain JUnit tests for FileOperation's static helpers on a temporary folder: saving a stream and
 * reading it back, splitting a path into name and folder, and deleting a folder's files only when
 * its name matches.
 */
package com.Android.ShareLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOperationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A saved stream reads back, into a parent folder made for it. */
	@Test
	public void savedFileReadsBack() throws Exception {
		// Neither cache nor img exists yet, so SaveToFile has to create the parent folders.
		String path = tmp.getRoot() + "/cache/img/pic.png";
		FileOperation.SaveToFile(new ByteArrayInputStream("车辆位置".getBytes()), path);
		assertEquals("车辆位置", FileOperation.read(FileOperation.GetFile(path)));
		// A new FileOutputStream truncates the file, so the second read sees only the new text.
		FileOperation.save(new FileOutputStream(path), "updated");
		assertEquals("updated", FileOperation.read(FileOperation.GetFile(path)));
		assertNull(FileOperation.GetFile(tmp.getRoot() + "/missing.txt"));
	}

	/** The name and folder of a path. */
	@Test
	public void nameAndPathOfPath() {
		assertEquals("pic.png", FileOperation.getFileName("/sd/img/pic.png"));
		assertEquals("pic.jpeg", FileOperation.getFileName("/sd/img/pic.jpeg"));
		// A dot in a folder name does not cut the name; only the part after the last slash counts.
		assertEquals("README", FileOperation.getFileName("/sd/v1.2/README"));
		assertEquals("/sd/img", FileOperation.getPath("/sd/img/pic.png"));
		// A path with no slash has no folder, and null comes back.
		assertNull(FileOperation.getPath("pic.png"));
	}

	/** A folder's files are deleted only when its name matches. */
	@Test
	public void deleteOnlyWhenNameMatches() throws Exception {
		File dir = tmp.newFolder("logs");
		File f = new File(dir, "a.txt");
		f.createNewFile();
		FileOperation.DeleteFile(dir.getPath(), "other");
		assertTrue(f.exists());
		FileOperation.DeleteFile(dir.getPath(), "logs");
		assertFalse(f.exists());
		// A matching name removes the folder itself as well as its files.
		assertFalse(dir.exists());
	}
}

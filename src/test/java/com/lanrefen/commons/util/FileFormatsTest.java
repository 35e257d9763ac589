/*
 * Checks ZipUtil, XmlUtil and SerializeUtil round trips in a TemporaryFolder that JUnit creates
 * and deletes for each test, along with the exception each throws for a missing source or
 * destination folder or empty input.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFormatsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Bean with a no-argument constructor and getter/setter pairs for the XML round trip.
	 */
	public static class Person {
		private String name;
		private int age;
		public Person() {}
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
	}

	/**
	 * Asserts the entry exists, with its name as the failure message, before reading it as UTF-8.
	 */
	private static String read(ZipFile zf, String name) throws Exception {
		assertNotNull(name, zf.getEntry(name));
		return new String(zf.getInputStream(zf.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void zipFolderWithSubfolder() throws Exception {
		File dir = tmp.newFolder("src");
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "a.txt").toPath(), "top".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "sub/b.txt").toPath(), "deep".getBytes(StandardCharsets.UTF_8));
		File zip = new File(tmp.getRoot(), "out.zip");
		ZipUtil.saveZipFile(zip.getPath(), dir.getPath());
		try (ZipFile zf = new ZipFile(zip)) {
			// Entry names are relative to the zipped folder, without the src prefix, and the
			// subfolder gets its own sub/ directory entry.
			assertEquals("top", read(zf, "a.txt"));
			assertEquals("deep", read(zf, "sub/b.txt"));
			assertTrue(zf.getEntry("sub/").isDirectory());
		}
		String missing = new File(tmp.getRoot(), "none").getPath();
		// A missing source folder and a zip path inside a missing folder each fail with
		// ServiceException.
		assertThrows(ServiceException.class, () -> ZipUtil.saveZipFile(zip.getPath(), missing));
		assertThrows(ServiceException.class, () -> ZipUtil.saveZipFile(new File(missing, "out.zip").getPath(), dir.getPath()));
	}

	@Test
	public void xmlRoundTripAndEmptyInput() throws Exception {
		Person p = new Person();
		p.setName("Ann");
		p.setAge(30);
		String xml = XmlUtil.beanToXml(p);
		Person back = XmlUtil.xmlToBean(Person.class, xml);
		assertEquals("Ann", back.getName());
		assertEquals(30, back.getAge());
		// Empty XML fails with JsztException result code -1; a null bean also throws.
		assertEquals(-1, assertThrows(JsztException.class, () -> XmlUtil.xmlToBean(Person.class, "")).getResultCode());
		assertThrows(JsztException.class, () -> XmlUtil.beanToXml(null));
	}

	@Test
	public void serializeToFileAndBack() throws Exception {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("1", "www");
		String path = new File(tmp.getRoot(), "obj.ser").getPath();
		SerializeUtil.serialize(m, path);
		assertEquals(m, SerializeUtil.deSerialize(path));
		String missing = new File(tmp.getRoot(), "none/obj.ser").getPath();
		// The parent folder none does not exist; reading reports 600110 and writing 600111, so the
		// writer does not create it.
		assertEquals(600110, assertThrows(ServiceException.class, () -> SerializeUtil.deSerialize(missing)).getErrorCode());
		assertEquals(600111, assertThrows(ServiceException.class, () -> SerializeUtil.serialize(m, missing)).getErrorCode());
	}
}

package com.lanrefen.commons.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtil {
	private static final Log logger = LogFactory.getLog(ZipUtil.class);

	// Zip entry names always use "/", whatever the platform's file separator.
	private static final String FILE_SEPARATE = "/";

	/**
	 * 压缩文件和文件夹
	 * @param zipPath 生成zip文件路径
	 * @param sourceFile 将要压缩的文件夹路径或者文件路径
	 */
	public static void saveZipFile(String zipPath, String sourceFile) {
		ZipOutputStream zoStream = null;
		try {
			zoStream = new ZipOutputStream(new FileOutputStream(new File(zipPath)));
			// Sets the encoding for entry names, so non-ASCII file names stay readable in the
			// archive.
			zoStream.setEncoding("UTF-8");
			// An empty base makes top-level entries relative to the source, with no leading
			// folder.
			zip(zoStream, new File(sourceFile), "");
		} catch (FileNotFoundException e) {
			logger.error("saveZipFile FileNotFound", e);
			throw new ServiceException(e, "saveZipFile fail,", zipPath);
		} finally {
			// Runs even when zipping failed. Errors are logged and thrown to the caller.
			CloseUtils.close(zoStream);
		}
	}

	/**
	 * 压缩文件
	 * @param zoStream 压缩文件流
	 * @param sourceFile 压缩文件
	 * @param base 基路径
	 */
	public static void zip(ZipOutputStream zoStream, File sourceFile, String base) {
		BufferedInputStream biStream = null;
		try {
			if (sourceFile.isDirectory()) { //如果是文件夹
				File[] fileList = sourceFile.listFiles();
				if (fileList == null)
					throw new IOException("can not list " + sourceFile.getPath());
				// The top level gets no entry of its own; each folder below it gets "dir/".
				if (base.length() != 0)
					zoStream.putNextEntry(new ZipEntry(base + FILE_SEPARATE));
				// Children of the top level get no prefix. Deeper ones get "dir" plus the
				// separator, e.g. "sub" then "sub/a.txt".
				base = base.length() == 0 ? "" : base + FILE_SEPARATE; //子项路径前缀
				for (int i = 0; i < fileList.length; i++) {
					zip(zoStream, fileList[i], base + fileList[i].getName());
				}
			} else { //如果是文件
				biStream = new BufferedInputStream(new FileInputStream(sourceFile));
				// 子目录中的文件保留相对路径
				ZipEntry zipEntry = new ZipEntry(base.length() == 0 ? sourceFile.getName() : base);
				zoStream.putNextEntry(zipEntry);
				int len = 0;
				byte[] buf = new byte[1024];
				while ((len = biStream.read(buf)) != -1) {
					zoStream.write(buf, 0, len);
					zoStream.flush();
				}
			}
		} catch (IOException e) {
			// A missing file and any read or write error alike are logged and thrown, so no
			// archive is taken as whole with a file missing.
			logger.error("saveZipFile FileNotFound", e);
			throw new ServiceException(e, "zip fail,", sourceFile.getPath());
		} finally {
			// Closes only this file's input. The zip stream belongs to saveZipFile.
			CloseUtils.close(biStream);
		}
	}

}

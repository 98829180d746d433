/*
 * Builds paths under the external storage root and creates files, directories and a text log
 * there. The constructor reads the root once and adds a trailing slash, and every method appends
 * the caller's relative name to it. writeToSDFromInput chains creatSDDir, creatSDFile and a stream
 * copy, so its directory part must end with a separator for the file to land inside that
 * directory.
 */
package com.elbezo.shareparking.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {
	
	private String SDPATH;
	
	public String getSDPATH() {
		return SDPATH;
	}

	public FileUtils2() {
		//得到当前外部存储设备的目录( /SDCARD )
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}
	
	/**
	 * 在SD卡上创建文件
	 * @throws IOException
	 */
	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// createNewFile returns false without an error when the file already exists, so an
		// existing file is returned unchanged; a missing parent directory makes it throw
		// IOException.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 *
	 * @param dirName
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last path level and its result is ignored, so the returned File
		// may not exist.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
	
	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File writeToSDFromInput(String path, String fileName,InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			// The two strings are joined directly: path "logs/" and name "a.txt" give root +
			// "logs/a.txt".
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int temp = 0;
			// Copies in 1024-byte chunks until read returns -1; writing only temp bytes keeps a
			// short final chunk from being padded.
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			// Errors are only printed, and the file reference, possibly null or partly written, is
			// still returned.
			e.printStackTrace();
		} finally {
			try {
				// The caller's input stream is closed here as well, so it cannot be read again
				// after this call.
				input.close();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return file;
	}
	
	public void saveAsFileWriter(String content) {
		FileWriter fwriter = null;
		try {
			// FileWriter opened without the append flag replaces the log file's contents on every
			// call.
			fwriter = new FileWriter(new File(SDPATH + "gmcchhlog" + ".txt"));
			fwriter.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fwriter != null) {
				try {
					fwriter.flush();
					fwriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

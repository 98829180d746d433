/*
 * Collects static helpers for files on external storage under PREFIX, a cache root whose
 * subfolders are chosen by index. PRODUCT, PREFER, AD, PHONE and PRODUCT_TYPE pick entries 0 to 4
 * of PATHS, and index 5 is the root itself. Several helpers first call existSDCard and give back
 * null, false or nothing when storage is not mounted. Failures are reported through return values
 * or printed stack traces rather than thrown. loadPropertiesDatas instead reads a key from the
 * bundled test_datas.properties asset.
 */
package com.elbezo.shareparking.util;

import android.os.Environment;

import com.elbezo.shareparking.SpsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;


public final class FileOperator {
	private FileOperator() {
	};

	/**
	 * Computed once at class load; the trailing slash lets file names be appended directly.
	 */
	public static final String PREFIX = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/gmcchh/cache/";

	private static final String[] PATHS = {
            PREFIX + "product/",
            PREFIX + "preferential/",
            PREFIX + "advertising/",
            PREFIX + "phone/",
            PREFIX + "product_type/",
            PREFIX };	

	/* 产品 */
	public static final int PRODUCT = 0;
	/* 优惠 */
	public static final int PREFER = 1;
	/* 广告 */
	public static final int AD = 2;
	/* 缓存联系人 */
	public static final int PHONE = 3;

	/* 产品的图片分类 */
	public static final int PRODUCT_TYPE = 4;


	/**
	 * 在SD卡上创建目录
	 * 
	 * @param cacheFileType
	 */
	public static File createCacheDirInSDCard(int cacheFileType) {
		File file = null;
		// 判断是否存在sd卡
		if (existSDCard()) {
			// An index outside 0..5 returns null instead of throwing.
			try {
				// 文件实例化
				file = new File(PATHS[cacheFileType]);
			} catch (ArrayIndexOutOfBoundsException e) {
				return null;
			}
			// 对文件进行判断，如果木有该文件则进行创建
			if (!file.exists()) {

				// The File is returned whether or not mkdirs succeeded; it is null only when
				// storage is unmounted or the index is bad.
				file.mkdirs();

			}
		}

		return file;
	}
	
	/**
	 * Unlike createCacheDirInSDCard, these two neither check storage nor catch a bad index, so an
	 * index outside 0..5 throws ArrayIndexOutOfBoundsException.
	 */
	public static File createSpeFile(int cacheFileType,String fileName){
		return new File(PATHS[cacheFileType] + fileName);
	}
	public static String getCachePath(int cacheFileType) {
		return PATHS[cacheFileType];
	}

	/**
	 * byte数组写入文件
	 * 
	 * @param fileName
	 * @param values
	 */
	public static boolean createFileWithByteArray(String fileName, byte[] values) {
		boolean flag = false;
		if (existSDCard()) {
			// fileName is resolved against the external storage root, not PREFIX.
			File file = new File(Environment.getExternalStorageDirectory(),
					fileName);
			OutputStream output = null;
			boolean written = false;

			try {
				// If opening fails, output stays null and the NullPointerException from flush
				// below is caught, so the method returns false.
				output = new FileOutputStream(file);
				output.write(values);
				written = true;
			} catch (final FileNotFoundException fnfe) {
			} catch (IOException ioe) {
			} catch (Throwable t) {
			}
			// Returns true only when the write succeeded and the stream closed.
			try {
				output.flush();
				output.close();
				flag = written;
			} catch (final NullPointerException npe) {
			} catch (final IOException ioe) {
			}
		}
		return flag;
	}

	/**
	 * 获取SD卡下指定文件夹的 文件
	 * 
	 * @param fileName
	 */
	public static String readSDFile(String fileName) {
		String value = null;
		File file = null;
		try {
			if (!isExistFileForSDCard(PREFIX + file)) {
				try {
					file = new File(PREFIX + fileName);
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				int length = 0;
				try {
					length = fis.available();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The buffer is sized by available() and decoded as UTF-8, so a newly created
				// empty file gives "".
				byte[] buffer = new byte[length];
				try {
					fis.read(buffer);
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				value = new String(buffer, "UTF-8");
			}
		} catch (Exception e) {
		}


		// value stays null when the existence check is true or an exception reaches the outer
		// catch.
		return value;
	}

	/**
	 * 将字符串追加保存到Sdcard卡中
	 * 
	 * @param fileName
	 * @param write_str
	 */
	public static void write2SdcardFile(String fileName, String write_str) {
		try {
			File file = new File(PREFIX);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Append mode adds to the end of any existing file; getBytes uses the platform default
			// charset.
			FileOutputStream fout = new FileOutputStream(new File(file, fileName), true);
			byte[] bytes = write_str.getBytes();

			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把byte数据保存到SDcard卡中
	 * 
	 * @param cachetype 缓存的类别
	 * @param data
	 */
	public static void savt2SDCard(int cachetype, String filename, byte[] data) {
		OutputStream fileOut = null;
		try {
			if (existSDCard()) {
				// The folder is not created here, so call createCacheDirInSDCard for the same type
				// first; otherwise opening throws and the error is only logged.
				File outfile = new File(PATHS[cachetype] + filename);
				try {
					fileOut = new FileOutputStream(outfile);
					fileOut.write(data);
					fileOut.flush();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (fileOut != null)
						fileOut.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断SD卡是否存在，肯定存在才能创建File
	 * 
	 */
	public static boolean existSDCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 根据URL得到文件名
	 * 
	 * @param url
	 */
	public static String getFilenameFromURL(String url) {
		// Returns the text after the last slash, so "cache/a/b.png" gives "b.png"; split drops
		// trailing empty strings, so "x/y/" gives "y".
		String[] urls = url.split("/");
		return urls[urls.length - 1];
	}

	/**
	 * 判断这个文件是否存在；
	 * 
	 * @param filepath
	 */
	public static boolean isExistFileForSDCard(String filepath) {
		boolean flag = false;
		if (existSDCard()) {
			// filepath is relative to the external storage root, and the result is false when
			// storage is unmounted.
			File targetfile = new File(Environment.getExternalStorageDirectory(), filepath);
			if (targetfile.exists())
				flag = true;
		}
		return flag;
	}

	/**
	 * 类别是cachetype,存放在sd卡没的地址的InputStream文件
	 * 
	 * @param cachetype cachetype 缓存的类别
	 * @param filename
	 */
	public static InputStream getSpeFileInputInSDCard(int cachetype, String filename) {
		if (existSDCard()) {
			try {
				// The caller owns and must close the returned stream; null means a missing file,
				// unmounted storage or an index outside 0..5.
				File targetfile = new File(PATHS[cachetype] + filename);
				if (targetfile.exists()) {
					return new FileInputStream(targetfile);
				}
				return null;
			} catch (FileNotFoundException e) {
				return null;
			} catch (ArrayIndexOutOfBoundsException e) {
				return null;
			}
		} else {
			return null;
		}
	}
			
	/**
	 * 
	 * @param request
	 *            请求的数据
	 * @param key
	 */
	public static String loadPropertiesDatas(String request, String key) {
		// The asset is loaded on every call. The result is the value stored under key, which is
		// null when the key is absent; request comes back only when the asset cannot be opened or
		// read.
		Properties pro = new Properties();
		InputStream is;
		try {
			is = SpsApplication.getAppContext().getAssets()
					.open("test_datas.properties");
			pro.load(is);
			String isOpen = pro.getProperty("isOpen");
			String testUrl = pro.getProperty(key);
			
			return testUrl;
			
		} catch (IOException e) {
			e.printStackTrace();

		}
		return request;
	}
			
}

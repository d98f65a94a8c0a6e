package myutil.util;

import java.io.InputStream;
import java.io.OutputStream;

import renneren.com.o2o.util.FileUtil;

/**
 * File helpers; the work is done by renneren.com.o2o.util.FileUtil.
 */
public class BkFileUtil {

	public static boolean fileIsExists(String strFile) {
		return FileUtil.fileIsExists(strFile);
	}

	public static void makeDir(String sDir) {
		FileUtil.makeDir(sDir);
	}

	public static void chmod(String permission, String filepath) {
		FileUtil.chmod(permission, filepath);
	}

	/**
	 * Empties the directory: removes it with everything under it, then recreates it.
	 */
	public static void deleteSubDir(String subDirPath) {
		FileUtil.deleteSubDir(subDirPath);
	}

	public static void deleteFilename(String sFile) {
		FileUtil.deleteFilename(sFile);
	}

	/**
	 * Copies in to out and returns the byte count; neither stream is closed.
	 */
	public static long streamTrans(InputStream in, OutputStream out) {
		return FileUtil.streamTrans(in, out);
	}
}

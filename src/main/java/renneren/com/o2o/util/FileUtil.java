/*
 * File-system helpers built around streamTrans, which copies a stream in 10 KB chunks. The copy,
 * rename and URI-copy methods all use it. Callers open and close both streams themselves. The
 * delete helpers recurse through deleteFile, and deleteSubDir combines it with makeDir to empty a
 * directory. The read helpers return an empty array or string, or null for loadFileData, on
 * failure rather than throwing.
 */
package renneren.com.o2o.util;

import android.content.Context;
import android.net.Uri;

import com.vellavo.tw.util.TwUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * 检查文件是否存在
     *
     * @param strFile
     * @return
     */
    public static boolean fileIsExists(String strFile) {
        // Returns false for an empty name and for a missing path. It returns true for a directory
        // as well as a file.
        if (StringUtil.isEmpty(strFile))
            return false;
        File f = new File(strFile);
        if (!f.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Creates <filesDir>/tmp/ as a side effect so the returned path can be written to at once; the
     * file itself is not created.
     */
    public static String getTempFileFullPath(Context cx, String filename) {
        String basedir = cx.getFilesDir().getAbsolutePath();
        FileUtil.makeDir(basedir + "/tmp/");
        return basedir + "/tmp/" + filename;
    }

    public static void chmod(String permission, String filepath) {
        String cmd;
        try { // 获取权限
            cmd = "chmod " + permission + " " + filepath;
            // Starts an external chmod process and returns without waiting for it or checking its
            // exit status; only failure to start the process is caught.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not close either stream, because ownership stays with the caller. The loop ends when
     * read returns -1 at end of stream. Any exception is logged and gives 0, so a caller cannot
     * tell a failure from an empty source.
     */
    public static long streamTrans(InputStream in, OutputStream out) {
        try {
            byte[] b = new byte[1024 * 10];
            long total = 0;
            int len = in.read(b);
            while (len > 0) {
                total += len;
                out.write(b, 0, len);
                len = in.read(b);
            }
            out.flush();
            return total;
        } catch (Exception e) {
            Util.log(e);
            return 0;
        }
    }

    /**
     * 检查目录是否存在如果不在则新建该目录
     *
     * @param sDir
     */
    public static void makeDir(String sDir) {

        File dirs = new File(sDir);
        // mkdirs also creates missing parent directories, and its result is ignored.
        if (!dirs.exists())
            dirs.mkdirs();
    }

    public static void deleteFilename(String sFile) {
        deleteFile(new File(sFile));
    }

    /**
     * Empties a directory by removing it with all its contents and then creating it again empty.
     */
    public static void deleteSubDir(String subDir_path) {
        deleteDir(subDir_path);
        makeDir(subDir_path);
    }

    public static void deleteDir(String dir_path) {
        deleteFile(new File(dir_path));
    }

    /**
     * Works depth first: each child is removed before its parent directory is deleted. A path that
     * does not exist is neither a file nor a directory, so nothing happens.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            boolean result = file.delete();
            TwUtil.log_e("delete = " + result);

        } else if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList == null || fileList.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < fileList.length; i++) {
                deleteFile(fileList[i]);
            }
            file.delete();
        }
    }

    public static boolean renameFile(String oldFilename, String newFilename) {
        File oldf = new File(oldFilename);
        File newf = new File(newFilename);
        if (oldf.exists()) {
            // A plain rename can fail, for example across file systems, so the method falls back
            // to copy and delete.
            if (true == oldf.renameTo(newf))
                return true;
            FileInputStream in = null;
            try {
                in = new FileInputStream(oldFilename);
                FileOutputStream out = new FileOutputStream(newFilename);
                long total = FileUtil.streamTrans(in, out);
                in.close();
                out.flush();
                out.close();
                // If the copied byte count differs from the source length, for example 0 after a
                // failed copy, the old file is kept and false is returned.
                if (total != oldf.length())
                    return false;
                FileUtil.deleteFilename(oldFilename);
                return true;
            } catch (Exception e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                return false;
            }
        }

        return false;
    }

    /**
     * 从文件中读取数据
     *
     * @param strFilePath 文件的全路径
     * @return 读取到的数据数组，若读取失败则为空数组
     */
    public static byte[] readFile(String strFilePath) {

        File f = new File(strFilePath);
        // A missing file reports length 0, so missing and empty files both give an empty array.
        if (f.length() > 0) {

            try {
                // The length is cast to int, so a file of 2 GB or more overflows this value.
                int length = (int) f.length();
                byte[] buff = new byte[length];
                FileInputStream fin = new FileInputStream(strFilePath);

                try {
                    fin.read(buff);
                } finally {
                    fin.close();
                }
                return buff;
            } catch (Exception e) {
                return new byte[0];
            }

        }
        return new byte[0];
    }

    public static String readTextFile(String filename) {
        byte[] data = readFile(filename);

        if (null != data && data.length > 0) {
            // Decodes with the platform default charset.
            return new String(data);
        }
        return "";
    }

    public static boolean writeTextFile(String filename, String text) {
        try {
            // Overwrites any existing file and encodes with the platform default charset.
            FileWriter fw = new FileWriter(filename);
            fw.write(text);
            fw.flush();
            fw.close();
            return true;
        } catch (Exception e) {
            TwUtil.log_e("Error on write File:" + e);
            return false;
        }
    }

    public static boolean copyFile(Context cx, Uri uri, String destFile) {
        InputStream in;
        FileOutputStream out;
        try {
            in = cx.getContentResolver().openInputStream(uri);
            if (in != null) {
                out = new FileOutputStream(destFile);
                FileUtil.streamTrans(in, out);
                in.close();
                out.flush();
                out.close();
                // Returns true once the source stream opened, without comparing byte counts,
                // unlike the File overload below.
                return true;
            }
        } catch (Exception e) {
            TwUtil.log_e(e.getLocalizedMessage());
        }
        return false;
    }

    public static boolean copyFile(String srcFile, String destFile) {
        return copyFile(new File(srcFile), new File(destFile));
    }

    /**
     * 复制文件
     *
     * @param srcFile 源文件
     * @param info    目的文件
     */
    public static boolean copyFile(File srcFile, File info) {
        if (srcFile.exists()) {
            FileInputStream in;
            FileOutputStream out;
            try {
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(info);
                long total = FileUtil.streamTrans(in, out);
                in.close();
                out.flush();
                out.close();
                // Success means the number of bytes copied equals the source length; a missing
                // source gives false.
                return total == srcFile.length();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 读取文件内数据，返回byte[]数组
     *
     * @param strName
     * @return
     */
    public static byte[] loadFileData(String strName) {
        FileInputStream fs = null;
        DataInputStream dis = null;
        try {
            fs = new FileInputStream(strName);
            dis = new DataInputStream(fs);
            // The buffer is sized from available(), which is an estimate of bytes readable without
            // blocking. The method returns null on any failure.
            byte[] buf = new byte[dis.available()];
            dis.read(buf);
            return buf;
        } catch (Exception e) {

        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Only the two mapped MIME types give an extension; anything else, including null, gives "".
     */
    public static String mime2Ext(String mime) {
        if ("image/jpeg".equals(mime)) return "jpg";
        if ("audio/amr".equals(mime)) return "amr";
        return "";
    }
}

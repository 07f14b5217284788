/*
 * File helpers: saveFile writes a Bitmap as JPEG, saveStringFile writes text as UTF-8, and
 * deleteDir removes a directory tree. saveFile and saveStringFile create missing parent folders.
 */
package cc.xiaoxi.sm_mobile.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 把图片以JPEG保存到 dir/name，目录不存在时创建
     */
    public static File saveFile(String dir, String name, Bitmap bitmap) throws IOException {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            // If the folder cannot be created, the FileOutputStream below throws instead.
            dirFile.mkdirs();
        }
        File file = new File(dirFile, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 keeps the most detail at the largest JPEG size, and the data is JPEG
            // whatever extension name has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * 把字符串以UTF-8写入文件，返回该文件（写入失败时文件可能不存在）
     */
    public static File saveStringFile(String content, String path) {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Writer writer = null;
        try {
            // Errors are logged, not thrown, so the File comes back either way; callers that need
            // the text written must check the file themselves.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
        } catch (IOException e) {
            LogUtil.i("saveStringFile:" + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogUtil.i("saveStringFile:" + e);
                }
            }
        }
        return file;
    }

    /**
     * 删除目录及其中所有文件
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a non-empty directory; if any
                    // child cannot be deleted, the final delete fails and returns false.
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }
}

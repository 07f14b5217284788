/*
 * Writes a directory tree into a single zip file. zipFiles opens the output and closes it even
 * when writing throws. zipDir walks the tree recursively and adds each regular file as an entry
 * whose name is its path below src.
 */
package cc.xiaoxi.sm_mobile.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtil {

    /**
     * 把目录 src 里的文件压缩到 zip，条目名为相对 src 的路径（如 marker/0.jpg、target.json）
     */
    public static void zipFiles(File src, File zip) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // The empty prefix keeps src's own name out of every entry name.
            zipDir(out, src, "");
        } finally {
            out.close();
        }
    }

    private static void zipDir(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; the zip is then closed
        // with no entries.
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // Directories get no entry of their own, so an empty directory leaves nothing in
                // the zip.
                zipDir(out, file, name + "/");
            } else {
                out.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }
}

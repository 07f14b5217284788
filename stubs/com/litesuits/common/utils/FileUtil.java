/*
 * Stand-in for the litesuits common library (com.litesuits.common), written from this app's calls
 * (Common/Account deletes books.txt and musics.txt). Only the members the app uses.
 */
package com.litesuits.common.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Deletes a file, or a directory with everything in it.
     *
     * @return false if there was nothing to delete
     * @throws IOException if something could not be deleted
     */
    public static boolean deleteFile(File file) throws IOException {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
        return true;
    }
}

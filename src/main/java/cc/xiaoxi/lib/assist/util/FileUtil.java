/*
 * Reads a whole text file into one string.
 */
package cc.xiaoxi.lib.assist.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {

    public static String readFile(File file){
        String jsonString = null;
        // A missing file, or an error while reading, returns null instead of throwing.
        if(file.exists()){
            BufferedReader br = null;
            try {
                // The reader is closed in finally, also after a read error.
                br = new BufferedReader(new FileReader(file));

                StringBuilder builder = new StringBuilder();
                String line = null;

                // readLine strips line terminators and the lines are joined with nothing between
                // them, so a file holding "a", newline, "b" yields "ab". An empty existing file
                // yields an empty string, not null.
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
                jsonString = builder.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonString;
    }

}

package org.ox.sdk.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {

    // Deletes a file, or a folder with all it holds
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    // The files under dir (in any folder) last written between begin and end (ms)
    public static List<File> listFilesInRange(File dir, long begin, long end) {
        List<File> found = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    found.addAll(listFilesInRange(file, begin, end));
                } else if (file.lastModified() >= begin && file.lastModified() <= end) {
                    found.add(file);
                }
            }
        }
        return found;
    }
}

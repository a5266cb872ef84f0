/*
 * Recursively collects every regular file under a directory and returns their paths together with
 * the sum of their lengths in bytes.
 */
package com.selsavio.util;

import java.io.File;
import java.util.ArrayList;

public class FolderLister {
    public static class FolderListResult {
        public long totalSize = 0;
        public ArrayList<String> files = new ArrayList<String>();
    }

    public static FolderListResult listDir(String path) {
        File pathF = new File(path);
        FolderListResult result = new FolderListResult();

        addToResult(result, pathF);

        return result;
    }

    /**
     * Directories are descended into rather than listed. Each path must be a readable directory,
     * since listFiles otherwise returns null.
     */
    private static void addToResult(FolderListResult result, File path) {
        for (File subpath: path.listFiles()) {
            if (subpath.isDirectory()) {
                addToResult(result, subpath);
            } else {
                result.totalSize += subpath.length();
                result.files.add(subpath.getPath());
            }
        }
    }

    public static void main(String[] args) {
        System.out.println(Debug.dump(listDir("/Users/user/data/output")));
    }
}

/*
 * Moves the regular files of one directory into another, then removes the source directory,
 * logging each step. Both paths are set through chained setters and must be set before run is
 * called.
 */
package com.selsavio.util;

import java.io.File;

import org.apache.log4j.Logger;

public class DirectoryRelocationCommand {

    private static final Logger trace = Logger.getLogger("trace");

    private String sourceDir;

    private String destinationDir;

    public String getSourceDir() {
        return sourceDir;
    }

    public DirectoryRelocationCommand setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public String getDestinationDir() {
        return destinationDir;
    }

    public DirectoryRelocationCommand setDestinationDir(String destinationDir) {
        this.destinationDir = destinationDir;
        return this;
    }

    public void run() {

        File sourceDirFile = new File(sourceDir);
        File destDirFile = new File(destinationDir);

        trace.info("Relocating " + sourceDirFile.getAbsolutePath()
                + " to " + destDirFile.getAbsolutePath());

        // mkdir creates only the last path level, so the destination's parent must already exist;
        // a failed creation throws.
        if (!destDirFile.exists()) {
            trace.info("Creating destination directory " + destDirFile);
            boolean destDirCreated = destDirFile.mkdir();

            if (!destDirCreated) {
                throw new RuntimeException("Unable to create destination directory " + destDirFile.getAbsolutePath());
            }
        }

        // listFiles returns null when the source is not a readable directory, so sourceDir must
        // name an existing one.
        for (File each: sourceDirFile.listFiles()) {

            // Subdirectories are not moved.
            if (each.isFile()) {

                File destFile = new File(destDirFile,each.getName());
                trace.info("Moving " + each.getAbsolutePath() + " to " + destFile.getAbsolutePath());

                SUtility.moveFile(each, destFile);
            }
        }

        trace.info("Removing source directory " + sourceDirFile.getAbsolutePath());
        // File.delete succeeds only on an empty directory, so a source that still holds
        // subdirectories is left in place.
        sourceDirFile.delete();
    }
}

// Stand-in for the APK expansion zip library (on no registry reached here): the main expansion
// file with its patch laid over it, each opened with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Nothing here reads entries, unlike the library's getInputStream and getAssetFileDescriptor.
 */
public class ZipResourceFile {
    /** The opened files, the last added (the patch) first. */
    private final List<ZipFile> zipFiles = new ArrayList<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /** Throws IOException for a file that is no zip. */
    public void addPatchFile(String zipFileName) throws IOException {
        zipFiles.add(0, new ZipFile(zipFileName));
    }
}

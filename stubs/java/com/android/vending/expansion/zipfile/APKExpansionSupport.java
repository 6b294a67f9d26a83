// Stand-in for the APK expansion zip library (on no registry reached here).
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /**
     * Opens the main and patch files that exist for non-zero versions as one ZipResourceFile, or
     * returns null when there is none.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        ZipResourceFile result = null;
        for (boolean main : new boolean[] {true, false}) {
            int version = main ? mainVersion : patchVersion;
            if (version == 0)
                continue;
            File file = new File(Helpers.generateSaveFileName(ctx,
                    Helpers.getExpansionAPKFileName(ctx, main, version)));
            if (!file.exists())
                continue;
            if (result == null)
                result = new ZipResourceFile(file.getPath());
            else
                result.addPatchFile(file.getPath());
        }
        return result;
    }
}

// Stand-in for the APK expansion downloader library (on no registry reached here).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    /** main.<version>.<package>.obb, or patch.… */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The file's path in the app's obb folder on external storage. */
    public static String generateSaveFileName(Context c, String fileName) {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
        return new File(obb, fileName).getPath();
    }
}

// Part of the engine's stand-in: APKExpansionHelper's native calls. The class names default to the
// launcher activity and CommonDownloaderService; the versions ("mainVersion", "patchVersion") and
// the validation ("mainValid", "patchValid") come from the run's settings.
package engine;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.brararia.google.common.APKExpansionHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(APKExpansionHelper.class)
public class ShadowAPKExpansionHelper {
    @Implementation
    protected static String activityClass() {
        Engine.record("activityClass");
        return Engine.setting("activityClass", "com.brararia.sige.CommonActivity");
    }

    @Implementation
    protected static String downloadServiceClass() {
        Engine.record("downloadServiceClass");
        return Engine.setting("downloadServiceClass", "com.brararia.google.common.CommonDownloaderService");
    }

    @Implementation
    protected static int expansionFileVersion(boolean patch) {
        Engine.record("expansionFileVersion", patch);
        return Engine.setting(patch ? "patchVersion" : "mainVersion", 0);
    }

    @Implementation
    protected static boolean validateExpansionFile(String fileName, boolean patch, int validationLevel) {
        Engine.record("validateExpansionFile", fileName, patch, validationLevel);
        return Engine.setting(patch ? "patchValid" : "mainValid", true);
    }

    @Implementation
    protected static void resourceReady(ZipResourceFile expansionFile) {
        Engine.record("resourceReady", expansionFile);
    }

    @Implementation
    protected static void downloadStopped(int result) {
        Engine.record("downloadStopped", result);
    }

    @Implementation
    protected static void downloadProgress(long total, long progress) {
        Engine.record("downloadProgress", total, progress);
    }

    @Implementation
    protected static void downloadStarted() {
        Engine.record("downloadStarted");
    }

    @Implementation
    protected static void showExplanation() {
        Engine.record("showExplanation");
    }
}

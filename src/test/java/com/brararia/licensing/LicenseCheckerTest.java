/*
 * Checks LicenseChecker where the licence is refused. Each checkLicense call reports
 * nativeLicenceDisallow, the checker object behind it is built once and reused, and showing the
 * pay wall without an intent leaves the activity open.
 */
package com.brararia.licensing;

import static org.junit.Assert.*;

import com.brararia.sige.CommonActivity;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    @Test
    public void licenceIsRefusedAndPayWallWithoutIntentStaysOpen() {
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
        LicenseChecker checker = new LicenseChecker(activity);
        Engine.calls.clear();
        checker.checkLicense("PUBLIC-KEY");
        // m_checker is read by reflection to show that the second call reuses the same object.
        Object library = ReflectionHelpers.getField(checker, "m_checker");
        checker.checkLicense("PUBLIC-KEY");
        assertSame(library, ReflectionHelpers.getField(checker, "m_checker"));
        assertEquals("[nativeLicenceDisallow(), nativeLicenceDisallow()]", Engine.log().toString());

        checker.showPayWallAndExit();
        assertFalse(activity.isFinishing());
        checker.destroy();
    }
}

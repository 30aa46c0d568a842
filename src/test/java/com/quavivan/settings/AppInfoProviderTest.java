/*
 * Checks that AppInfoProvider fills AppInfo from an n built on the application and from the
 * version strings passed in, and that toString shows every field. Two builds from one provider
 * must share the installation id but get different execution ids. So the execution id is made on
 * each call, while the installation id persists.
 */
package com.quavivan.settings;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.a.a.a.a.b.n;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppInfoProviderTest {

    @Test
    public void buildAppInfoFillsDeviceAndVersionFieldsWithAFreshExecutionId() {
        Application app = RuntimeEnvironment.getApplication();
        // n.f reads ANDROID_ID from secure settings, so it is set here before anything is built.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        n device = new n(app);
        AppInfoProvider provider = new AppInfoProvider(app, device, "42", "2.1");
        AppInfo first = provider.buildAppInfo();
        AppInfo second = provider.buildAppInfo();

        assertEquals("com.fenritia.mobikimtv", first.appBundleId);
        assertEquals("a1b2c3", first.androidId);
        // k and h join live Build values, so the test compares against n's own output rather than
        // fixed strings.
        assertEquals(device.k(), first.osVersion);
        assertEquals(device.h(), first.deviceModel);
        assertEquals("42", first.appVersionCode);
        assertEquals("2.1", first.appVersionName);
        assertNotNull(first.installationId);
        // n.e keeps the installation id in preferences, so repeated builds see the same one.
        assertEquals(first.installationId, second.installationId);
        assertNotNull(first.executionId);
        assertNotEquals(first.executionId, second.executionId);

        String text = first.toString();
        // Each field is checked as a name=value substring, so the field order in toString is free.
        for (String field : new String[]{"appBundleId=com.fenritia.mobikimtv", "executionId=" + first.executionId,
                "installationId=" + first.installationId, "androidId=a1b2c3", "osVersion=" + first.osVersion,
                "deviceModel=" + first.deviceModel, "appVersionCode=42", "appVersionName=2.1"})
            assertTrue(text, text.contains(field));
    }
}

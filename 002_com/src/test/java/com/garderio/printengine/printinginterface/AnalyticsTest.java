/*
 * Checks that analytics tracking starts enabled, and that turning it off through one instance is
 * stored, so a new instance from AnalyticsFactory for the same context reads it as off.
 */
package com.garderio.printengine.printinginterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garderio.api.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void trackingSwitchIsStoredAndReadBackByANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        Analytics analytics = AnalyticsFactory.getAnalytics(context);
        assertTrue(analytics.isTrackingEnabled());

        analytics.setTrackingEnabled(false);

        assertFalse(AnalyticsFactory.getAnalytics(context).isTrackingEnabled());
    }
}

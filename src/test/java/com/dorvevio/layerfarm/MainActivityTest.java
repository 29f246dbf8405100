/*
 * Checks that bringing MainActivity up through setup loads the bundled launch page and requests
 * layerFarmService. Robolectric only records that request without running the service, so no
 * upload happens here.
 */
package com.dorvevio.layerfarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheLaunchPageAndStartsTheService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("file:///android_asset/www/index.html", LayerFarmStart.loadedPage(activity));
        assertEquals(layerFarmService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }
}

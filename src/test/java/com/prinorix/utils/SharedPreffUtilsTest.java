/*
 * Checks SharedPreffUtils against the app's shared preferences: the refresh check against the
 * configured interval, the first-launch and parental-control flags, the parent's address, the
 * daily TV channel update and the two separate stores of message configurations. Each check sets a
 * value through the utility or straight into the preferences and reads it back through the
 * utility.
 */
package com.prinorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prinorix.app.App;
import com.prinorix.entity.message.Message;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreffUtilsTest {

    @Test
    public void refreshIsNeededOnceTheConfiguredIntervalHasPassed() {
        // Neither a fresh start nor a reset of the last refresh time asks for a refresh.
        assertFalse(SharedPreffUtils.checkIsNeedRefreshData());
        SharedPreffUtils.resetLastRefreshTime();
        assertFalse(SharedPreffUtils.checkIsNeedRefreshData());
        // The configured refresh interval is in seconds; toMillis turns, say, 300 into 300000 ms.
        long interval = TimeUnit.SECONDS.toMillis(App.graph().configurationManager().getConfig().getConfiguration().getRefreshInterval());
        // Writing the time straight into the "TG" file under last_refresh_time, the interval plus
        // one second ago, puts it just past the limit.
        App.getInstance().getSharedPreferences("TG", Context.MODE_PRIVATE).edit()
                .putLong("last_refresh_time", System.currentTimeMillis() - interval - 1000).commit();
        assertTrue(SharedPreffUtils.checkIsNeedRefreshData());
    }

    @Test
    public void flagsAndAddressesAreKept() {
        assertTrue(SharedPreffUtils.isFirstLaunch());
        SharedPreffUtils.firstLaunch();
        assertFalse(SharedPreffUtils.isFirstLaunch());

        assertFalse(SharedPreffUtils.isEnabledParentalControl());
        SharedPreffUtils.setEnabledParentControl(true);
        assertTrue(SharedPreffUtils.isEnabledParentalControl());

        // No address is stored until one is set.
        assertNull(SharedPreffUtils.getParentEmailAddress());
        SharedPreffUtils.setParentEmailAddress("parent@example.com");
        assertEquals("parent@example.com", SharedPreffUtils.getParentEmailAddress());
    }

    @Test
    public void tvChannelsUpdateAfterADay() {
        assertTrue(SharedPreffUtils.needToUpdateTvChannel());
        SharedPreffUtils.saveTvChannelUpdateTime(System.currentTimeMillis());
        assertFalse(SharedPreffUtils.needToUpdateTvChannel());
        // A time one day and one second old is past the one-day limit, while the current time is
        // not.
        SharedPreffUtils.saveTvChannelUpdateTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) - 1000);
        assertTrue(SharedPreffUtils.needToUpdateTvChannel());
    }

    @Test
    public void messageAndContextConfigurationsAreKeptApart() {
        Message.MessageConfiguration shown = new Message.MessageConfiguration();
        shown.setLastShownSession(7);
        SharedPreffUtils.storeMessageConfiguration(Collections.singletonMap("m1", shown));
        SharedPreffUtils.storeContextMessageConfiguration(Collections.singletonMap("launch", new Message.MessageConfiguration()));

        // Each store reads back only its own key, and the session number 7 survives the round
        // trip.
        assertEquals(Collections.singleton("m1"), SharedPreffUtils.loadMessageConfiguration().keySet());
        assertEquals(7, SharedPreffUtils.loadMessageConfiguration().get("m1").getLastShownSession());
        assertEquals(Collections.singleton("launch"), SharedPreffUtils.loadContextMessageConfiguration().keySet());
    }
}

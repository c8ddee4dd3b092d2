/*
 * Checks the AppsFlyer link through the AppsFlyer log tag and GetAdsInfo. It covers the id read at
 * start, conversion data delivered after launch, and the events that GoogleHelpers.SetData sends.
 */
package com.lornerix.signin2;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

public class AppsFlyerTest extends AppTestBase {

    @Test
    public void startHandsAppsFlyerIdToAdsInfo() throws Exception {
        String id = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        assertEquals(id, new JSONObject(activity.GetAdsInfo()).getString("appsflyerid"));
        assertTrue(log("AppsFlyer").contains("start, devKey: null, uid: " + id));
        assertTrue(log("AppsFlyer").contains("sendDeepLinkData, activity: " + MainActivity.class.getName() + ", data: null"));
    }

    @Test
    public void conversionDataReachesAdsInfoAsAttribution() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("media_source", "fb_ads");
        data.put("is_first_launch", true);
        // The payload carries its own appsflyerid. The last assertion checks that it does not
        // replace the id taken at start.
        data.put("appsflyerid", "spoofed");
        AppsFlyerLib.deliverConversionData(data);
        idle();
        JSONObject ads = new JSONObject(activity.GetAdsInfo());
        assertEquals("fb_ads", ads.getString("media_source"));
        assertTrue(ads.getBoolean("is_first_launch"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), ads.getString("appsflyerid"));
    }

    @Test
    public void setDataEventsReachAppsFlyer() {
        GoogleHelpers.Start();
        idle();
        // There are six calls but five expected events: the login call adds no logEvent line.
        for (String[] d : new String[][]{{"register", ""}, {"LevelUp", "12"}, {"tutorialcompletes", ""},
                {"unlock", "boss"}, {"rate", "7.5"}, {"login", "x"}}) {
            GoogleHelpers.Instance.SetData(d[0], d[1]);
        }
        List<String> events = new ArrayList<>();
        for (String l : log("AppsFlyer")) {
            // 10 is the length of "logEvent: ", so only the event name and its values are kept.
            if (l.startsWith("logEvent: ")) events.add(l.substring(10));
        }
        assertEquals(Arrays.asList("af_complete_registration, values: {}",
                "af_level_achieved, values: {af_level=12}",
                "af_tutorial_completion, values: {}",
                "af_achievement_unlocked, values: {af_description=boss}",
                "af_rate, values: {af_rating_value=7.5, af_max_rating_value=10}"), events);
    }
}

/*
 * Tests ReferrerHelpers against a local ReferrerServer whose base URL is passed through the
 * "referrer.server" system property. The server is started before each test and stopped after it.
 * Tests feed an install referrer by broadcast or direct call, then check the report URL in the
 * ReferrerHelpers log, the record the server stored for the user's MAC, and the raw JSON kept on
 * ReferrerHelpers.user. Other tests check Query, how jsonAdsData merges raw data with attribution
 * and ids, how referrer strings are parsed, and the empty-referrer case.
 */
package com.lornerix.signin2;

import android.content.Intent;

import com.lornerix.signin2.util.JsonUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import referrer.ReferrerServer;

import static org.junit.Assert.*;

public class ReferrerTest extends AppTestBase {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // base URL.
        server = ReferrerServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("referrer.server", base);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Repoints the property away from the stopped server's port.
        System.setProperty("referrer.server", "http://127.0.0.1:9");
    }

    /**
     * Reads back the record the server holds for this user's MAC through the query endpoint.
     */
    private String record() throws Exception {
        return JsonUtils.executeHttpGet(base + "/index.php/Overseasdis/query?mac=" + ReferrerHelpers.user.getMac());
    }

    @Test
    public void installReferrerIsReportedAndBecomesRawData() throws Exception {
        ReferrerHelpers.SetGAID("g-1");
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=a&utm_medium=b&x");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
        // The report runs in the background, so the test waits for "installResult: OK" before
        // reading the URL or the server record.
        assertTrue(await(() -> log("ReferrerHelpers").contains("installResult: OK")));
        String url = log("ReferrerHelpers").stream().filter(l -> l.startsWith("install: ")).findFirst().get();
        // The utm_ prefixes are stripped into source=a and medium=b, the bare "x" yields no field,
        // and the full referrer is URL-encoded, with '=' as %3D and '&' as %26.
        assertTrue(url, url.endsWith("&gaid=g-1&appsflyerid=" + ReferrerHelpers.mAppsFlyerId
                + "&source=a&medium=b&referrer=utm_source%3Da%26utm_medium%3Db%26x"));
        JSONObject stored = new JSONObject(record());
        assertEquals("utm_source=a&utm_medium=b&x", stored.getString("referrer"));
        JSONObject raw = new JSONObject(ReferrerHelpers.user.getRaw());
        assertEquals("a", raw.getString("source"));
        assertEquals("g-1", raw.getString("gaid"));
        assertTrue(log("CampaignTracking").toString().contains("utm_source=a&utm_medium=b&x"));
    }

    @Test
    public void queryAsksTheServerOrReportsTheKnownReferrer() throws Exception {
        // Seeds the server with a record for this MAC, so Query has something to fetch.
        JsonUtils.executeHttpGet(base + "/index.php/Overseasdis/sea?mac=" + ReferrerHelpers.user.getMac()
                + "&source=s&medium=m&referrer=utm_source%3Ds");
        new ReferrerHelpers().Query(activity, 1);
        assertTrue(await(() -> ReferrerHelpers.user.getRaw() != null));
        assertEquals("s", new JSONObject(ReferrerHelpers.user.getRaw()).getString("source"));

        // With mReferrer already set, Query fills raw data at once from it (no await before the
        // check) and also reports it, which replaces the server's stored referrer.
        ReferrerHelpers.mReferrer = "utm_source=q";
        new ReferrerHelpers().Query(activity, 1);
        assertEquals("q", new JSONObject(ReferrerHelpers.user.getRaw()).getString("source"));
        assertTrue(await(() -> log("ReferrerHelpers").contains("installResult: OK")));
        assertEquals("utm_source=q", new JSONObject(record()).getString("referrer"));
    }

    @Test
    public void adsInfoMergesRawDataAttributionAndIds() throws Exception {
        // Per field: source comes from the raw data, medium and campaign from the attribution,
        // gaid from SetGAID rather than raw "old", and appsflyerid from mAppsFlyerId rather than
        // the attribution's "x".
        ReferrerHelpers.user.setRaw("{\"source\":\"a\",\"medium\":\"b\",\"gaid\":\"old\"}");
        ReferrerHelpers.SetAttribute("{\"medium\":\"af\",\"campaign\":\"c\",\"appsflyerid\":\"x\"}");
        ReferrerHelpers.SetGAID("g-2");
        JSONObject ads = new JSONObject(activity.GetAdsInfo());
        assertEquals("a", ads.getString("source"));
        assertEquals("af", ads.getString("medium"));
        assertEquals("c", ads.getString("campaign"));
        assertEquals("g-2", ads.getString("gaid"));
        assertEquals(ReferrerHelpers.mAppsFlyerId, ads.getString("appsflyerid"));
    }

    @Test
    public void referrerParsingDropsIncompletePairsAndKeepsTheLaterDuplicate() throws Exception {
        // "=x" has no key, "utm_medium=" has no value and "junk" has no '=', so all three are
        // dropped; utm_source appears twice and the later "b" wins, while the referrer itself is
        // kept verbatim.
        ReferrerHelpers.installReferrer("utm_source=a&=x&utm_medium=&utm_source=b&junk");
        JSONObject raw = new JSONObject(ReferrerHelpers.user.getRaw());
        assertEquals("b", raw.getString("source"));
        assertFalse(raw.has("medium"));
        assertEquals("utm_source=a&=x&utm_medium=&utm_source=b&junk", raw.getString("referrer"));
    }

    @Test
    public void emptyReferrerIsStoredWithoutReport() throws Exception {
        ReferrerHelpers.mReferrer = "utm_source=a";
        ReferrerHelpers.Install("");
        assertEquals("", ReferrerHelpers.mReferrer);
        // Gives any background report time to run before checking that none was made and no raw
        // data was set.
        Thread.sleep(300);
        assertNull(ReferrerHelpers.user.getRaw());
        assertFalse(log("ReferrerHelpers").toString().contains("install: "));
    }

    @Test
    public void adsInfoBranches() throws Exception {
        ReferrerHelpers.user = null;
        ReferrerHelpers.SetGAID("g");
        ReferrerHelpers.SetAppsFlyerId("af");
        // With no user, only gaid and appsflyerid are emitted, in that order.
        assertEquals("{\"gaid\":\"g\",\"appsflyerid\":\"af\"}", ReferrerHelpers.jsonAdsData());
        ReferrerHelpers.SetAttribute("not json");
        // Attribution that is not JSON is returned verbatim, and once the user has raw text that
        // text is returned instead, whether the attribution is "not json" or empty.
        assertEquals("not json", ReferrerHelpers.jsonAdsData());
        ReferrerHelpers.user = new ReferrerOnlineUser("", "", "", "raw text");
        assertEquals("raw text", ReferrerHelpers.jsonAdsData());
        ReferrerHelpers.SetAttribute("");
        assertEquals("raw text", ReferrerHelpers.jsonAdsData());
    }
}

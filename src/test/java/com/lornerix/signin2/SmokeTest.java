package com.lornerix.signin2;

import static org.junit.Assert.*;
import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void starts() throws Exception {
        GoogleHelpers.Start();
        idle();
        assertEquals("[Start Google]", unity("OnGoogleMessage").toString());
        assertTrue(log("WKData").toString(), log("WKData").contains("onPageStart: Home"));
    }
}

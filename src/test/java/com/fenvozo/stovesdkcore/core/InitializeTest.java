/*
 * Checks that api 0 answers with return code 0 and the server's game id "JOY", and that a second
 * api 0 call in the same test is refused with 39007.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class InitializeTest extends SdkTest {

    @Test
    public void initializeAnswersSuccessFromTheServer() throws Exception {
        JSONObject answer = invoke(0, "{}");
        assertEquals(answer.toString(), 0, answer.getInt("return_code"));
        assertEquals("JOY", answer.getString("game_id"));
    }

    @Test
    public void secondInitializeIsRefused() throws Exception {
        invoke(0, "{}");
        assertEquals(39007, invoke(0, "{}").getInt("return_code"));
    }
}

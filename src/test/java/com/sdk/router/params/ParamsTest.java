/*
 * Wraps one map in several parameter views and checks each getter's fallback and type coercion on
 * missing or odd values. Values set through one view are read back through a fresh view over the
 * same map.
 */
package com.sdk.router.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sdk.oaps.RequestParser;
import com.sdk.router.core.result.model.ActionResult;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParamsTest {

    @Test
    public void gettersFallBackToTheirDefaults() {
        Map<String, Object> map = new HashMap<>();
        // Missing keys give "" for strings, -1 for numbers and false for flags.
        assertEquals("", RequestParser.create(map).getHost());
        assertEquals("", ParamsBase.wrap(map).getJumpFrom());
        assertEquals(-1L, IdParams.wrap(map).getId());
        assertEquals(-1, ActionResult.wrap(map).getAc());
        assertEquals(-1, Response.wrap(map).getCode());
        assertFalse(PkgAtdParams.wrap(map).isAtd());
        assertEquals("", SrcTsParams.wrap(map).getTs());

        map.put("id", "abc");
        map.put("ac", 3.9);
        map.put("code", null);
        map.put("atd", "TRUE");
        map.put("ad", "yes");
        // "abc" is not a number, so id stays -1. The value 3.9 truncates to ac 3, and a null code
        // gives -1. "TRUE" counts as true, but "yes" does not.
        assertEquals(-1L, IdParams.wrap(map).getId());
        assertEquals(3, ActionResult.wrap(map).getAc());
        assertEquals(-1, Response.wrap(map).getCode());
        assertTrue(PkgAtdParams.wrap(map).isAtd());
        assertFalse(KwParams.wrap(map).isAd());
        // Setting null stores the text "null".
        assertEquals("null", SrcTsParams.wrap(map).setTs(null).getTs());

        RequestParser.create(map).setScheme("oaps").setHost("mk").setPath("/dtd");
        // toMap leaves out the host key but keeps ordinary entries such as atd.
        assertFalse(RequestParser.create(map).toMap().containsKey("host"));
        assertTrue(RequestParser.create(map).toMap().containsKey("atd"));
    }
}

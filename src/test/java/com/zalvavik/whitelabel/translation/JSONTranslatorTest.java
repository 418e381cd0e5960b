package com.zalvavik.whitelabel.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.component.model.MultiMap;

import org.junit.Test;

public class JSONTranslatorTest {

    private static final String REPLY = "{\"code\":200,\"error\":null,\"secret\":\"x\","
            + "\"data\":[{\"id\":\"7\",\"name\":\"Pat\",\"hidden\":1}],\"team\":{\"id\":31,\"joined\":\"true\"}}";

    @Test
    public void aProjectionKeepsItsKeysAtAnyDepthAndTheCodeAndError() throws Exception {
        MultiMap reply = new JSONTranslator(new String[]{"data", "team", "id", "name", "joined"}).parseJSONString(REPLY);

        assertEquals(200, reply.getInt("code"));
        assertTrue(reply.containsKey("error"));
        assertFalse(reply.containsKey("secret"));
        MultiMap row = reply.getList("data").get(0);
        assertEquals("Pat", row.getString("name"));
        assertFalse(row.containsKey("hidden"));
        assertEquals(31L, reply.getMap("team").getLong("id"));

        assertTrue(new JSONTranslator(new String[0]).parseJSONString(REPLY).containsKey("secret"));
    }

    @Test
    public void valuesConvertAsTheScreensReadThem() throws Exception {
        MultiMap reply = new JSONTranslator(null).parseJSONString(REPLY);
        MultiMap row = reply.getList("data").get(0);

        assertEquals(7, row.getInt("id"));
        assertTrue(row.getBoolean("hidden"));
        assertTrue(reply.getMap("team").getBoolean("joined"));
        assertEquals("31", reply.getMap("team").getString("id"));
        assertNull(reply.getString("error"));
        assertEquals(0, reply.getInt("missing"));
        assertFalse(reply.getBoolean("missing"));
        assertNull(reply.getMap("data"));
    }
}

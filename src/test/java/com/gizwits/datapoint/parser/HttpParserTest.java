/*
 * Runs HttpParser against a MockWebServer that JUnit starts and stops around each test. The tests
 * check the path and header each fetch sends, that both result forms match the served definition,
 * and that refused requests give null.
 */
package com.gizwits.datapoint.parser;

import com.gizwits.datapoint.DatapointTest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

public class HttpParserTest {

    @Rule
    public final MockWebServer platform = new MockWebServer();

    @Test
    public void fetchesDefinitionInEachForm() throws Exception {
        String json = DatapointTest.definition();
        // One queued response for each of the six calls below; the server answers in queue order.
        for (int i = 0; i < 6; i++) {
            platform.enqueue(new MockResponse().setBody(json));
        }
        String url = platform.url("/").toString();
        assertEquals("heater_key", HttpParser.getDataPoint(url, "heater_key", null).getProductKey());
        assertEquals(json, HttpParser.getDataPointString(url, "heater_key", null));
        assertEquals("heater_key", HttpParser.getDataPoint(url, "heater_key", "app-1").getProductKey());
        assertEquals(json, HttpParser.getDataPointString(url, "heater_key", "app-1"));
        assertEquals("heater_key", HttpParser.getInnerDataPoint(url, "heater_key", "auth-1").getProductKey());
        assertEquals(json, HttpParser.getInnerDataPointString(url, "heater_key", "auth-1"));

        String[][] sent = {
                {"/datapoint", "X-Application-Id", null}, {"/app/datapoint", "X-Application-Id", "app-1"},
                {"/inner/datapoint", "Authorization", "auth-1"}};
        // Requests come back in the order sent, two per pair of methods. The plain calls send no
        // X-Application-Id, the app calls send it, and the inner calls send Authorization, all
        // with product_key in the query.
        for (String[] expected : sent) {
            for (int i = 0; i < 2; i++) {
                RecordedRequest request = platform.takeRequest();
                assertEquals(expected[0] + "?product_key=heater_key", request.getPath());
                assertEquals(expected[2], request.getHeader(expected[1]));
            }
        }
    }

    @Test
    public void sendsACallWithoutAUrlToTheDefaultServer() {
        platform.enqueue(new MockResponse().setBody(DatapointTest.definition()));
        platform.enqueue(new MockResponse().setBody(DatapointTest.definition()));
        assertNotNull(HttpParser.getDataPoint(platform.url("/").toString(), "heater_key", null));
        // This call names no URL and never reaches the mock server, so the count stays at the one
        // request above and the second queued response goes unused.
        HttpParser.getDataPoint("heater_key");
        assertEquals(1, platform.getRequestCount());
    }

    @Test
    public void answersNullWhenThePlatformRefuses() {
        // The 404 for the plain fetch and the 401 for the inner fetch both come back as null
        // strings.
        platform.enqueue(new MockResponse().setResponseCode(404));
        platform.enqueue(new MockResponse().setResponseCode(401));
        String url = platform.url("/").toString();
        assertNull(HttpParser.getDataPointString(url, "heater_key", null));
        assertNull(HttpParser.getInnerDataPointString(url, "heater_key", "auth-1"));
    }
}

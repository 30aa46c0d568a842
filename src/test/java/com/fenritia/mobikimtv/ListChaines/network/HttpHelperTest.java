/*
 * Checks HttpHelper.request against a local HttpServer that records every request it receives.
 * Each test calls request with a URL, a method code and optional name/value pairs, then compares
 * the returned body and the recorded request. A code of 1 sends a GET with the pairs in the query
 * string, and 2 sends a POST with them as a form body. The last test checks that a failed call
 * returns null.
 */
package com.fenritia.mobikimtv.ListChaines.network;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private HttpServer server;
    /**
     * One entry per request, in arrival order: method, raw query (null when absent), Content-Type
     * header, and body decoded as UTF-8.
     */
    private final List<String[]> received = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the whole body byte by byte until end of stream, so POST form data is captured
            // in full.
            for (int b; (b = in.read()) != -1; )
                body.write(b);
            received.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body.toString("UTF-8")});
            // The reply counts the requests received so far, so the first request gets "reply 1".
            // A test can tell which response it got back.
            byte[] reply = ("reply " + received.size()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @Test
    public void getAppendsUtf8EncodedQueryPairs() {
        List<NameValuePair> pairs = Arrays.asList(new BasicNameValuePair("q", "a b&c"), new BasicNameValuePair("lang", "عربي"));
        assertEquals("reply 1", new HttpHelper().request(url(), 1, pairs));
        assertEquals("GET", received.get(0)[0]);
        // The space becomes "+", "&" becomes %26 so it cannot split the pair, and the non-ASCII
        // value goes out as percent-encoded UTF-8 bytes.
        assertEquals("q=a+b%26c&lang=%D8%B9%D8%B1%D8%A8%D9%8A", received.get(0)[1]);
    }

    @Test
    public void postSendsAFormEncodedBody() {
        List<NameValuePair> pairs = Arrays.asList(new BasicNameValuePair("message", "salam 3alikom=1"),
                new BasicNameValuePair("text", "مرحبا"));
        assertEquals("reply 1", new HttpHelper().request(url(), 2, pairs));
        String[] request = received.get(0);
        assertEquals("POST", request[0]);
        // A null raw query shows that the POST puts the pairs only in the body.
        assertNull(request[1]);
        assertTrue(request[2].startsWith("application/x-www-form-urlencoded"));
        assertEquals("message=salam+3alikom%3D1&text=%D9%85%D8%B1%D8%AD%D8%A8%D8%A7", request[3]);
    }

    @Test
    public void failedRequestReturnsNullNotThePreviousBody() {
        assertEquals("reply 1", new HttpHelper().request(url(), 1));
        // With the server stopped the second call fails, and it must yield null rather than the
        // "reply 1" from the earlier successful call.
        server.stop(0);
        assertNull(new HttpHelper().request(url(), 1));
    }
}

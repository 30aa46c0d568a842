package com.fenritia.mobikimtv.ListChaines.network;

import android.os.SystemClock;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
    /** How many tries a loader makes at a feed that does not parse before it gives up. */
    private static final int TRIES = 3;

    /**
     * Whether a loader that has made the given number of tries at a feed may make another: always
     * before the first, then after a second's pause until TRIES tries are made.
     */
    public static boolean mayTry(int tries) {
        if (tries >= TRIES)
            return false;
        if (tries > 0)
            SystemClock.sleep(1000);
        return true;
    }

    public String request(String url, int method) {
        return request(url, method, null);
    }

    // method: 1 = GET, 2 = POST. A request that throws returns null.
    public String request(String url, int method, List<NameValuePair> pairs) {
        String response = null;
        // A new client is created for every request and shut down after it. No connection is reused.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = null;
            if (method == 2) {
                HttpPost httpPost = new HttpPost(url);
                // With null pairs, the POST is sent with no body.
                if (pairs != null)
                    httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
                httpResponse = httpClient.execute(httpPost);
            } else if (method == 1) {
                if (pairs != null)
                    url = url + "?" + URLEncodedUtils.format(pairs, "utf-8");
                HttpGet httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
            }
            response = EntityUtils.toString(httpResponse.getEntity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return response;
    }
}

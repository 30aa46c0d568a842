package com.fenritia.mobikimtv.ListChaines.network;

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
    /**
     * Static, so it is shared by every instance and thread. A request that throws returns the
     * previous call's body, or null if none has succeeded.
     */
    static String lastResponse = null;

    public String request(String url, int method) {
        return request(url, method, null);
    }

    // method: 1 = GET, 2 = POST
    public String request(String url, int method, List<NameValuePair> pairs) {
        try {
            // A new client is created for every request. No connection is reused.
            DefaultHttpClient httpClient = new DefaultHttpClient();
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
            lastResponse = EntityUtils.toString(httpResponse.getEntity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lastResponse;
    }
}

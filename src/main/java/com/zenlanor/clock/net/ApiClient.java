/*
 * Posts URL-encoded forms through Apache HttpClient and returns the response body as a string, but
 * only for status 200. The constructor looks for a properties file at
 * StoragePaths.getPropertiesFilePath() and, if it has a non-blank "host" entry, every later
 * request is routed through that host on port 80 as a proxy. proxyHost is static, so it is shared
 * by all instances, and a constructor that finds no file leaves the earlier value in place.
 * postForm builds the form, adds the session cookie from SessionCookies, creates the client on
 * first use and reuses it for later calls on the same instance.
 */
package com.zenlanor.clock.net;

import android.text.TextUtils;

import com.zenlanor.clock.time.PropertiesLoader;
import com.zenlanor.clock.time.StoragePaths;
import com.zenlanor.clock.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具类
 */
public final class ApiClient {
    /**
     * Gates the parameter and response logging in postForm; the proxy host line is logged whether
     * or not this is set.
     */
    static final boolean DEBUG = Logger.DEBUG;
    
    final static String TAG = "MoboHttpClient";
    
    /***** host *****/
    private static String proxyHost = null;
    private static boolean hostLoaded = false;
    
    /**
     * Null until the first postForm call builds it, then reused, so every request from this
     * instance shares one client and its connection manager.
     */
    private DefaultHttpClient httpClient;
    private final int socketTimeout = 60000;//基本网络超时时间 milliSecond
    private final int connectionTimeout = 60000;//请求超时时间
    private final int connManagerTimeout = 30000;//连接超时时间 如果超过该时间未拿到可用连接，会抛出ConnectionPoolTimeoutException
    
    public ApiClient() {
        String propertiespath = StoragePaths.getPropertiesFilePath();
        File hostfile = new File(propertiespath);
        if (hostfile.exists()) {
            // 导入支持host
            Properties properties = new Properties();
            PropertiesLoader.load(properties, hostfile);
            // An empty value stays empty, and a blank one such as "  " trims to "", so in both
            // cases postForm sees an empty string and sends requests without a proxy.
            proxyHost = properties.getProperty("host", null);
            if (!TextUtils.isEmpty(proxyHost)) {
                proxyHost = proxyHost.trim();
            }
        }
    }

    /**
     * 表单url提交.
     * @param url 提交地址
     * @param params 实体
     * @return String post结果
     */
    public String postForm(String url, Map<String, String> params) throws IOException {
        // Stays null when the status is not 200 or the body is absent, so callers must handle a
        // null result as well as an IOException from execute.
        String result = null;
        List<NameValuePair> list = null;
        try {
            // With a null or empty map, list stays null and no entity is attached; the request is
            // sent with headers only.
            if (params != null && !params.isEmpty()) {
                list = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if(DEBUG)Logger.d(TAG, "Request,params,Key:" + entry.getKey()
                            + ",Value:" + entry.getValue());
                    String key = entry.getKey();
                    String value = entry.getValue();

                    // Pairs with an empty key or value are dropped, e.g. {a="1", b=""} sends only
                    // "a=1".
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        list.add(new BasicNameValuePair(key, value));
                    }
                }
            }

            HttpPost httpPost = new HttpPost(url);

            if (list != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            }
            // The header is set even when there is no entity, so every request declares a form
            // body in UTF-8, matching the encoding of the entity.
            httpPost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
            String sid = SessionCookies.getSessionId();
            // The cookie is added only when SessionCookies returns a non-empty id; without it the
            // request goes out with no session.
            if(!TextUtils.isEmpty(sid)){
                 httpPost.addHeader("Cookie", "clock_session_id=" + sid);
            }
            
            // Protocol version, charset, expect-continue and the three timeouts are set only here,
            // at first creation.
            if (httpClient == null) {
                HttpParams clientParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(clientParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(clientParams, HTTP.UTF_8);
                HttpProtocolParams.setUseExpectContinue(clientParams, true);
                ConnManagerParams.setTimeout(clientParams, connManagerTimeout);
                HttpConnectionParams.setConnectionTimeout(clientParams, connectionTimeout);
                HttpConnectionParams.setSoTimeout(clientParams, socketTimeout);
                httpClient = new DefaultHttpClient(clientParams);
            }
            
            // Re-applied on every call so the client always runs with these field values, even if
            // its params were changed between requests.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeout);
            httpClient.getParams().setParameter("http.connection-manager.timeout", connManagerTimeout);
            
            // The proxy is set on the request's own params, not the client's, so it applies only
            // to this request and is decided anew on each call.
            if (!TextUtils.isEmpty(proxyHost)) {
                HttpParams proxyParams = new BasicHttpParams();
                proxyParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, 80));
                httpPost.setParams(proxyParams);
                Logger.d(TAG, "HOST:" + proxyHost);
            }
            
            HttpResponse response = httpClient.execute(httpPost);
            // Only 200 counts as success; any other code, including other 2xx codes, gives a null
            // result.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    result = EntityUtils.toString(entity, "UTF-8");
                }
            } else {
                // Reading the body to the end lets the connection go back to the manager for reuse
                // even though the body is discarded.
                EntityUtils.consume(response.getEntity());
            }
            if(DEBUG)Logger.i(TAG, "url:" + url+",response =" +response.getStatusLine().getStatusCode()+",entity"+ result);
        } finally {
            // Runs whether or not execute threw, emptying the pair list built for this call.
            if (list != null) list.clear();
        }
        return result;
    }
}

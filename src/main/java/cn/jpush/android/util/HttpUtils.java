/*
 * Performs HTTP GET requests over Apache HttpClient and turns each outcome into either a response
 * body or a fixed marker value. requestHttpClientWithPolling returns a body string,
 * requestHttpClientWithUrlUpdate wraps downloadBytes to fetch a byte array, and HttpRequest hands
 * work to a FetchTask on a new thread. Every request attempt builds its own client through
 * newHttpClient and sets the shared static requesting flag first. The STRINGS table is decoded
 * once at class load and supplies header names, the charset, the user agent and the marker results
 * that isFetchFailedString recognises.
 */
package cn.jpush.android.util;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {
    /**
     * Five-character key cycled by position, so character 7 of an entry is XORed with KEY[2].
     */
    private static final char[] KEY = {7, 120, 1, 49, 41};
    /**
     * Entries are referred to only by index: 1 is the charset, 0 the user agent, 7 and 14 a
     * request header name and value, 19 the response header read as the expected body length, and
     * 2 to 5 the marker results.
     */
    private static final String[] STRINGS = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""});
    /**
     * Set to true before every execute in this class; nothing in this class sets it back to false.
     */
    public static boolean requesting = false;

    // XORs every character with the rotating key.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ KEY[pos % KEY.length]);
            }
            // Interning makes equal decoded entries share one instance, though the comparisons in
            // this class use equals anyway.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Retries only while no usable response arrives. Any received status ends the call: 2xx
     * returns the body, 400 returns STRINGS[3], other 4xx codes return STRINGS[4] or null, and 5xx
     * or anything else returns STRINGS[4]. If every attempt fails, STRINGS[2] is returned.
     */
    public static String requestHttpClientWithPolling(String url, int retryTimes, long retryInterval) {
        new StringBuilder(STRINGS[9]).append(url).toString();
        PushLog.trim();
        // Out-of-range intervals fall back to 2000 ms, so 100 becomes 2000 and 5000 stays 5000.
        long interval = retryInterval >= 200L && retryInterval <= 60000L ? retryInterval : 2000L;
        HttpGet httpGet = new HttpGet(url);
        // The header is added once, because the same HttpGet is reused on every attempt.
        httpGet.addHeader(STRINGS[7], STRINGS[14]);
        int attempt = 0;
        while (true) {
            HttpResponse response = null;
            boolean received = false;
            try {
                requesting = true;
                response = newHttpClient().execute(httpGet);
                // A response without a status line counts like an exception and leads to a retry.
                received = response != null && response.getStatusLine() != null;
            } catch (Exception e) {
                PushLog.dump();
            }
            if (received) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode >= 200 && statusCode < 300) {
                    HttpEntity entity = null;
                    String result;
                    try {
                        entity = response.getEntity();
                        result = EntityUtils.toString(entity, STRINGS[1]);
                        // A null body is reported with the same marker as a read failure, so
                        // callers cannot mistake it for content.
                        if (result == null) {
                            PushLog.dump();
                            result = STRINGS[4];
                        }
                    } catch (Exception e) {
                        PushLog.finishLog();
                        result = STRINGS[4];
                    } finally {
                        // Consuming the entity releases the connection; a failure here is logged
                        // and does not change the returned result.
                        if (entity != null) {
                            try {
                                entity.consumeContent();
                            } catch (IOException e) {
                                PushLog.rotate();
                            }
                        }
                    }
                    return result;
                }
                if (statusCode >= 400 && statusCode < 500) {
                    if (HttpStatus.SC_BAD_REQUEST == statusCode) {
                        new StringBuilder(STRINGS[8]).append(url).toString();
                        PushLog.trim();
                        return STRINGS[3];
                    }
                    if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                        new StringBuilder(STRINGS[6]).append(url).toString();
                        PushLog.trim();
                        return STRINGS[4];
                    }
                    if (HttpStatus.SC_NOT_FOUND == statusCode) {
                        new StringBuilder(STRINGS[15]).append(url).toString();
                        PushLog.trim();
                        return STRINGS[4];
                    }
                    if (HttpStatus.SC_NOT_ACCEPTABLE == statusCode) {
                        new StringBuilder(STRINGS[13]).append(url).toString();
                        PushLog.trim();
                        return STRINGS[4];
                    }
                    if (HttpStatus.SC_REQUEST_TIMEOUT == statusCode) {
                        new StringBuilder(STRINGS[12]).append(url).toString();
                        PushLog.trim();
                        return STRINGS[4];
                    }
                    if (HttpStatus.SC_CONFLICT == statusCode) {
                        new StringBuilder(STRINGS[10]).append(url).toString();
                        PushLog.trim();
                        return STRINGS[4];
                    }
                    // Other 4xx codes, for example 403, return null, which isFetchFailedString
                    // still treats as a failure.
                    return null;
                }
                if (statusCode >= 500 && statusCode < 600) {
                    new StringBuilder(STRINGS[16]).append(statusCode).append(STRINGS[17]).append(url).toString();
                    PushLog.trim();
                    return STRINGS[4];
                }
                new StringBuilder(STRINGS[11]).append(statusCode).append(STRINGS[17]).append(url).toString();
                PushLog.trim();
                return STRINGS[4];
            }
            // At least one attempt is always made, so a retryTimes of 0 or 1 means one request. A
            // retryTimes of 3 with a 2000 ms interval gives three requests and two sleeps.
            if (++attempt >= retryTimes) {
                break;
            }
            try {
                // An interrupt is caught and ignored, and the next attempt starts at once.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
            }
        }
        httpGet.abort();
        return STRINGS[2];
    }

    /**
     * Fresh client per call, using HTTP/1.1, TCP no-delay and 30-second connect and read timeouts,
     * so a single hung attempt is cut off after 30 s.
     */
    public static DefaultHttpClient newHttpClient() {
        BasicHttpParams basicHttpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(basicHttpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(basicHttpParams, STRINGS[1]);
        HttpProtocolParams.setUserAgent(basicHttpParams, STRINGS[0]);
        HttpConnectionParams.setTcpNoDelay(basicHttpParams, true);
        HttpConnectionParams.setConnectionTimeout(basicHttpParams, 30000);
        HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
        return new DefaultHttpClient(basicHttpParams);
    }

    /**
     * The lock only serialises the argument check and the thread start, not the fetch itself. An
     * empty url or a null str gets an immediate false result on the caller's thread; otherwise the
     * trimmed url goes to FetchTask.
     */
    public static synchronized void HttpRequest(String url, String str, ResultCallback resultCallback) {
        new StringBuilder(STRINGS[18]).append(url).toString();
        PushLog.reset();
        if (TextUtils.isEmpty(url) || str == null) {
            resultCallback.onResult(false, "");
        } else {
            new Thread(new FetchTask(url.trim(), str, resultCallback)).start();
        }
    }

    /**
     * Null or empty input counts as failed, and so does any of the four marker entries. This
     * covers every non-body result of requestHttpClientWithPolling.
     */
    public static boolean isFetchFailedString(String str) {
        return TextUtils.isEmpty(str) || str.equals(STRINGS[4]) || str.equals(STRINGS[3]) || str.equals(STRINGS[2]) || str.equals(STRINGS[5]);
    }

    /**
     * Calls downloadBytes up to maxRetries times and stops at the first non-null array. With
     * maxRetries 2 and retryTimes 3, that allows up to six requests; with maxRetries 0 or less, no
     * request is made and null is returned.
     */
    public static byte[] requestHttpClientWithUrlUpdate(String url, int retryTimes, long retryInterval, int maxRetries) {
        byte[] bArr = null;
        for (int i3 = 0; i3 < maxRetries; i3++) {
            bArr = downloadBytes(url, retryTimes, retryInterval);
            if (bArr != null) {
                break;
            }
        }
        return bArr;
    }

    private static byte[] downloadBytes(String url, int retryTimes, long retryInterval) {
        // Allowed attempts are 1 to 10; any other value means a single attempt, so 15 becomes 1.
        int maxAttempts = retryTimes > 0 && retryTimes <= 10 ? retryTimes : 1;
        long interval = retryInterval >= 200L && retryInterval <= 60000L ? retryInterval : 2000L;
        new StringBuilder(STRINGS[21]).append(url).toString();
        PushLog.trim();
        byte[] bArr = null;
        HttpGet httpGet;
        try {
            // A URL the HttpGet constructor rejects returns null without a request.
            httpGet = new HttpGet(url);
        } catch (Exception e) {
            return bArr;
        }
        httpGet.addHeader(STRINGS[7], STRINGS[14]);
        int attempt = 0;
        while (true) {
            HttpResponse execute = null;
            try {
                requesting = true;
                execute = newHttpClient().execute(httpGet);
            } catch (Exception e) {
                PushLog.dump();
            }
            if (execute != null) {
                int statusCode = execute.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK == statusCode) {
                    HttpEntity entity = null;
                    try {
                        entity = execute.getEntity();
                        if (entity == null) {
                            PushLog.trim();
                            bArr = null;
                        } else {
                            // A missing length header leaves expectedLength at 0, which rejects
                            // the body. A value that is not a number throws, and the catch turns
                            // that into null.
                            Header firstHeader = execute.getFirstHeader(STRINGS[19]);
                            String value = firstHeader != null ? firstHeader.getValue() : null;
                            int expectedLength = value != null ? Integer.parseInt(value) : 0;
                            bArr = EntityUtils.toByteArray(execute.getEntity());
                            if (expectedLength == 0) {
                                PushLog.trim();
                                bArr = null;
                            } else if (bArr.length < expectedLength) {
                                PushLog.trim();
                                bArr = null;
                            }
                        }
                    } catch (Exception e) {
                        PushLog.dump();
                        bArr = null;
                    } finally {
                        if (entity != null) {
                            try {
                                entity.consumeContent();
                            } catch (IOException e) {
                                PushLog.dump();
                            }
                        }
                    }
                    // A 200 always ends the loop, even when the body was rejected, so a bad
                    // download is not retried here.
                    break;
                }
                if (HttpStatus.SC_BAD_REQUEST == statusCode) {
                    new StringBuilder(STRINGS[20]).append(url).toString();
                    PushLog.trim();
                    bArr = null;
                    break;
                }
                if (HttpStatus.SC_NOT_FOUND == statusCode) {
                    new StringBuilder(STRINGS[15]).append(url).toString();
                    PushLog.trim();
                    bArr = null;
                    break;
                }
                // Every remaining status, including other 2xx codes, yields null without a retry.
                new StringBuilder(STRINGS[11]).append(statusCode).append(STRINGS[17]).append(url).toString();
                PushLog.trim();
                bArr = null;
                break;
            }
            if (++attempt >= maxAttempts) {
                httpGet.abort();
                bArr = null;
                break;
            }
            try {
                // Backoff grows linearly: with 2000 ms, the sleeps are 2000, then 4000, then 6000.
                Thread.sleep(attempt * interval);
            } catch (InterruptedException e) {
            }
        }
        return bArr;
    }
}

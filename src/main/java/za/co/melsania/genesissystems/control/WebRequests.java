/*
 * Sends requests to a backend over OkHttp and hands each reply back as a JSON object or, when the
 * reply is empty, not JSON or the call fails, as a locally built object with CODE and MESSAGE
 * fields. A request method builds the URL from a query-parameter multimap, may answer from a
 * ten-second response cache, and adds headers taken from GENESIS or a given AppProfile. It then
 * passes the request to executeWithRetry, which runs the blocking call on a shared thread pool and
 * retries server errors and unknown hosts. Calls in flight are tracked in net_requests by their
 * url argument so they can be cancelled; the cache maps and the tracking map are per instance and
 * shared by all threads using it.
 */
package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ListMultimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.PostFileObject;

/**
 * Each instance owns its own response cache, call-tracking map, tip text and two OkHttp clients,
 * while the pool that runs the blocking calls is static and shared by every instance. The public
 * request methods differ in HTTP verb, body encoding, header source, client and whether they read
 * or write the cache. Every one of them reaches the network through executeWithRetry. Most return
 * the parsed reply or an envelope; some return null or let an exception escape, as noted on each
 * method.
 */
public class WebRequests {

    /**
     * GET on quick_client whose result is the server's JSON, a cached copy under ten seconds old,
     * or an envelope: CODE 13.4 for an empty body, 13.3 for a body that is not JSON. Network
     * failures are not caught here and reach the caller as IOException or RuntimeException, and on
     * that path the net_requests entry for url stays until CleanNetRequests or CancelNetRequests
     * clears it.
     */
    public JSONObject HttpRequest(@NonNull String url, ListMultimap<String, String> parameters) throws IOException
    {

        // HttpUrl.parse gives null for a malformed or non-http(s) address, so requireNonNull turns
        // that into a NullPointerException before anything is sent. A query already present in url
        // is kept, and the new pairs are appended after it.
        HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
        for (String key : parameters.keySet()) {
            for (String val : parameters.get(key)) {
                if (val == null) continue;
                urlBuilder.addQueryParameter(key, val);
            }
        }

        // ErrorMessage is one buffer per instance, emptied at the start of each request, so
        // concurrent calls on the same instance share it.
        ErrorMessage.setLength(0);

        String fullUrl = urlBuilder.build().toString();
        // isCacheHit also purges the entry once it is ten seconds old. A body that has vanished
        // from the map in the meantime, or that no longer parses, falls through to a real request
        // instead of failing the call.
        if (isCacheHit(fullUrl)) {
            String cached = url_response_cache.get(fullUrl);
            if (cached != null) {
                try {
                    Log.d("CACHE", fullUrl + " [" + cacheAge(fullUrl) + "]");
                    return new JSONObject(cached);
                } catch (Throwable th_) {
                    th_.fillInStackTrace();
                }
            }
        }

        // User-Agent and app-id both carry GENESIS.CURRENT_APPID. The profile headers are added
        // only when GENESIS.CurrentProfile is set, and shopcode only when S2SCODE is not empty.
        Request.Builder builder = new Request.Builder().url(fullUrl);
        builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
        builder.addHeader("app-id", GENESIS.CURRENT_APPID);
        try
        {
            // If reading the profile throws, for example a NullPointerException from a null
            // S2SCODE, the exception is swallowed and the request goes out with whatever headers
            // were added before it.
            if(GENESIS.CurrentProfile != null)
            {
                if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
            }
        }catch(Exception e){e.fillInStackTrace();}
        Request request = builder.build();
        // try-with-resources closes the Response after the body is read. The net_requests key is
        // the url argument without its query, so CancelNetRequest(url) reaches this call while it
        // runs.
        try (Response response = executeWithRetry(quick_client, request, url)) {
            JSONObject payload;
            // string() reads the whole reply into memory and can be consumed once per response.
            // The status code is not checked, so an error reply whose body parses as JSON is
            // returned and cached like a success.
            String text = Objects.requireNonNull(response.body()).string();
            try {
                // An empty body after the last retry, for example from a 502, gives
                // {"CODE":"13.4","MESSAGE":"HTTP STATUS CODE: 502<br>" followed by
                // escapedFailTips}, so the caller can still show the status.
                if(text.isEmpty())
                {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                else
                {
                    // Only text that parses as a JSON object is cached under the full URL. Any
                    // other text is passed through Utils.escape and wrapped as CODE 13.3 so the
                    // raw reply still reaches the caller. If building either envelope throws,
                    // payload becomes null.
                    try
                    {payload = new JSONObject(text); putResponseCache(fullUrl, text);}catch (Throwable iEx)
                    {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}");}
                }

            } catch (Throwable ex) {payload = null;}

            // The tracking entry is dropped once the reply has been read. If the removal throws,
            // CleanNetRequests prunes cancelled and started calls instead.
            try {net_requests.remove(url);} catch (Exception e) {e.fillInStackTrace();CleanNetRequests();}

            return payload;
        }
    }

    /**
     * POST whose body is content with the caller's contentType, sent on quick_client with the same
     * headers as the GET overload. The cache key joins the full URL and the body with a newline,
     * so different bodies to one endpoint are cached apart. Network failures reach the caller as
     * exceptions.
     */
    public JSONObject HttpRequestPost(@NonNull String url, ListMultimap<String, String> params, String contentType, String content) throws IOException
    {
        // If contentType does not parse, MediaType.parse returns null and OkHttp sends the string
        // as UTF-8 with no media type of its own on the body.
        RequestBody body = RequestBody.create(content, MediaType.parse(contentType));
        ErrorMessage.setLength(0);

        HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
        for (String key : params.keySet()) {
            for (String val : params.get(key)) {
                if (val == null) continue;
                urlBuilder.addQueryParameter(key, val);
            }
        }
        String fullUrl = urlBuilder.build().toString();
        String cacheKey = fullUrl + "\n" + content;
        if (isCacheHit(cacheKey)) {
            String cached = url_response_cache.get(cacheKey);
            if (cached != null) {
                try {
                    Log.d("CACHE", fullUrl + " [" + cacheAge(cacheKey) + "]");
                    return new JSONObject(cached);
                } catch (Throwable th_) { th_.fillInStackTrace(); }
            }
        }
        Request.Builder builder = new Request.Builder().url(fullUrl);
        builder.addHeader("content-type", "application/json");
        builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
        builder.addHeader("app-id", GENESIS.CURRENT_APPID);
        try
        {
            if (GENESIS.CurrentProfile != null)
            {
                if (!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
            }
        }catch(Exception e){e.fillInStackTrace();}
        Request request = builder.method("POST", body).build();
        // No gateway-timeout shortcut here: a 504 that is still failing after the retries is
        // parsed like any other reply, giving 13.4 if its body is empty.
        try (Response response = executeWithRetry(quick_client, request, url)) {
            JSONObject payload;
            String text = Objects.requireNonNull(response.body()).string();
            try {
                if(text.isEmpty())
                {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                else
                {
                    try
                    {payload = new JSONObject(text); putResponseCache(cacheKey,text);}catch (Throwable iEx)
                    {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}");}
                }
            } catch (Throwable ex) {payload = null;}

            try {net_requests.remove(url);} catch (Exception e) {e.fillInStackTrace();CleanNetRequests();}

            return payload;
        }
    }

    /**
     * POST of a JSON string on quick_client with cache read and write. Every Throwable is caught
     * and turned into an envelope or null, so nothing is declared as thrown. It is the only
     * overload that sends co and branch, and it sends no User-Agent; app-id prefers the profile's
     * AppID.
     */
    public JSONObject HttpRequestJSON(@NonNull String url, ListMultimap<String, String> parameters,String json)
    {

        JSONObject payload;
        try
        {
            ErrorMessage.setLength(0);

            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    urlBuilder.addQueryParameter(key, val);
                }
            }

            String fullUrl = urlBuilder.build().toString();
            String cacheKey = fullUrl + "\n" + json;
            if (isCacheHit(cacheKey)) {
                String cached = url_response_cache.get(cacheKey);
                if (cached != null) {
                    try {
                        Log.d("CACHE", fullUrl + " [" + cacheAge(cacheKey) + "]");
                        return new JSONObject(cached);
                    } catch (Throwable th_) { th_.fillInStackTrace(); }
                }
            }

            Request.Builder builder = new Request.Builder().url(fullUrl);
            // This body's media type names UTF-8 explicitly, unlike the JSON_MEDIA_TYPE used by
            // the other JSON overloads.
            RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
            builder.method("POST", body);
            builder.addHeader("Content-Type", "application/json");
            // If reading the profile throws partway, the headers already added stay and the catch
            // adds app-id from GENESIS.CURRENT_APPID. app-id is the last header inside the try, so
            // it is not added twice.
            try
            {
                if(GENESIS.CurrentProfile != null)
                {
                    builder.addHeader("co",GENESIS.CurrentProfile.CO);
                    builder.addHeader("branch",GENESIS.CurrentProfile.BRANCH);
                    if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                    builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                    builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
                    if(GENESIS.CurrentProfile.AppID.isEmpty())
                        builder.addHeader("app-id",GENESIS.CURRENT_APPID);
                    else
                        builder.addHeader("app-id",GENESIS.CurrentProfile.AppID);
                }
                else
                {
                    builder.addHeader("app-id",GENESIS.CURRENT_APPID);
                }
            }catch(Exception e){e.fillInStackTrace();builder.addHeader("app-id",GENESIS.CURRENT_APPID);}
            Request request = builder.post(body).build();

            try (Response response = executeWithRetry(quick_client, request, url)) {
                // executeWithRetry retries a 504 up to five attempts, so reaching this test means
                // the last attempt also timed out. The reply comes from ObjectJsonUtils with code
                // 13, and this early return skips the net_requests removal at the end of the
                // method.
                if(response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return ObjectJsonUtils.JsonResponseObject("13","Gateway Time-out");

                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                    else
                    {
                        // A parseable body is cached under cacheKey, so the same JSON posted to
                        // the same full URL within ten seconds is answered from memory.
                        try
                        {payload = new JSONObject(text); putResponseCache(cacheKey,text);}catch (Throwable iEx)
                        {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}");}
                    }
                }
                catch (Throwable iex2)
                {
                    iex2.fillInStackTrace();
                    payload = null;
                }
            }
        }
        catch(SocketTimeoutException st)
        {
            // A connect or read timeout lands here after executeWithRetry has unwrapped it from
            // the pool's ExecutionException. The message is built with CODE TIME and the raw
            // FailedResultTips appended; if that text fails to parse as JSON, payload is null.
            try {
                st.fillInStackTrace();
                payload = new JSONObject("{\"CODE\": \"TIME\",\"MESSAGE\": \"NET ERROR: <br>"+(st.getMessage()!=null? st.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}");
            } catch (Exception e) {
                e.fillInStackTrace();
                payload = null;
            }

        }
        catch (Throwable e)
        {
            try
            {
                // Any other failure lands here, including the NullPointerException from an
                // unparseable url and IOExceptions from the network. The code logs the url and
                // then tries to build a 13.3 NET ERROR envelope.
                Log.e("HTTP_ERROR", "URL: " + url);
                Log.e("GENESIS-SYSTEMS",e.getMessage());
                payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"NET ERROR: <br>"+(e.getMessage()!=null? e.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}");
            }catch (JSONException ex){ex.fillInStackTrace(); payload = null;}
        }

        // Reached after the success path and both catch blocks; the cache-hit and 504 early
        // returns do not come here.
        try {
            net_requests.remove(url);
        } catch (Exception e) {
            e.fillInStackTrace();
            CleanNetRequests();
        }

        return payload;
    }

    /**
     * Same flow as the three-argument HttpRequestJSON, but the headers come from the given
     * appProfile instead of GENESIS.CurrentProfile. It sends User-Agent and no co, branch or
     * explicit Content-Type header, and the body uses JSON_MEDIA_TYPE.
     */
    public JSONObject HttpRequestJSON(AppProfile appProfile, @NonNull String url, ListMultimap<String, String> parameters,String json)
    {

        JSONObject payload;
        try
        {
            ErrorMessage.setLength(0);

            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    urlBuilder.addQueryParameter(key, val);
                }
            }

            String fullUrl = urlBuilder.build().toString();
            String cacheKey = fullUrl + "\n" + json;
            if (isCacheHit(cacheKey)) {
                String cached = url_response_cache.get(cacheKey);
                if (cached != null) {
                    try {
                        Log.d("CACHE", fullUrl + " [" + cacheAge(cacheKey) + "]");
                        return new JSONObject(cached);
                    } catch (Throwable th_) { th_.fillInStackTrace(); }
                }
            }

            Request.Builder builder = new Request.Builder().url(fullUrl);
            builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            try
            {
                // With a null appProfile, only User-Agent and app-id (GENESIS.CURRENT_APPID) are
                // sent. Otherwise app-id is the profile's AppID, falling back to CURRENT_APPID
                // when AppID is empty.
                if(appProfile != null)
                {
                    if(!appProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",appProfile.S2SCODE);
                    builder.addHeader("client-group",appProfile.PROFILE_GROUP);
                    builder.addHeader("client",appProfile.ServerCode);
                    if(appProfile.AppID.isEmpty())
                        builder.addHeader("app-id",GENESIS.CURRENT_APPID);
                    else
                        builder.addHeader("app-id",appProfile.AppID);
                }
                else
                {
                    builder.addHeader("app-id",GENESIS.CURRENT_APPID);
                }
            }catch(Exception e){e.fillInStackTrace();builder.addHeader("app-id",GENESIS.CURRENT_APPID);}
            Request request = builder.post(RequestBody.create(json, JSON_MEDIA_TYPE)).build();

            try (Response response = executeWithRetry(quick_client, request, url)) {
                if(response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return ObjectJsonUtils.JsonResponseObject("13","Gateway Time-out");

                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                    else
                    {
                        try
                        {payload = new JSONObject(text); putResponseCache(cacheKey,text);}catch (Throwable iEx)
                        {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}");}
                    }
                }
                catch (Throwable iex2)
                {
                    iex2.fillInStackTrace();
                    payload = null;
                }
            }
        }catch(SocketTimeoutException st){try{st.fillInStackTrace();payload = new JSONObject("{\"CODE\": \"TIME\",\"MESSAGE\": \"NET ERROR: <br>"+(st.getMessage()!=null? st.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}");}catch (Exception e){e.fillInStackTrace();payload = null;}}catch (Throwable e){try{e.fillInStackTrace();payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"NET ERROR: <br>"+(e.getMessage()!=null? e.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}");}catch (Exception ex){ex.fillInStackTrace();payload = null;}}

        try {
            net_requests.remove(url);
        } catch (Exception e) {
            e.fillInStackTrace();
            CleanNetRequests();
        }

        return payload;
    }

    /**
     * Gson counterpart of the JSON POST on quick_client: it returns a JsonObject and logs failures
     * under the HTTP tag. The cache, header and envelope rules are those of the
     * GENESIS.CurrentProfile overloads.
     */
    public JsonObject HttpRequestJsonObject(@NonNull String url, ListMultimap<String, String> parameters,String json)
    {

        JsonObject payload;
        try
        {
            ErrorMessage.setLength(0);

            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    urlBuilder.addQueryParameter(key, val);
                }
            }

            String fullUrl = urlBuilder.build().toString();
            String cacheKey = fullUrl + "\n" + json;
            if (isCacheHit(cacheKey)) {
                String cached = url_response_cache.get(cacheKey);
                if (cached != null) {
                    try {
                        Log.d("CACHE", fullUrl + " [" + cacheAge(cacheKey) + "]");
                        // getAsJsonObject throws if the cached text is an array or a primitive;
                        // that is caught, and the method goes to the network instead.
                        return JsonParser.parseString(cached).getAsJsonObject();
                    } catch (Throwable th_) { th_.fillInStackTrace(); }
                }
            }

            Request.Builder builder = new Request.Builder().url(fullUrl);
            builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            builder.addHeader("app-id", GENESIS.CURRENT_APPID);
            try
            {
                if(GENESIS.CurrentProfile != null)
                {
                    if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                    builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                    builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
                }
            }catch(Exception e){Log.e("HTTP",e.getMessage());e.fillInStackTrace();}
            try (Response response = executeWithRetry(quick_client, builder.post(RequestBody.create(json, JSON_MEDIA_TYPE)).build(), url))
            {
                // JsonResponseJson is the Gson-typed twin of the JsonResponseObject used by the
                // org.json methods, so the 504 result matches this method's return type.
                if(response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return ObjectJsonUtils.JsonResponseJson("13","Gateway Time-out");
                String text = Objects.requireNonNull(response.body()).string();
                if(text.isEmpty())
                {
                    try
                    {payload = JsonParser.parseString("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}").getAsJsonObject();}catch (Throwable exi_) {Log.e("HTTP", exi_.getMessage());exi_.fillInStackTrace();payload = null;}
                }
                else
                {
                    // A body that parses but is not an object, such as [1,2], makes
                    // getAsJsonObject throw before putResponseCache runs. It is therefore wrapped
                    // as 13.3 and never cached.
                    try
                    {payload = JsonParser.parseString(text).getAsJsonObject(); putResponseCache(cacheKey,text);}catch (Throwable exi1_)
                    {Log.e("HTTP", exi1_.getMessage());try{payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}").getAsJsonObject();}catch (Throwable exi2_) {Log.e("HTTP", exi2_.getMessage());exi2_.fillInStackTrace();payload = null;}}
                }
            }
        }
        catch(SocketTimeoutException st)
        {try{Log.e("HTTP",st.getMessage());st.fillInStackTrace();payload = JsonParser.parseString("{\"CODE\": \"TIME\",\"MESSAGE\": \"NET ERROR: <br>"+(st.getMessage()!=null? st.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();}catch (Exception e){e.fillInStackTrace();payload = null;}}
        catch (Throwable e)
        {try{Log.e("HTTP",e.getMessage());e.fillInStackTrace();payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"NET ERROR: <br>"+(e.getMessage()!=null? e.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();}catch (Exception ie){ie.fillInStackTrace();payload = null;}}

        try {
            net_requests.remove(url);
        } catch (Exception e) {
            Log.e("NET",e.getMessage());
            e.fillInStackTrace();
            CleanNetRequests();
        }

        return payload;
    }

    /**
     * Gson JSON POST on quick_client with explicit profile headers. Unlike the org.json appProfile
     * overload, app-id is always GENESIS.CURRENT_APPID here, and the profile's AppID is not read.
     */
    public JsonObject HttpRequestJsonObject(AppProfile appProfile, @NonNull String url, ListMultimap<String, String> parameters, String json)
    {

        JsonObject payload;
        try
        {
            ErrorMessage.setLength(0);

            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    urlBuilder.addQueryParameter(key, val);
                }
            }

            String fullUrl = urlBuilder.build().toString();
            String cacheKey = fullUrl + "\n" + json;
            if (isCacheHit(cacheKey)) {
                String cached = url_response_cache.get(cacheKey);
                if (cached != null) {
                    try {
                        Log.d("CACHE", fullUrl + " [" + cacheAge(cacheKey) + "]");
                        return JsonParser.parseString(cached).getAsJsonObject();
                    } catch (Throwable th_) { th_.fillInStackTrace(); }
                }
            }

            Request.Builder builder = new Request.Builder().url(fullUrl);
            builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            builder.addHeader("app-id",GENESIS.CURRENT_APPID);
            // A null appProfile skips the profile headers entirely, and a failure while reading
            // one is swallowed with the earlier headers kept.
            if(appProfile != null)
            {
                try
                {
                    if(!appProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",appProfile.S2SCODE);
                    builder.addHeader("client-group",appProfile.PROFILE_GROUP);
                    builder.addHeader("client",appProfile.ServerCode);
                }catch(Exception e){e.fillInStackTrace();}
            }
            Request request = builder.post(RequestBody.create(json, JSON_MEDIA_TYPE)).build();

            try (Response response = executeWithRetry(quick_client, request, url)) {
                if(response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return ObjectJsonUtils.JsonResponseJson("13","Gateway Time-out");

                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = JsonParser.parseString("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}").getAsJsonObject();}
                    else
                    {
                        try
                        {payload = JsonParser.parseString(text).getAsJsonObject(); putResponseCache(cacheKey,text);}catch (Throwable exi1_)
                        {try{payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}").getAsJsonObject();}catch (Throwable exi2_) {exi2_.fillInStackTrace();payload = null;}}
                    }
                }
                catch (Throwable iex2)
                {
                    iex2.fillInStackTrace();
                    payload = null;
                }
            }
        }catch(SocketTimeoutException st){try{st.fillInStackTrace();payload = JsonParser.parseString("{\"CODE\": \"TIME\",\"MESSAGE\": \"NET ERROR: <br>"+(st.getMessage()!=null? st.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();}catch (Exception e){e.fillInStackTrace();payload = null;}}catch (Throwable e){try{e.fillInStackTrace();payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"NET ERROR: <br>"+(e.getMessage()!=null? e.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();}catch (Exception ie) {ie.fillInStackTrace();payload = null;}}

        try {
            net_requests.remove(url);
        } catch (Exception e) {
            e.fillInStackTrace();
            CleanNetRequests();
        }

        return payload;
    }
    /**
     * Same steps, headers and cache use as the GENESIS.CurrentProfile HttpRequestJsonObject, but
     * sent on long_client and without the logging.
     */
    public JsonObject HttpRequestJsonObject_long(@NonNull String url, ListMultimap<String, String> parameters,String json)
    {

        JsonObject payload;
        try
        {
            ErrorMessage.setLength(0);

            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    urlBuilder.addQueryParameter(key, val);
                }
            }

            String fullUrl = urlBuilder.build().toString();
            String cacheKey = fullUrl + "\n" + json;
            if (isCacheHit(cacheKey)) {
                String cached = url_response_cache.get(cacheKey);
                if (cached != null) {
                    try {
                        Log.d("CACHE", fullUrl + " [" + cacheAge(cacheKey) + "]");
                        return JsonParser.parseString(cached).getAsJsonObject();
                    } catch (Throwable th_) { th_.fillInStackTrace(); }
                }
            }

            Request.Builder builder = new Request.Builder().url(fullUrl);
            builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            builder.addHeader("app-id", GENESIS.CURRENT_APPID);
            try
            {
                if(GENESIS.CurrentProfile != null)
                {
                    if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                    builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                    builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
                }
            }catch(Exception e){e.fillInStackTrace();}
            Request request = builder.post(RequestBody.create(json, JSON_MEDIA_TYPE)).build();

            // long_client is built in the constructor from a different timeout argument than
            // quick_client, so this path is the one meant for replies that take longer.
            try (Response response = executeWithRetry(long_client, request, url)) {
                if(response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return ObjectJsonUtils.JsonResponseJson("13","Gateway Time-out");

                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = JsonParser.parseString("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}").getAsJsonObject();}
                    else
                    {
                        try
                        {payload = JsonParser.parseString(text).getAsJsonObject(); putResponseCache(cacheKey,text);}catch (Throwable exi1_)
                        {try{payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}").getAsJsonObject();}catch (Throwable exi2_) {exi2_.fillInStackTrace();payload = null;}}
                    }
                }
                catch (Throwable iex2)
                {
                    iex2.fillInStackTrace();
                    payload = null;
                }
            }
        }catch(SocketTimeoutException st){try{st.fillInStackTrace();payload = JsonParser.parseString("{\"CODE\": \"TIME\",\"MESSAGE\": \"NET ERROR: <br>"+(st.getMessage()!=null? st.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();}catch (Exception e){e.fillInStackTrace();payload = null;}}catch (Throwable e){try{e.fillInStackTrace();payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"NET ERROR: <br>"+(e.getMessage()!=null? e.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();}catch (Exception ie) {ie.fillInStackTrace();payload = null;}}

        try {
            net_requests.remove(url);
        } catch (Exception e) {
            e.fillInStackTrace();
            CleanNetRequests();
        }

        return payload;
    }
    /**
     * Gson JSON POST on long_client for callers that bring their own identity. User-Agent and
     * app-id carry app_key and client carries client, nothing is read from GENESIS for headers,
     * and the cache is neither read nor written.
     */
    public JsonObject HttpRequestJsonObject_External(String client,String app_key,@NonNull String url, ListMultimap<String, String> parameters,String json)
    {
        JsonObject payload;
        try
        {
            ErrorMessage.setLength(0);
            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    urlBuilder.addQueryParameter(key, val);
                }
            }

            // The full URL is built only to send the request, because this variant has no cache
            // key to form.
            Request.Builder builder = new Request.Builder().url(urlBuilder.build().toString());
            builder.addHeader("User-Agent", app_key);
            builder.addHeader("app-id", app_key);
            builder.addHeader("client", client);
            Request request = builder.post(RequestBody.create(json, JSON_MEDIA_TYPE)).build();
            try (Response response = executeWithRetry(long_client, request, url)) {
                if(response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return ObjectJsonUtils.JsonResponseJson("13","Gateway Time-out");

                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = JsonParser.parseString("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}").getAsJsonObject();}
                    else
                    {
                        try
                        {payload = JsonParser.parseString(text).getAsJsonObject(); }
                        catch (Throwable exi1_)
                        {try{payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}").getAsJsonObject();}catch (Throwable exi2_) {exi2_.fillInStackTrace();payload = null;}}
                    }
                }
                catch (Throwable iex2){iex2.fillInStackTrace();payload = null;}
            }
        }
        catch(SocketTimeoutException st)
        {
            try
            {
                st.fillInStackTrace();
                payload = JsonParser.parseString("{\"CODE\": \"TIME\",\"MESSAGE\": \"NET ERROR: <br>"+(st.getMessage()!=null? st.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();

            }
            catch (Exception e){e.fillInStackTrace();payload = null;}

        }
        catch (Throwable e)
        {
            try
            {
                e.fillInStackTrace();
                payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"NET ERROR: <br>"+(e.getMessage()!=null? e.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();
            }
            catch (Exception ie)
            {
                ie.fillInStackTrace();
                payload = null;
            }
        }

        try {net_requests.remove(url);} catch (Exception e) {e.fillInStackTrace();CleanNetRequests();}

        return payload;
    }
    /**
     * Follows the same steps as HttpRequestJsonObject_long: long_client, GENESIS.CurrentProfile
     * headers, and cache read and write keyed on URL plus body.
     */
    public JsonObject HttpRequestJsonObject_Notime(@NonNull String url, ListMultimap<String, String> parameters,String json)
    {

        JsonObject payload;
        try
        {
            ErrorMessage.setLength(0);

            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    urlBuilder.addQueryParameter(key, val);
                }
            }

            String fullUrl = urlBuilder.build().toString();
            String cacheKey = fullUrl + "\n" + json;
            if (isCacheHit(cacheKey)) {
                String cached = url_response_cache.get(cacheKey);
                if (cached != null) {
                    try {
                        Log.d("CACHE", fullUrl + " [" + cacheAge(cacheKey) + "]");
                        return JsonParser.parseString(cached).getAsJsonObject();
                    } catch (Throwable th_) { th_.fillInStackTrace(); }
                }
            }

            Request.Builder builder = new Request.Builder().url(fullUrl);
            builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            builder.addHeader("app-id", GENESIS.CURRENT_APPID);
            try
            {
                if(GENESIS.CurrentProfile != null)
                {
                    if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                    builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                    builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
                }
            }catch(Exception e){e.fillInStackTrace();}
            Request request = builder.post(RequestBody.create(json, JSON_MEDIA_TYPE)).build();

            try (Response response = executeWithRetry(long_client, request, url)) {
                if(response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return ObjectJsonUtils.JsonResponseJson("13","Gateway Time-out");

                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = JsonParser.parseString("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}").getAsJsonObject();}
                    else
                    {
                        try
                        {payload = JsonParser.parseString(text).getAsJsonObject(); putResponseCache(cacheKey,text);}catch (Throwable exi1_)
                        {try{payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}").getAsJsonObject();}catch (Throwable exi2_) {exi2_.fillInStackTrace();payload = null;}}
                    }
                }
                catch (Throwable iex2)
                {
                    iex2.fillInStackTrace();
                    payload = null;
                }
            }
        }
        catch(SocketTimeoutException st)
        {
            try
            {
                st.fillInStackTrace();
                payload = JsonParser.parseString("{\"CODE\": \"TIME\",\"MESSAGE\": \"NET ERROR: <br>"+(st.getMessage()!=null? st.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();

            }
            catch (Exception e){e.fillInStackTrace();payload = null;}

        }
        catch (Throwable e)
        {
            try
            {
                e.fillInStackTrace();
                payload = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"NET ERROR: <br>"+(e.getMessage()!=null? e.getMessage() : "")+"\""+"<br>"+ FailedResultTips +"\""+"}").getAsJsonObject();
            }
            catch (Exception ie)
            {
                ie.fillInStackTrace();
                payload = null;
            }
        }

        try {
            net_requests.remove(url);
        } catch (Exception e) {
            e.fillInStackTrace();
            CleanNetRequests();
        }

        return payload;
    }

    /**
     * JSON POST on quick_client with a Bearer token added to the usual headers. The token is not
     * part of the cache key, so another call with a different token that posts the same body to
     * the same full URL within ten seconds receives the cached reply.
     */
    public JSONObject HttpRequestJSON(@NonNull String url,String token, ListMultimap<String, String> parameters, String json)
    {

        JSONObject payload;
        try
        {
            ErrorMessage.setLength(0);

            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    urlBuilder.addQueryParameter(key, val);
                }
            }

            String fullUrl = urlBuilder.build().toString();
            String cacheKey = fullUrl + "\n" + json;
            if (isCacheHit(cacheKey)) {
                String cached = url_response_cache.get(cacheKey);
                if (cached != null) {
                    try {
                        Log.d("CACHE", fullUrl + " [" + cacheAge(cacheKey) + "]");
                        return new JSONObject(cached);
                    } catch (Throwable th_) { th_.fillInStackTrace(); }
                }
            }

            RequestBody body = RequestBody.create(json, JSON_MEDIA_TYPE);
            Request.Builder builder = new Request.Builder().url(fullUrl);
            builder.addHeader("Authorization", "Bearer " +token);
            builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            builder.addHeader("app-id", GENESIS.CURRENT_APPID);
            try
            {
                if(GENESIS.CurrentProfile != null)
                {
                    if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                    builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                    builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
                }
            }catch(Exception e){e.fillInStackTrace();}
            Request request = builder.post(body).build();
            try (Response response = executeWithRetry(quick_client, request, url)) {
                if(response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return ObjectJsonUtils.JsonResponseObject("13","Gateway Time-out");

                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                    else
                    {
                        try
                        {payload = new JSONObject(text);putResponseCache(cacheKey,text);}catch (Throwable iEx)
                        {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}");}
                    }
                }
                catch (Throwable iex2)
                {
                    iex2.fillInStackTrace();
                    payload = null;
                }
            }
        }
        catch (Throwable e)
        {
            // Timeouts are not told apart here and also give 13.3. The whole message goes through
            // Utils.escape before it is placed in the JSON, and a JSONException while parsing it
            // is rethrown unchecked, so this method can throw although it declares nothing.
            try {e.fillInStackTrace();payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"" + Utils.escape("NET ERROR: <br>" + (e.getMessage() != null ? e.getMessage() : "") + "<br>" + FailedResultTips) + "\"" + "}");} catch (JSONException ex) {throw new RuntimeException(ex);}
        }

        try {
            net_requests.remove(url);
        } catch (Exception e) {
            e.fillInStackTrace();
            CleanNetRequests();
        }

        return payload;
    }
    /**
     * Same request as the token overload of HttpRequestJSON but without the cache: every call goes
     * to the network and no reply is stored.
     */
    public JSONObject HttpRequestJSON_NoCache(@NonNull String url,String token, ListMultimap<String, String> parameters, String json)
    {

        JSONObject payload;
        try
        {
            ErrorMessage.setLength(0);

            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    urlBuilder.addQueryParameter(key, val);
                }
            }

            String fullUrl = urlBuilder.build().toString();

            RequestBody body = RequestBody.create(json, JSON_MEDIA_TYPE);
            Request.Builder builder = new Request.Builder().url(fullUrl);
            builder.addHeader("Authorization", "Bearer " +token);
            builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            builder.addHeader("app-id", GENESIS.CURRENT_APPID);
            try
            {
                if(GENESIS.CurrentProfile != null)
                {
                    if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                    builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                    builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
                }
            }catch(Exception e){e.fillInStackTrace();}
            Request request = builder.post(body).build();
            try (Response response = executeWithRetry(quick_client, request, url)) {
                if(response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return ObjectJsonUtils.JsonResponseObject("13","Gateway Time-out");

                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                    else
                    {
                        try
                        {payload = new JSONObject(text);}catch (Throwable iEx)
                        {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(text) + "\"}");}
                    }
                }
                catch (Throwable iex2)
                {
                    iex2.fillInStackTrace();
                    payload = null;
                }
            }
        }
        catch (Throwable e)
        {
            try {e.fillInStackTrace();payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"" + Utils.escape("NET ERROR: <br>" + (e.getMessage() != null ? e.getMessage() : "") + "<br>" + FailedResultTips) + "\"" + "}");} catch (JSONException ex) {throw new RuntimeException(ex);}
        }

        try {
            net_requests.remove(url);
        } catch (Exception e) {
            e.fillInStackTrace();
            CleanNetRequests();
        }

        return payload;
    }


    /**
     * GET on long_client with the same cache and headers as HttpRequest. A body that is not JSON
     * gives 13.3 with the parser's escaped message under JSON ERROR, instead of the raw body.
     */
    public JSONObject HttpRequestLong(@NonNull String url, ListMultimap<String, String> parameters) throws IOException{

        HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
        for (String key : parameters.keySet()) {
            for (String val : parameters.get(key)) {
                if (val == null) continue;
                urlBuilder.addQueryParameter(key, val);
            }
        }

        ErrorMessage.setLength(0);

        String fullUrl = urlBuilder.build().toString();
        if (isCacheHit(fullUrl)) {
            String cached = url_response_cache.get(fullUrl);
            if (cached != null) {
                try {
                    Log.d("CACHE", fullUrl + " [" + cacheAge(fullUrl) + "]");
                    return new JSONObject(cached);
                } catch (Throwable th_) {
                    th_.fillInStackTrace();
                }
            }
        }

        Request.Builder builder = new Request.Builder().url(fullUrl);
        builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
        builder.addHeader("app-id", GENESIS.CURRENT_APPID);
        try
        {
            if(GENESIS.CurrentProfile != null)
            {
                if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
            }
        }catch(Exception e){e.fillInStackTrace();}
        Request request = builder.build();
        try (Response response = executeWithRetry(long_client, request, url)) {
            JSONObject payload;
            String text = Objects.requireNonNull(response.body()).string();
            try {
                if(text.isEmpty())
                {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                else
                {
                    try
                    {payload = new JSONObject(text); putResponseCache(fullUrl, text);}catch (Throwable iEx)
                    {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + Utils.escape((iEx.getMessage()!=null? iEx.getMessage() : "")) + "\"" + "}");}
                }
            } catch (Throwable ex) {payload = null;}

            try {net_requests.remove(url);} catch (Exception e) {e.fillInStackTrace();CleanNetRequests();}

            return payload;
        }
    }

    /**
     * Multipart upload on long_client of one stream under the field name file_post_label. The file
     * name is gen_file. followed by the extension Utils derives from postFileType, and the other
     * parameters are added as plain form fields. url is used as given with no query added, nothing
     * is cached, and network failures reach the caller.
     */
    public JSONObject HttpRequest(@NonNull String url,String file_post_label, @Nullable InputStream postFile, String postFileType, ListMultimap<String, String> parameters)  throws IOException
    {
        ErrorMessage.setLength(0);

        MultipartBody.Builder builder2 = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The .build() result on this line is discarded; builder2 keeps the part and is built
        // again when the request is assembled.
        builder2.addFormDataPart(file_post_label, "gen_file." + Utils.getFileExtensionFromMimeType(postFileType), RequestBodyUtil.create(MediaType.parse(postFileType), postFile)).build();
        for (String key : parameters.keySet()) {
            for (String val : parameters.get(key)) {
                if (val == null) continue;
                builder2.addFormDataPart(key, val);
            }
        }

        Request.Builder builder = new Request.Builder().url(url);
        builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
        builder.addHeader("app-id", GENESIS.CURRENT_APPID);
        try
        {
            if(GENESIS.CurrentProfile != null)
            {
                if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
            }
        }catch(Exception e){e.fillInStackTrace();}
        Request request = builder.post(builder2.build()).build();
        try (Response response = executeWithRetry(long_client, request, url)) {
            JSONObject payload;
            String text = Objects.requireNonNull(response.body()).string();
            try {
                if(text.isEmpty())
                {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                else
                {
                    try
                    {payload = new JSONObject(text);}catch (Throwable iEx)
                    {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + Utils.escape((iEx.getMessage()!=null? iEx.getMessage() : "")) + "\"" + "}");}
                }
            } catch (Throwable ex) {payload = null;}

            try {net_requests.remove(url);} catch (Exception e) {e.fillInStackTrace();CleanNetRequests();}

            return payload;
        }
    }
    /**
     * Same multipart upload as the single-stream HttpRequest overload, with an Authorization
     * Bearer header carrying token added before the usual headers.
     */
    public JSONObject HttpRequestToken(@NonNull String url,String token,String file_post_label, @Nullable InputStream postFile, String postFileType, ListMultimap<String, String> parameters)  throws IOException
    {
        ErrorMessage.setLength(0);

        MultipartBody.Builder builder2 = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder2.addFormDataPart(file_post_label, "gen_file." + Utils.getFileExtensionFromMimeType(postFileType), RequestBodyUtil.create(MediaType.parse(postFileType), postFile)).build();
        for (String key : parameters.keySet()) {
            for (String val : parameters.get(key)) {
                if (val == null) continue;
                builder2.addFormDataPart(key, val);
            }
        }

        Request.Builder builder = new Request.Builder().url(url);
        builder.addHeader("Authorization", "Bearer " +token);
        builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
        builder.addHeader("app-id", GENESIS.CURRENT_APPID);
        try
        {
            if(GENESIS.CurrentProfile != null)
            {
                if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
            }
        }catch(Exception e){e.fillInStackTrace();}
        Request request = builder.post(builder2.build()).build();
        try (Response response = executeWithRetry(long_client, request, url)) {
            JSONObject payload;
            String text = Objects.requireNonNull(response.body()).string();
            try {
                if(text.isEmpty())
                {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                else
                {
                    try
                    {payload = new JSONObject(text);}catch (Throwable iEx)
                    {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + Utils.escape((iEx.getMessage()!=null? iEx.getMessage() : "")) + "\"" + "}");}
                }
            } catch (Throwable ex) {payload = null;}

            try {net_requests.remove(url);} catch (Exception e) {e.fillInStackTrace();CleanNetRequests();}

            return payload;
        }
    }
    /**
     * Multipart upload in which each stream key paired with each of its extension values becomes
     * one data_arr[] part, using the extension as the file name and MEDIA_TYPE_MARKDOWN as the
     * type. Pairs with a null extension are skipped, and the parameters follow as form fields.
     */
    public JSONObject HttpRequest(@NonNull String url,ListMultimap<InputStream, String> postFiles, ListMultimap<String, String> parameters)  throws IOException
    {
        ErrorMessage.setLength(0);

        MultipartBody.Builder builder2 = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (InputStream stream : postFiles.keySet()) {
            for (String ext : postFiles.get(stream)) {
                if (ext == null) continue;
                builder2.addFormDataPart("data_arr[]", ext, RequestBodyUtil.create(MEDIA_TYPE_MARKDOWN, stream)).build();
            }
        }
        for (String key : parameters.keySet()) {
            for (String val : parameters.get(key)) {
                if (val == null) continue;
                builder2.addFormDataPart(key, val);
            }
        }

        Request.Builder builder = new Request.Builder().url(url);
        builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
        builder.addHeader("app-id", GENESIS.CURRENT_APPID);
        try
        {
            if(GENESIS.CurrentProfile != null)
            {
                if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
            }
        }catch(Exception e){e.fillInStackTrace();}
        Request request = builder.post(builder2.build()).build();
        try (Response response = executeWithRetry(long_client, request, url)) {
            JSONObject payload;
            String text = Objects.requireNonNull(response.body()).string();
            try {
                if(text.isEmpty())
                {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                else
                {
                    try
                    {payload = new JSONObject(text);}catch (Throwable iEx)
                    {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + Utils.escape((iEx.getMessage()!=null? iEx.getMessage() : "")) + "\"" + "}");}
                }
            } catch (Throwable ex) {payload = null;}

            try {net_requests.remove(url);} catch (Exception e) {e.fillInStackTrace();CleanNetRequests();}

            return payload;
        }
    }

    /**
     * Multipart upload of PostFileObject entries on long_client. Any Exception from building the
     * parts or sending, including IOExceptions from executeWithRetry, becomes CODE 13.5 with the
     * escaped message. Nothing is cached.
     */
    public JSONObject HttpRequest(@NonNull String url,List<PostFileObject> postFiles, ListMultimap<String, String> parameters)
    {

        JSONObject payload;
        try
        {
            ErrorMessage.setLength(0);

            MultipartBody.Builder builder2 = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Each entry with Data adds one file_data_arr[] part plus seventeen text fields, so
            // index i in every array describes the same file. Null entries and entries without
            // Data add nothing, which keeps the arrays aligned.
            for (PostFileObject fileObject : postFiles)
            {
                if(fileObject == null) continue;
                if(fileObject.Data == null) continue;
                builder2.addFormDataPart("file_data_arr[]", "untitled", RequestBodyUtil.create(MEDIA_TYPE_MARKDOWN, fileObject.Data)).build();
                builder2.addFormDataPart("file_type_arr[]",fileObject.FileType);
                builder2.addFormDataPart("file_ext_arr[]", fileObject.Extension);
                builder2.addFormDataPart("file_code_arr[]", fileObject.Code);
                builder2.addFormDataPart("file_param1_arr[]", fileObject.Param1);
                builder2.addFormDataPart("file_param2_arr[]", fileObject.Param2);
                builder2.addFormDataPart("file_param3_arr[]", fileObject.Param3);
                builder2.addFormDataPart("file_param4_arr[]", fileObject.Param4);
                builder2.addFormDataPart("file_param5_arr[]", fileObject.Param5);
                builder2.addFormDataPart("file_description_arr[]", fileObject.Description);
                builder2.addFormDataPart("file_title_arr[]", fileObject.Title);
                builder2.addFormDataPart("file_co_arr[]", fileObject.CO);
                builder2.addFormDataPart("file_branch_arr[]", fileObject.Branch);

                builder2.addFormDataPart("file_param6_arr[]", fileObject.Param6);
                builder2.addFormDataPart("file_param7_arr[]", fileObject.Param7);
                builder2.addFormDataPart("file_param8_arr[]", fileObject.Param8);
                builder2.addFormDataPart("file_param9_arr[]", fileObject.Param9);
                builder2.addFormDataPart("file_param10_arr[]", fileObject.Param10);
            }
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    builder2.addFormDataPart(key, val);
                }
            }

            Request.Builder builder = new Request.Builder().url(url);
            builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            builder.addHeader("app-id", GENESIS.CURRENT_APPID);
            try
            {
                if(GENESIS.CurrentProfile != null)
                {
                    if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                    builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                    builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
                }
            }catch(Exception e){e.fillInStackTrace();}
            Request request = builder.post(builder2.build()).build();
            try (Response response = executeWithRetry(long_client, request, url)) {
                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                    else
                    {
                        try
                        {payload = new JSONObject(text);}catch (Throwable iEx)
                        {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + (iEx.getMessage()!=null? iEx.getMessage() : "") + "\"" + "}");}
                    }
                } catch (Throwable ex) {payload = null;}
            }
        }
        catch (Exception ere)
        {
            // Errors are not caught by this Exception handler. A failure while building the 13.5
            // text leaves payload null.
            try{
                payload = new JSONObject("{\"CODE\": \"13.5\",\"MESSAGE\": \"" + Utils.escape((ere.getMessage()!=null? ere.getMessage() : "")) + "\"" + "}");
            }catch (Throwable fd){payload = null;}

        }

        try {net_requests.remove(url);} catch (Exception e) {e.fillInStackTrace();CleanNetRequests();}

        return payload;
    }
    /**
     * Multipart upload of at most one file under the field name file, using the object's
     * Description as the file name. A null postFile or null Data sends only the form fields;
     * failures map to 13.5 as in the list overload.
     */
    public JSONObject HttpRequest(@NonNull String url,PostFileObject postFile, ListMultimap<String, String> parameters)
    {

        JSONObject payload;
        try
        {
            ErrorMessage.setLength(0);

            MultipartBody.Builder builder2 = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if(postFile != null)
            {
                if(postFile.Data != null)
                {
                    builder2.addFormDataPart("file", postFile.Description, RequestBodyUtil.create(MEDIA_TYPE_MARKDOWN, postFile.Data)).build();
                }
            }
            for (String key : parameters.keySet()) {
                for (String val : parameters.get(key)) {
                    if (val == null) continue;
                    builder2.addFormDataPart(key, val);
                }
            }

            Request.Builder builder = new Request.Builder().url(url);
            builder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            builder.addHeader("app-id", GENESIS.CURRENT_APPID);
            try
            {
                if(GENESIS.CurrentProfile != null)
                {
                    if(!GENESIS.CurrentProfile.S2SCODE.isEmpty()) builder.addHeader("shopcode",GENESIS.CurrentProfile.S2SCODE);
                    builder.addHeader("client-group",GENESIS.CurrentProfile.PROFILE_GROUP);
                    builder.addHeader("client",GENESIS.CurrentProfile.ServerCode);
                }
            }catch(Exception e){e.fillInStackTrace();}
            Request request = builder.post(builder2.build()).build();
            try (Response response = executeWithRetry(long_client, request, url)) {
                String text = Objects.requireNonNull(response.body()).string();
                try
                {
                    if(text.isEmpty())
                    {payload = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"" + "HTTP STATUS CODE: " + response.code() + "<br>" + escapedFailTips + "\"}");}
                    else
                    {
                        try
                        {payload = new JSONObject(text);}catch (Throwable iEx)
                        {payload = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + Utils.escape((iEx.getMessage()!=null? iEx.getMessage() : "")) + "\"" + "}");}
                    }
                } catch (Throwable ex) {payload = null;}
            }
        }
        catch (Exception ere)
        {
            try{
                payload = new JSONObject("{\"CODE\": \"13.5\",\"MESSAGE\": \"" + Utils.escape((ere.getMessage()!=null? ere.getMessage() : "")) + "\"" + "}");
            }catch (Throwable fd){payload = null;}

        }

        try {net_requests.remove(url);} catch (Exception e) {e.fillInStackTrace();CleanNetRequests();}

        return payload;
    }

    /**
     * Requests a token with a client-credentials form POST on quick_client. Slot 0 of the result
     * holds a status, slot 1 a message and slot 2 the token. Success gives "0", "Success" and the
     * access_token value. A non-2xx reply gives X-00X and, for example, "Error: 401". Any
     * exception, including a body without access_token, gives X-00X with the exception's message,
     * which may be null.
     */
    public SparseArray<String> getAuthToken(@NonNull String address,String id_token,String secret_key)  {

        SparseArray<String> r_array = new SparseArray<String>();
        r_array.put(0, "X-000");
        r_array.put(1, "Failed To Connect");
        r_array.put(2, "");

        try
        {
            RequestBody formBody = new FormBody.Builder()
                    .add("grant_type", "client_credentials")
                    .add("client_id", id_token)
                    .add("client_secret", secret_key)
                    .build();

            Request request = new Request.Builder()
                    .url(address)
                    .post(formBody)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();

            // The call is tracked under address but never removed here; CleanNetRequests drops it
            // later because the call has been executed.
            try (Response response = executeWithRetry(quick_client, request, address)) {

                if (response.isSuccessful()) {

                    String resBody = Objects.requireNonNull(response.body()).string();
                    JSONObject obj = new JSONObject(resBody);
                    String token = obj.getString("access_token");
                    r_array.put(0, "0");
                    r_array.put(1, "Success");
                    r_array.put(2, token);

                }
                else
                {
                    r_array.put(0, "X-00X");
                    r_array.put(1, "Error: " + response.code());
                    r_array.put(2, "");
                }
            }
        }
        catch (Exception ex)
        {
            ex.fillInStackTrace();
            r_array.put(0, "X-00X");
            r_array.put(1, ex.getMessage());
            r_array.put(2, "");
        }

        return r_array;
    }

    /**
     * HTML advice shown on failed requests, filled in by the constructor. It is appended raw to
     * TIME and NET ERROR messages, so text appended to it later shows there but not in
     * escapedFailTips.
     */
    public final StringBuilder FailedResultTips = new StringBuilder();
    /**
     * Escaped copy of FailedResultTips taken once in the constructor, used only by the 13.4
     * empty-body envelopes.
     */
    private String escapedFailTips = "";
    public StringBuilder ErrorMessage = new StringBuilder();
    /**
     * Maps a request's url argument, without query parameters, to the latest Call made for it.
     * Each retry attempt replaces the entry, and concurrent requests to the same url overwrite one
     * another, so cancelling by url reaches only the most recent call.
     */
    public final Map<String, Call> net_requests = new ConcurrentHashMap<>();

    /**
     * Static pool of eight daemon threads named WebRequests-HTTP-1, -2 and so on, shared by all
     * instances. At most eight blocking calls, retry sleeps included, run at once and the rest
     * queue. Being daemons, the threads do not keep the process alive.
     */
    private static final ExecutorService HTTP_EXECUTOR = Executors.newFixedThreadPool(8, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(0);
        @Override public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WebRequests-HTTP-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * A String body created with this type has no charset named, so OkHttp encodes it as UTF-8 and
     * adds charset=utf-8 to the content type.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");

    public final String ESC_QUOT = "\"";
    /**
     * Part type for every uploaded stream in the multipart overloads, except the ones that take
     * postFileType.
     */
    public final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Used by uploads, HttpRequestLong and the _long, _Notime and _External JSON variants;
     * quick_client serves the other requests and getAuthToken.
     */
    public final OkHttpClient long_client;
    public final OkHttpClient quick_client;

    /**
     * Holds the time each body was stored, with the same keys as url_response_cache. isCacheHit,
     * putResponseCache and clearRequestCache keep the two maps in step.
     */
    private final Map<String, Long>   url_request_times    = new ConcurrentHashMap<>();
    private final Map<String, String> url_response_cache   = new ConcurrentHashMap<>();
    /**
     * Age in milliseconds at which an entry counts as expired: one stored at t is a hit at t+9,999
     * and a miss at t+10,000.
     */
    private static final long REQUEST_CACHE_TTL_MS  = 10_000;
    /**
     * Cap on stored replies; putResponseCache evicts the oldest entry before storing when this
     * many are present.
     */
    private static final int  MAX_CACHE_ENTRIES     = 100;

    /**
     * Delay before the next attempt: attempt 1 waits 2,000 ms, 2 waits 4,000, 3 waits 8,000, 4
     * waits 16,000, and 5 or more would be 32,000, capped to 30,000. The exponent is limited to 10
     * so pow stays small.
     */
    private static long backoffMs(int attempt) {
        return Math.min((long)(Math.pow(2, Math.min(attempt - 1, 10)) * 2000), 30_000);
    }

    /**
     * Runs the blocking retry loop on HTTP_EXECUTOR and waits for it, so the calling thread still
     * blocks for the whole exchange. IOException and RuntimeException causes are rethrown
     * unchanged, which lets callers catch SocketTimeoutException; any other cause is wrapped in
     * IOException.
     */
    private Response executeWithRetry(OkHttpClient client, Request request, String mapKey) throws IOException {
        Future<Response> future = HTTP_EXECUTOR.submit(() -> executeWithRetryBlocking(client, request, mapKey));
        try {
            return future.get();
        } catch (InterruptedException ie) {
            // The interrupt flag is restored for the caller, and cancel(true) interrupts the pool
            // thread so that a backoff sleep there ends early.
            Thread.currentThread().interrupt();
            future.cancel(true);
            throw new IOException("Interrupted waiting for HTTP response", ie);
        } catch (ExecutionException ee) {
            Throwable cause = ee.getCause();
            if (cause instanceof IOException x) throw x;
            if (cause instanceof RuntimeException x) throw x;
            throw new IOException(cause != null ? cause.getMessage() : "HTTP request failed", cause);
        }
    }

    /**
     * Each attempt makes a new Call, because an OkHttp Call can run only once, and registers it
     * before execute so cancellation reaches the attempt in flight. Replies with 500, 502, 503 or
     * 504 are retried for up to five attempts, sleeping 2, 4, 8 and 16 s, and the fifth reply is
     * returned whatever its code. Other IOExceptions, timeouts and cancellations included,
     * propagate at once.
     */
    private Response executeWithRetryBlocking(OkHttpClient client, Request request, String mapKey) throws IOException {
        int attempt = 0;
        while (true) {
            attempt++;
            Call call = client.newCall(request);
            net_requests.put(mapKey, call);
            try {
                Response response = call.execute();

                if (isRetryableCode(response.code()) && attempt < 5) {
                    // The retried reply is closed before sleeping so that its connection and body
                    // are released.
                    response.close();
                    try {
                        Thread.sleep(backoffMs(attempt));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException("Interrupted during 500 retry");
                    }
                    continue;
                }
                return response;
            } catch (UnknownHostException e) {
                // An unknown host is tried three times at most, with 2 s and 4 s waits before the
                // second and third attempts; the third failure is thrown.
                if (attempt >= 3) throw e;
                try { Thread.sleep(backoffMs(attempt)); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); throw e; }
            }
        }
    }

    /**
     * Cancels every tracked call and empties the map. A cancelled request's execute throws an
     * IOException, which the catch-all methods turn into an envelope and the others pass to their
     * caller. A request sleeping between retries is not stopped: its next attempt makes and
     * registers a new Call.
     */
    public void CancelNetRequests() {
        try {
            for(Call net_call : net_requests.values())
            {
                try {if (net_call != null) if (!net_call.isCanceled()) net_call.cancel();} catch(Exception e){e.fillInStackTrace();}
            }
            net_requests.clear();

        }catch (Exception e){e.fillInStackTrace();}
    }
    /**
     * Keeps only calls that have been created but neither cancelled nor started. isExecuted turns
     * true as soon as execute is called, so calls still in flight are dropped from tracking as
     * well.
     */
    public void CleanNetRequests() {
        try {
            net_requests.entrySet().removeIf(entry -> {
                Call c = entry.getValue();
                return c != null && (c.isCanceled() || c.isExecuted());
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
    /**
     * The url must equal the mapKey the request used, that is the url argument before query
     * parameters were added. A request between retries re-registers with a new Call afterwards.
     */
    public void CancelNetRequest(String url)
    {
        try{
            Call call = net_requests.remove(url);
            if (call != null) if (!call.isCanceled()) call.cancel();
        }catch (Exception e){e.fillInStackTrace();}
    }

    /**
     * Formats how long ago a key was stored: 4,300 ms gives "4s ago", 75,000 gives "1m ago", and a
     * missing key gives "?". Callers check isCacheHit first, so the ages they log stay under ten
     * seconds.
     */
    private String cacheAge(String fullUrl) {
        Long t = url_request_times.get(fullUrl);
        if (t == null) return "?";
        long s = (System.currentTimeMillis() - t) / 1000;
        return s < 60 ? s + "s ago" : (s / 60) + "m ago";
    }
    /**
     * Expiry is lazy: an entry lives until a lookup or a later store finds it at least
     * REQUEST_CACHE_TTL_MS old and removes it from both maps.
     */
    private boolean isCacheHit(String fullUrl) {
        Long t = url_request_times.get(fullUrl);
        if (t == null) return false;
        if (System.currentTimeMillis() - t >= REQUEST_CACHE_TTL_MS) {
            url_request_times.remove(fullUrl);
            url_response_cache.remove(fullUrl);
            return false;
        }
        return true;
    }

    /**
     * First sweeps every expired entry from both maps, then, if 100 remain, evicts the single
     * oldest by a linear scan, then stores the body. Starting with 100 fresh entries, one is
     * evicted and the new one makes 100 again. Storing a key that is already present at capacity
     * still evicts one entry.
     */
    private void putResponseCache(String fullUrl, String body) {
        long now = System.currentTimeMillis();
        url_request_times.entrySet().removeIf(e -> {
            if (now - e.getValue() >= REQUEST_CACHE_TTL_MS) {
                url_response_cache.remove(e.getKey());
                return true;
            }
            return false;
        });
        if (url_request_times.size() >= MAX_CACHE_ENTRIES) {
            String oldest = null;
            long   oldestT = Long.MAX_VALUE;
            for (Map.Entry<String, Long> e : url_request_times.entrySet()) {
                if (e.getValue() < oldestT) { oldestT = e.getValue(); oldest = e.getKey(); }
            }
            if (oldest != null) {
                url_request_times.remove(oldest);
                url_response_cache.remove(oldest);
            }
        }
        url_request_times.put(fullUrl, now);
        url_response_cache.put(fullUrl, body);
    }

    /**
     * Empties both cache maps, so the next request of every kind goes to the network.
     */
    public void clearRequestCache() {
        url_request_times.clear();
        url_response_cache.clear();
    }
    public void clearRequestCache(String urlPrefix) {
        url_request_times.keySet().removeIf(k -> k.startsWith(urlPrefix));
        url_response_cache.keySet().removeIf(k -> k.startsWith(urlPrefix));
    }

    /**
     * Builds the tip text before escaping it, because escapedFailTips is a one-time copy. It then
     * clamps the shared timeout and creates both clients from it.
     */
    public WebRequests() {
        FailedResultTips.append("<h3>***Tip***</h3>")
                .append("#1 Check Network Connection On <b>The Device</b> And On <b>The Server</b>.<br/>")
                .append("#2 Check Internet Speed On <b>The Device</b> And On <b>The Server</b>.<br/>")
                .append("#3 Check If The Server Is <b>Connected Genesis</b>.<br/>")
                .append("#4 Check If The Server Has <b>Valid Genesis Database</b>.<br/>")
                .append("#5 Check Your <b>Network</b> Speed.<br/>");
        escapedFailTips = Utils.escape(FailedResultTips);

        // Writes back to the global GENESIS.NET_TIMEOUT: zero, negative values or values above
        // 120, such as 300, become 15, and other code reading the field sees the change.
        if(GENESIS.NET_TIMEOUT <= 0 || GENESIS.NET_TIMEOUT > 120) GENESIS.NET_TIMEOUT = 15;
        long_client = Utils.getUnsafeOkHttpClient(0);
        // quick_client takes its settings from NET_TIMEOUT and then has its connect timeout set to
        // 20 seconds whatever that value is.
        quick_client = Utils.getUnsafeOkHttpClient(GENESIS.NET_TIMEOUT).newBuilder().connectTimeout(20, TimeUnit.SECONDS).build();
    }

    /**
     * Only 500, 502, 503 and 504 are retried; 4xx and every other code are returned after the
     * first attempt.
     */
    private static boolean isRetryableCode(int code) { return code == HttpURLConnection.HTTP_INTERNAL_ERROR || code==HttpURLConnection.HTTP_BAD_GATEWAY||code == HttpURLConnection.HTTP_UNAVAILABLE || code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT; }
}

// Stand-in for the SDK's request builder: collects headers and parameters for an HttpCall.
package lib.base.http.request;

import android.content.Context;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCallBuilder {
    private final String host;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private StringParser parser = new StringParser();
    private String version;

    public HttpCallBuilder(Context context, String host) {
        this.host = host;
    }

    public void setParser(StringParser parser) {
        this.parser = parser;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public void addJson(String key, Object json) {
        params.put(key, json);
    }

    public HttpCall build() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : allParams().entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return new HttpCall(host, "GET", query.toString(), null, headers, parser);
    }

    public HttpCall buildWithBody() {
        JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : allParams().entrySet()) {
                body.put(e.getKey(), e.getValue());
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        Map<String, String> h = new LinkedHashMap<>(headers);
        h.put("Content-Type", "application/json");
        return new HttpCall(host, "POST", "", body.toString().getBytes(StandardCharsets.UTF_8), h, parser);
    }

    private Map<String, Object> allParams() {
        Map<String, Object> all = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null) {
                all.put(e.getKey(), e.getValue());
            }
        }
        if (version != null && !version.isEmpty()) {
            all.put("version", version);
        }
        return all;
    }
}

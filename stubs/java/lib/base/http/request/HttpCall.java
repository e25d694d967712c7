// Stand-in for the SDK's HTTP call: sends the request with HttpURLConnection.
package lib.base.http.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpCall {
    private final String host;
    private final String method;
    private final String query;
    private final byte[] body;
    private final Map<String, String> headers;
    private final StringParser parser;
    private Object result;

    HttpCall(String host, String method, String query, byte[] body, Map<String, String> headers, StringParser parser) {
        this.host = host;
        this.method = method;
        this.query = query;
        this.body = body;
        this.headers = headers;
        this.parser = parser;
    }

    public void execute(String path) {
        result = null;
        String base = System.getProperty("server.url");
        if (base == null || base.isEmpty()) {
            base = host;
        }
        if (base != null && base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        try {
            String url = base + "/" + path + (query.isEmpty() ? "" : "?" + query);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setRequestMethod(method);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                if (conn.getResponseCode() == 200) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] chunk = new byte[4096];
                        int n;
                        while ((n = in.read(chunk)) != -1) {
                            buf.write(chunk, 0, n);
                        }
                    }
                    result = parser.parse(new String(buf.toByteArray(), StandardCharsets.UTF_8));
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            result = null;
        }
    }

    public Object getResult() {
        return result;
    }
}

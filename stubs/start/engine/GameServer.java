// Stand-in for the game's server, for the start and the tests: serves <folder>/<path>.json for each
// request path as the code sends it (nothing decoded), shifted by +15 as the protocol does, 404
// where there is no file, and prints every request with its parameters and body.
package engine;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sdk.core.util.codec.ShiftCodec;

public class GameServer {

    public final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());
    private final MockWebServer server = new MockWebServer();

    public GameServer(final File folder) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requests.add(request);
                String path = request.getRequestUrl().encodedPath().substring(1);
                String query = request.getRequestUrl().encodedQuery();
                String body = request.getBody().clone().readUtf8();
                try {
                    System.out.println("server: " + request.getMethod() + " /" + path
                            + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8")) + (body.isEmpty() ? "" : " " + body));
                    File file = new File(folder, path + ".json");
                    if (!file.isFile()) {
                        return new MockResponse().setResponseCode(404);
                    }
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    return new MockResponse().setBody(ShiftCodec.shift(text, 15));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}

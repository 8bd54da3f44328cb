/*
 * Checks that a write made through MobileClient while there is no network is kept and sent later.
 * A local HTTP server on a free loopback port answers POSTs to /api/photo-likes/ with 201 and
 * {"object_id":7}. It records each request as method, URI and body. In the first test the network
 * returns to the same client through a connectivity broadcast, and the listener's last event must
 * be "success 7". In the second test a new client is started after the network returns; it must
 * find the stored write and send it with its non-ASCII query value percent-encoded.
 */
package com.sydato.mobileclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.annotations.SerializedName;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import retrofit.GsonConverterFactory;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/** A write made while offline is sent once the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class MobileClientReplayTest {

    /**
     * The call returns a Write, whose execute is what the tests use to queue the request.
     */
    interface LikeApi {
        @POST("/api/photo-likes/")
        Write<Like> like(@Query("product_identifier") String productIdentifier, @Body Like like);
    }

    static class Like {
        /**
         * Gson writes the field as object_id, the name that appears in the recorded body and in
         * the server's reply.
         */
        @SerializedName("object_id")
        final long objectId;

        Like(long objectId) {
            this.objectId = objectId;
        }
    }

    /**
     * Filled on the server's handler threads and read by the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private Context context;
    private ConnectivityManager connectivity;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back later from server.getAddress(); a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/photo-likes/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // With the \A delimiter, next() returns the whole body as one token.
                String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                byte[] answer = "{\"object_id\":7}".getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The announced length must equal the bytes written below; the JSON answer is what
                // the converter turns into a Like.
                exchange.sendResponseHeaders(201, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                // Closing the response stream ends the exchange.
                out.close();
            }
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        // Its shadow is how the tests switch the active network off and on.
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void writeMadeOfflineIsSentWhenTheNetworkReturns() throws Exception {
        // No active network, so the client must hold the write instead of sending it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String host = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // The local server's address stands in as the client's host.
        MobileClient client = MobileClient.newDefault(context, new OkHttpClient(), GsonConverterFactory.create(), host);
        client.start();

        final List<String> events = new CopyOnWriteArrayList<>();
        WriteListener<Like> listener = new WriteListener<Like>() {
            @Override
            public void start(WriteRequest request) {
                events.add("start");
            }

            @Override
            public void noNetwork(WriteRequest request) {
                events.add("noNetwork");
            }

            @Override
            public void success(WriteRequest request, retrofit.Response<Like> response) {
                events.add("success " + response.body().objectId);
            }

            @Override
            public void error(WriteRequest request, Error error) {
                events.add("error");
            }

            @Override
            public void cancel(WriteRequest request) {
                events.add("cancel");
            }
        };
        client.newAPI(LikeApi.class).like("guide7", new Like(7)).execute(listener);
        // Gives the client time to try; the server must still have received nothing.
        Thread.sleep(300);
        assertTrue(received.isEmpty());

        // A connected Wi-Fi network becomes active, then the connectivity broadcast the client is
        // expected to react to is sent.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long end = System.currentTimeMillis() + 5000;
        // Robolectric runs broadcasts and posted work on the main looper only when it is idled, so
        // it is idled on each pass; the loop ends on success or after 5 seconds.
        while (!events.contains("success 7") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Only the last event is checked, so events such as start or noNetwork before it are
        // allowed in any number.
        assertEquals("success 7", events.get(events.size() - 1));
        // Exactly one request must arrive: the write is sent once, with its query and body intact.
        assertEquals(Arrays.asList("POST /api/photo-likes/?product_identifier=guide7 {\"object_id\":7}"), received);
    }

    @Test
    public void writeWithNonAsciiTextMadeOfflineIsSentAfterARestart() throws Exception {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String host = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // This first client is never started; its write, made offline, must be kept where a later
        // client can find it.
        MobileClient.newDefault(context, new OkHttpClient(), GsonConverterFactory.create(), host)
                .newAPI(LikeApi.class).like("café", new Like(7)).execute();
        Thread.sleep(300);

        // The app starts again with the network back: the stored write is read and sent.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A second client on the same context plays the restarted app; its start() must load the
        // stored write and send it without any broadcast.
        MobileClient.newDefault(context, new OkHttpClient(), GsonConverterFactory.create(), host).start();
        long end = System.currentTimeMillis() + 5000;
        // Unlike the first test, the main looper is not idled here, so the stored write has to be
        // sent without it.
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // "café" must arrive as caf%C3%A9, the UTF-8 bytes of é percent-encoded, so the stored
        // write must keep the text intact.
        assertEquals(Arrays.asList("POST /api/photo-likes/?product_identifier=caf%C3%A9 {\"object_id\":7}"), received);
    }
}

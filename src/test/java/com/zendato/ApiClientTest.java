/*
 * Checks that the shared Retrofit client sends a POST to a full URL given with each call and
 * returns the answer body unchanged. An HttpServer on a loopback port records the method and body
 * it receives and replies with them prefixed, and the test compares both sides.
 */
package com.zendato;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zendato.interfaces.ApiClient;
import com.zendato.interfaces.ApiInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void postSendsTheBodyToTheFullUrlAndReturnsTheRawAnswer() throws Exception {
        // Called only for its side effects; the server it returns is not used in this test.
        TestSupport.server();
        final StringBuilder received = new StringBuilder();
        // Port 0 lets the system pick a free port, which getAddress reads back later; a backlog of
        // 0 means the system default.
        HttpServer target = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        target.createContext("/hooks/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                received.append(exchange.getRequestMethod()).append(' ').append(body);
                byte[] answer = ("got " + body).getBytes(StandardCharsets.UTF_8);
                // The length in bytes is known in advance, so the answer is sent with a fixed
                // Content-Length.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        target.start();
        try {
            // The whole address is passed with the call, so the test passes only if
            // makePostRequest sends to that address instead of the client's base URL.
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + target.getAddress().getPort() + "/hooks/echo";
            Response<ResponseBody> response = ApiClient.getClient().create(ApiInterface.class)
                    .makePostRequest(url, RequestBody.create(MediaType.parse("application/json"), "{\"q\":1}")).execute();
            assertEquals("got {\"q\":1}", response.body().string());
            // The handler fills received before it sends the answer, so received is complete once
            // the body has been read.
            assertEquals("POST {\"q\":1}", received.toString());
        } finally {
            // stop(0) shuts the server down without waiting for exchanges still open.
            target.stop(0);
        }
    }
}

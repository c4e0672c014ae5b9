/*
 * Calls NetManager against a local redirect server and passes each raw answer to parseResponse,
 * checking the result code it maps to. A known package gives 0 together with the app's details, an
 * unknown one gives -1, and any unusable answer gives -4. A second test keeps a socket open
 * without replying, to show that requestServer still returns within a timeout.
 */
package com.drarivio.shelper.intercept.net;

import static org.junit.Assert.assertEquals;

import com.drarivio.shelper.intercept.QueryResponse;
import com.drarivio.shelper.intercept.config.InterceptConfig;

import host.AppRedirectServer;
import host.Host;
import host.HostCase;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetManagerTest extends HostCase {
    private static final String QUERY = "pkg=com.example.game&srcPkg=a&tarPkg=b";

    private AppRedirectServer server;
    private NetManager net;

    @Before
    public void setUp() throws Exception {
        server = Host.startRedirectServer();
        net = new NetManager(Host.app(), InterceptConfig.getInstance(Host.app()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void responsesMapToResultCodes() throws Exception {
        QueryResponse hit = net.parseResponse(net.requestServer(server.getUrl(), QUERY, QUERY));
        assertEquals(0, hit.resultCode);
        assertEquals("com.example.game Example Game 1.2.0 120",
                hit.pkgName + " " + hit.labelName + " " + hit.versionName + " " + hit.versionCode);

        // -1 is the server's own answer for the unknown package x, kept apart from network
        // failure.
        assertEquals(-1, net.parseResponse(net.requestServer(server.getUrl(), "pkg=x&srcPkg=a&tarPkg=b", "")).resultCode);
        // A server that does not know the path answers 404: no body, a network error.
        assertEquals(-4, net.parseResponse(net.requestServer(server.getUrl() + "/none", QUERY, QUERY)).resultCode);
        // A null url yields no body at all, which parses to the same -4.
        assertEquals(-4, net.parseResponse(net.requestServer(null, QUERY, QUERY)).resultCode);
        // JSON that lacks the expected fields maps to -4, as does text that is not JSON.
        assertEquals(-4, net.parseResponse("{\"redirect\":1,\"pkg\":\"p\"}").resultCode);
        assertEquals(-4, net.parseResponse("not json").resultCode);
    }

    @Test
    public void aServerThatNeverAnswersTimesOutAsANetworkError() throws Exception {
        ExecutorService caller = Executors.newSingleThreadExecutor();
        // With backlog 1 on loopback, the connection is accepted but nothing is ever written, so
        // only a read timeout can end the request.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://localhost:" + silent.getLocalPort();
            // The request runs on another thread so that this thread can accept the connection;
            // the 10-second get bounds the test if the timeout never fires.
            Future<String> answer = caller.submit(() -> net.requestServer(url, QUERY, QUERY));
            try (Socket accepted = silent.accept()) {
                // The accepted socket stays open while the test waits, so the -4 comes from the
                // timeout and not from a closed connection.
                assertEquals(-4, net.parseResponse(answer.get(10, TimeUnit.SECONDS)).resultCode);
            }
        } finally {
            caller.shutdownNow();
        }
    }
}

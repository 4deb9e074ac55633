/*
 * Exercises HttpConnection's posts and DnsManager's HTTP DNS lookups against a local server that
 * answers lookups from a host-to-IP map and serves /pay and /config. Each test starts from a
 * DnsManager built anew and records the DNS listener's events and HttpConnection's state codes in
 * one list, then compares the sequence taken with takeEvents. The host names end in .invalid,
 * which never resolve through system DNS, so a request reaches the server only through an IP from
 * the HTTP DNS lookup.
 */
package cn.uc.paysdk.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import cn.uc.paysdk.common.dns.UCDNSHelper;
import cn.uc.paysdk.common.dns.UCDNSLog;
import cn.uc.paysdk.common.dns.houyihttpdns.DnsManager;

import com.ixnora.testing.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    /**
     * Shared by both listeners, so their entries interleave in call order.
     */
    private final List<String> events = new ArrayList<String>();
    private StandInServer server;
    private HttpConnection http;

    @Before
    public void setUp() throws Exception {
        Map<String, String> hosts = new HashMap<String, String>();
        // These hosts map to the server's own address, so posts to them succeed once the IP is
        // used.
        for (String host : new String[]{"dns.invalid", "fallback.invalid", "gone.invalid", "ok.invalid", "tls.invalid"}) {
            hosts.put(host, "127.0.0.1");
        }
        hosts.put("dead.invalid", "127.0.0.2");
        // The hosts map is what the server answers to HTTP DNS lookups; server.url() is its base
        // address.
        server = new StandInServer(0, "mm", hosts);
        Bundle meta = new Bundle();
        // DnsManager reads its lookup server from this meta-data; dnsManagerAnswersNullWithoutAnIp
        // shows that lookups give null once it is unset.
        meta.putString("HOUYI_SERVER_URL", server.url());
        GameHost.setMetaData(meta);
        // Clears the singleton by reflection so that each test's getInstance builds a new
        // DnsManager from the meta-data just set.
        Field instance = DnsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DnsManager.getInstance(GameHost.app());
        DnsManager.setListener(new DnsManager.StateListener() {
            public void onStart(String host) {
                events.add("start " + host);
            }

            public void onSuc(String host, String ip) {
                events.add("suc " + ip);
            }

            public void onDegradation(String host, String ip) {
                events.add("degradation " + ip);
            }

            public void onError(String host, int error, String extra) {
                events.add("error " + error);
            }
        });
        http = new HttpConnection(GameHost.app());
        // Logs the state code, plus the extra text when there is one, e.g. "1 data is invalid".
        http.setStateListener((state, host, ip, error, extra) -> events.add(state + (extra.isEmpty() ? "" : " " + extra)));
    }

    @After
    public void tearDown() {
        // Restores the switch that dnsManagerAnswersNullWithoutAnIp turns off, even if that test
        // stops midway.
        DnsManager.sSwitch = true;
        server.stop();
    }

    private String post(String host, String path) throws IOException {
        // Swaps the server's IP in its URL for the host name, so the post goes to the same port
        // and path but has to resolve the host first.
        byte[] answer = http.getBodyStrByPostEx(server.url().replace("127.0.0.1", host) + path,
                Collections.singletonMap("amount", "600"), new UCDNSLog());
        // Null when HttpConnection rejects the answer, as unsignedAnswerIsInvalidData expects.
        return answer == null ? null : new String(answer, StandardCharsets.UTF_8);
    }

    private List<String> takeEvents() {
        // Copies, then clears, so each assertion sees only the events since the last take.
        List<String> taken = new ArrayList<String>(events);
        events.clear();
        return taken;
    }

    @Test
    public void dnsManagerAsksTheServerOnceAndAgainAfterDegradation() {
        DnsManager dns = DnsManager.getInstance(null);
        // The first lookup asks the server and yields exactly one start event and one suc event.
        assertEquals("127.0.0.1", dns.getSuitableDnsIp("dns.invalid"));
        assertEquals(List.of("start dns.invalid", "suc 127.0.0.1"), takeEvents());
        server.stop();
        // With the server stopped, this answer can only come from DnsManager's cache.
        assertEquals("cached", "127.0.0.1", dns.getSuitableDnsIp("dns.invalid"));

        // Degrading the IP drops it, so the next lookup asks the stopped server and gets null.
        dns.degradationHostUnuseIp("dns.invalid", "127.0.0.1");
        assertNull("asked again, from a server that is down", dns.getSuitableDnsIp("dns.invalid"));
        assertTrue(events.contains("degradation 127.0.0.1"));
    }

    @Test
    public void dnsManagerAnswersNullWithoutAnIp() {
        DnsManager dns = DnsManager.getInstance(null);
        // The server's answer for an unmapped host has no "res" field, and the lookup gives null.
        assertNull("no \"res\" for an unknown host", dns.getSuitableDnsIp("unknown.invalid"));
        // With sSwitch off, lookups give null even for a mapped host.
        DnsManager.sSwitch = false;
        assertNull(dns.getSuitableDnsIp("dns.invalid"));
        DnsManager.sSwitch = true;
        // An empty Bundle drops HOUYI_SERVER_URL.
        GameHost.setMetaData(new Bundle());
        assertNull("HOUYI_SERVER_URL unset", dns.getSuitableDnsIp("dns.invalid"));
    }

    @Test
    public void postFallsBackToTheHttpDnsIpAndThenUsesItDirectly() throws IOException {
        // First post: the domain cannot resolve, so HttpConnection retries through the HTTP DNS
        // IP; the states run 0, then 1 with an extra, and end in 5, and the response code is 200.
        assertEquals("{\"code\":0,\"received\":{\"amount\":\"600\"}}", post("fallback.invalid", "/pay"));
        List<String> states = takeEvents();
        assertEquals("0", states.get(0));
        assertTrue(states.get(1).startsWith("1 "));
        assertEquals("5", states.get(states.size() - 1));
        assertEquals(200, http.getRespCode());

        // A second post to the same host goes straight to the known IP: only states 0, 2 and 4,
        // and no DNS events.
        assertEquals("{\"code\":0,\"received\":{\"amount\":\"600\"}}", post("fallback.invalid", "/pay"));
        assertEquals(List.of("0", "2", "4"), takeEvents());
    }

    @Test
    public void hostMarkedForIpUseFetchesANewIpWhenTheCachedOneIsGone() throws IOException {
        // A first post leaves gone.invalid set up for IP use, as in the fallback test.
        post("gone.invalid", "/pay");
        // Marking the cached IP unused makes the next post ask the DNS server again, so start and
        // suc come before the 0, 2, 4 states.
        UCDNSHelper.setUnusedIPFromCacheByHostName("gone.invalid", "127.0.0.1");
        takeEvents();
        assertEquals("{\"code\":0,\"received\":{\"amount\":\"600\"}}", post("gone.invalid", "/pay"));
        assertEquals(List.of("start gone.invalid", "suc 127.0.0.1", "0", "2", "4"), takeEvents());
    }

    @Test
    public void failingIpIsDroppedEverywhereAndTheErrorRethrown() {
        try {
            post("dead.invalid", "/pay");
            fail("the ip's IOException is rethrown");
        } catch (IOException expected) {
            List<String> states = takeEvents();
            // The failed IP is degraded in DnsManager, the last state is 7, and UCDNSHelper no
            // longer rewrites the host's URL, answering "".
            assertTrue(states.contains("degradation 127.0.0.2"));
            assertEquals("7", states.get(states.size() - 1));
            assertEquals("", UCDNSHelper.replaceHostURLToIpURL("http://dead.invalid/pay"));
        }
    }

    @Test
    public void httpsPostToAnIpStaysHttps() throws IOException {
        // Thread-safe because the accept thread writes it while the test thread reads it.
        List<Integer> firstBytes = new CopyOnWriteArrayList<Integer>();
        try (ServerSocket ip = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = ip.accept()) {
                        firstBytes.add(socket.getInputStream().read());
                    } catch (IOException closed) {
                        // Closing the ServerSocket at the end of the try makes accept throw, which
                        // ends this thread.
                        return;
                    }
                }
            }).start();
            String url = "https://tls.invalid:" + ip.getLocalPort() + "/pay";
            for (String lastState : new String[]{"7", "6"}) { // the ip after the domain failed, then the ip of a host marked for ip use
                try {
                    // The socket never completes a handshake, so each post throws an IOException.
                    http.getBodyStrByPostEx(url, Collections.singletonMap("amount", "600"), new UCDNSLog());
                    fail("the ip answers no TLS");
                } catch (IOException expected) {
                    List<String> states = takeEvents();
                    assertEquals(lastState, states.get(states.size() - 1));
                }
                // From the second pass on the host is marked for IP use, which ends its states in
                // 6 instead of 7.
                UCDNSHelper.setNeedUserIp("tls.invalid", true);
            }
        }
        assertEquals("a TLS handshake (0x16) each time, never a cleartext post", List.of(0x16, 0x16), firstBytes);
    }

    @Test
    public void unsignedAnswerIsInvalidData() throws IOException {
        assertNull(post("127.0.0.1", "/config"));
        assertEquals(List.of("0", "1 data is invalid", "8 data is invalid"), takeEvents());
    }
}

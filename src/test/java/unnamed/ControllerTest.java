/*
 * Starts two discovery controllers on the loopback interface with different names and ports. It
 * waits for each to list the other as its single peer, and checks that the advertised name, host,
 * port, platform and interop version come through.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.net.Inet4Address;
import java.net.InetAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fensalix.bfolders.base.PeerInfo;

/** Two discovery controllers bound to the loopback address find each other over multicast DNS. */
class ControllerTest {

	final Controller first = new Controller();
	final Controller second = new Controller();

	static DiscoveryParams params(String name, int port) throws Exception {
		DiscoveryParams key = new DiscoveryParams();
		key.networkInterface = new PeerInfo("lo", "lo", (Inet4Address) InetAddress.getByName("127.0.0.1"));
		key.port = port;
		key.name = name;
		key.platform = "Desktop";
		key.interopVersion = 2;
		return key;
	}

	/**
	 * Polls every 100 ms for up to 300 rounds, about 30 seconds, and then requires exactly one
	 * peer.
	 */
	static NetworkPeer awaitPeer(Controller controller) throws InterruptedException {
		for (int i = 0; i < 300 && controller.getAddresses().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, controller.getAddresses().size(), "peers found");
		return (NetworkPeer) controller.getAddresses().get(0);
	}

	/**
	 * Stops both controllers after each test, also when an assertion has failed.
	 */
	@AfterEach
	void stop() {
		first.stop();
		second.stop();
	}

	@Test
	void controllersFindEachOtherAndResolveThePort() throws Exception {
		first.setInput(params("first peer", 41001));
		second.setInput(params("second peer", 41002));
		first.start();
		second.start();

		NetworkPeer found = awaitPeer(first);
		assertEquals("second peer", found.label);
		assertEquals("127.0.0.1", found.hostName);
		assertEquals(41002, found.port);
		assertTrue(found.byAddress);
		assertEquals("Desktop", found.description);
		assertEquals(2, found.secondaryPort);
		assertEquals(41001, awaitPeer(second).port);
	}
}

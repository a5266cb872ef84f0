/*
 * Feeds three malformed licence keys to the licence key page and to KeyHandler.activate, and
 * expects both to reject each one. The program's HTTP proxy is set to a local port that was just
 * closed before the checks run.
 */
package com.selsavio.registration;

import java.net.ServerSocket;
import java.nio.file.Files;

import junit.framework.TestCase;

import com.selsavio.registration.activationwizard.LicenseKeyPage;

/**
 * The licence check's own form check on a typed key. The server's answer to a key that passes it
 * is not reached here: no test makes such a key.
 */
public class LicenseCheckTest extends TestCase {

	/** Keys of a wrong type, a wrong length and a wrong checksum. */
	private static final String[] MALFORMED = { "B1000000000FFFFFFFF", "A1000000000FFFF", "A1000000000FFFFFFFF" };

	public void testMalformedKeyNeverReachesTheServer() throws Exception {
		// A new home folder, so no licence state saved by another run affects the checks.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// The program's requests go through a proxy at a closed port: a request would fail the
		// activation with an IOException.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		// The free port's number was read before closing, so nothing is listening on it.
		closed.close();
		for (String key : MALFORMED) {
			LicenseKeyPage page = new LicenseKeyPage();
			page.setLicenseKey(key);
			assertFalse(key, page.isNextPageEnabled());
			// For each key, both the page's Next state and the activation result must be false.
			assertFalse(key, KeyHandler.getInstance().activate(key));
		}
	}
}

package com.selsavio.registration;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.CRC32;

import junit.framework.TestCase;

import keyserver.LicenseServerStandIn;

import org.eclipse.swt.widgets.Shell;

import com.selsavio.base.SwtThread;
import com.selsavio.registration.activationwizard.ActivationResultPage;
import com.selsavio.registration.activationwizard.LicenseKeyPage;
import com.sun.net.httpserver.HttpServer;

/**
 * The licence check against the licence-server stand-in, which refuses every key.
 */
public class LicenseCheckTest extends TestCase {

	private HttpServer server;
	private boolean alertShown;

	protected void setUp() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		server = LicenseServerStandIn.start(0);
		useProxyPort(server.getAddress().getPort());
	}

	protected void tearDown() {
		server.stop(0);
	}

	private static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** A key of the right form (type, code and checksum) that no server has issued. */
	private static String wellFormedKey() throws Exception {
		String start = "A1" + "123456789";
		CRC32 crc = new CRC32();
		crc.update(start.getBytes("ASCII"));
		return start + String.format("%08X", crc.getValue());
	}

	public void testWellFormedKeyTypedInTheWizardIsRefusedByTheServer() throws Exception {
		LicenseKeyPage page = new LicenseKeyPage();
		page.setLicenseKey(wellFormedKey());
		assertTrue(page.isNextPageEnabled());
		page.getNextPageTransitionTask().run();
		ActivationResultPage result = (ActivationResultPage) page.getNextPage();
		assertFalse(result.isActivationSuccessful());
		assertEquals("Invalid Key!", result.getText());
	}

	public void testMalformedKeyNeverReachesTheServer() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		useProxyPort(port);
		String key = wellFormedKey();
		String wrongChecksum = key.substring(0, 18) + (key.charAt(18) == '0' ? '1' : '0');
		LicenseKeyPage page = new LicenseKeyPage();
		page.setLicenseKey(wrongChecksum);
		assertFalse(page.isNextPageEnabled());
		assertFalse(KeyHandler.getInstance().activate(wrongChecksum));
		assertFalse(KeyHandler.getInstance().activate("B1" + key.substring(2)));
	}

	public void testRefusedStoredKeyLeadsToTheLicenceAlert() throws Exception {
		assertFalse(KeyHandler.getInstance().activate(wellFormedKey()));
		SwtThread.getInstance();
		Thread check = new Thread(new Runnable() {
			public void run() {
				new LicenseCheck().run();
			}
		});
		check.setDaemon(true);
		check.start();
		long until = System.currentTimeMillis() + 30000;
		while (!alertShown && System.currentTimeMillis() < until) {
			Thread.sleep(200);
			SwtThread.syncExec(new Runnable() {
				public void run() {
					for (Shell shell : SwtThread.getDisplay().getShells()) {
						if ("License Alert".equals(shell.getText()) && shell.isVisible())
							alertShown = true;
					}
				}
			});
		}
		assertTrue(alertShown);
	}
}

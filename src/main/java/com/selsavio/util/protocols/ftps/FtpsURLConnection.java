/*
 * Uses Apache Commons Net's FTPSClient to serve a URL as a URLConnection. connect logs in with the
 * URL's user info, or anonymously, checks the reply after each step, and disconnects before
 * throwing if any step is refused; it then switches to passive binary mode. getInputStream and
 * getOutputStream each connect first, open one retrieve or store stream for the URL's file, and
 * wrap it so that closing the stream also ends the FTP session. The timeout must be set before
 * connect to apply.
 */
package com.selsavio.util.protocols.ftps;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.log4j.Logger;

public class FtpsURLConnection extends URLConnection {
	private static final Logger trace = Logger.getLogger("trace");

	private Proxy proxy;
	private FTPSClient ftps;
	private Output out;
	private InputStream in;
	/**
	 * Connect timeout in milliseconds, applied to each new client; it defaults to zero.
	 */
	private int timeout;

	public FtpsURLConnection(URL u, Proxy p) {
		super(u);
		proxy = p;
	}

	@Override
	public void connect() throws IOException {
		// An already connected client is reused, so calling both stream getters logs in only once.
		if (ftps != null && ftps.isConnected()) return;
		
		try {
			ftps = new FTPSClient();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		ftps.setConnectTimeout(timeout);

		trace.info("Connecting to " + getURL().getHost());
		// A port of -1 means the URL gave none, so the client's default port is used.
		if (getURL().getPort() != -1) {
			ftps.connect(getURL().getHost(), getURL().getPort());
		} else {
			ftps.connect(getURL().getHost());
		}

		String username;
		String password;
		if (getURL().getUserInfo() != null && getURL()
				.getUserInfo().contains(":")) {
			// The -1 limit keeps trailing empty strings, so "name:" yields an empty password; any
			// text after a second colon is ignored.
			String[] login = getURL().getUserInfo().split(":", -1);
			// Percent-encoded characters in the user info are decoded as UTF-8.
			username = URLDecoder.decode(login[0], "UTF-8");
			password = URLDecoder.decode(login[1], "UTF-8");
		} else {
			username = "anonymous";
			password = "";
		}

		int reply = ftps.getReplyCode();

		// After connection attempt, you should check the reply code to verify
		// success.
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftps.disconnect();
			throw new IOException(
					String.format("FTP server refused connection (%d)", reply));
		}

		trace.info("Logging in as " + username);
		// Both the reply code and this boolean are checked, since each can report a failed login.
		boolean loginSuccessfully = ftps.login(username, password);

		reply = ftps.getReplyCode();

		if (!FTPReply.isPositiveCompletion(reply)) {
			ftps.disconnect();
			throw new IOException(
					String.format("Unable to login (%d)", reply));
		}

		if (!loginSuccessfully) {
			ftps.disconnect();
			throw new IOException("Login failed");
		}

		// The reply to PWD is checked to confirm the session works after login.
		ftps.pwd();

		reply = ftps.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftps.disconnect();
			throw new IOException(
					String.format("Unable to pwd (%d)", reply));
		}

		// PASV is sent and its reply checked; enterLocalPassiveMode then makes later transfers use
		// passive data connections.
		ftps.pasv();

		reply = ftps.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftps.disconnect();
			throw new IOException(
					String.format("Unable to PASV (%d)", reply));
		}

		ftps.enterLocalPassiveMode();

		// Binary type, so files transfer byte for byte with no line-ending conversion.
		ftps.setFileType(FTP.BINARY_FILE_TYPE);
	}

	/**
	 * Closing the download stream also disconnects the client, ending the session.
	 */
	private static class Input extends FilterInputStream {

		private FTPSClient ftps;
		
		public Input(FTPSClient ftps, InputStream in) {
			super(in);
			this.ftps = ftps;
		}

		@Override
		public void close() throws IOException {
			super.close();
			ftps.disconnect();
		}

	}

	private static class Output extends FilterOutputStream {
		
		private FTPSClient ftps;

		public Output(FTPSClient ftps, OutputStream out) {
			super(out);
			this.ftps = ftps;
		}

		@Override
		public void close() throws IOException {
			super.close();
			ftps.disconnect();
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		// The stream is opened once, and later calls return the same one.
		if (in == null) {
			trace.info("Opening download stream for " + getURL().getFile());
			// A null stream means the server refused; the reply string is read first so it can go
			// into the error message.
			InputStream ftpsinput = ftps.retrieveFileStream(getURL().getFile());
			
			String reply = ftps.getReplyString();

			if (ftpsinput == null) {
				ftps.disconnect();
				throw new IOException(
						String.format("Unable to open download stream: %s", reply));
			}
			in = new Input(ftps, ftpsinput);
		}
		return in;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		connect();
		if (out == null) {
			trace.info("Opening upload stream for " + getURL().getFile());
			// As with downloads, a null stream means the server refused the store, and the reply
			// text is reported.
			OutputStream ftpsOutput = ftps.storeFileStream(getURL().getFile());
			
			String reply = ftps.getReplyString();

			if (ftpsOutput == null) {
				ftps.disconnect();
				throw new IOException(
						String.format("Unable to open upload stream: %s", reply));
			}
			out = new Output(ftps, ftpsOutput);
		}
		return out;
	}

	@Override
	public void setConnectTimeout(int timeout) {
		// Only stored here; it takes effect when connect creates the next client.
		this.timeout = timeout;
	}
	
}

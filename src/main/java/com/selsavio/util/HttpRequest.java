/*
 * Fetches and sends data over HTTP(S) with one-minute connect and read timeouts. GET requests run
 * through getWebBytes, which the string and map-based helpers wrap. POST and PUT run through
 * sendDataRequest, which asks getPostHeader whether a subclass wants to prepend a raw header
 * instead of setting connection properties. getWebStringSsl skips URLConnection and writes an
 * HTTP/1.1 GET by hand onto an SSL socket; the disableSslValidation flag picks which socket
 * factory creates that socket. Map parameters are URL-encoded as UTF-8 by keyValuePairsToString
 * for both post and get.
 */
package com.selsavio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

public class HttpRequest {
    
    /** The maximum time to wait for a connection or header. */
	
	 // one minute
    protected static final int TIMEOUT = 60 * 1000;

    protected String query = null;

	/**
	 * Read only by getWebStringSsl; when true, that method builds its own SSLContext from
	 * promiscuousTrustManager instead of using the default SSL socket factory.
	 */
	protected boolean disableSslValidation = false;
    
    public void setDisableSslValidation(boolean disableSsl) {
        this.disableSslValidation = disableSsl;
    }

    public String getWebString(String inURL) throws IOException {

		return getWebString(inURL, null);

	}

	public String getWebString(String inURL, String credentials)
			throws IOException {
		// The bytes are decoded with the platform default charset.
		return new String(getWebBytes(inURL, credentials));
	}

	/**
	 * Reads the whole response body into memory in 512-byte chunks. Credentials are not encoded
	 * here: they go out verbatim after "Basic ", so callers pass them in the encoded form that
	 * Basic authentication uses.
	 */
	public byte[] getWebBytes(String inURL, String credentials)
			throws IOException {
		URL url = new URL(inURL);
		URLConnection urlC = url.openConnection();
		urlC.setConnectTimeout(TIMEOUT);
		urlC.setReadTimeout(TIMEOUT);
		if (credentials != null) {
			urlC.setRequestProperty("Authorization", "Basic " + credentials);
		}
		urlC.connect();
		InputStream in = urlC.getInputStream();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] bytes = new byte[512];
		int count;
		while ((count = in.read(bytes, 0, bytes.length)) != -1) {
			bout.write(bytes, 0, count);
		}
		in.close();
		in = null;
		
		// The guard avoids building a decoded copy of the body when debug logging is off.
		if(trace.isDebugEnabled()) {
			trace.debug(String.format("Received from %s:\n%s", inURL, new String(bout.toByteArray())));
		}

		return bout.toByteArray();
	}
	
	/**
	 * Subclasses may return a raw header that is sent in front of the request body.
	 * When null, the request is sent with regular connection properties.
	 */
	protected String getPostHeader(URL url, String post) {
		// Returning null keeps sendDataRequest on its property-based path.
		return null;
	}
	
	public String postWebString(String url, String post)
			throws IOException {

		// The body must already be form-encoded, for example by keyValuePairsToString as post
		// does.
		return postString(url, post, "application/x-www-form-urlencoded");

	}

    public String postString(String URL, String post, String contentType)
		throws IOException {

		return sendDataRequest("POST", URL, post, contentType);

    }
	
    public String putString(String URL, String data, String contentType)
		throws IOException {

		return sendDataRequest("PUT", URL, data, contentType);

    }
	
	/**
	 * Writes requestData as the body and returns the response body as a string. On failure it logs
	 * the error stream, then rethrows the original IOException. The header hook is asked before
	 * the connection is opened.
	 */
	public String sendDataRequest(String method, String urlString, String requestData, String contentType)
		throws IOException {

		URL url = new URL(urlString);
		
		String header = getPostHeader(url, requestData);
		
		HttpURLConnection urlC = (HttpURLConnection) url.openConnection();
		urlC.setDoInput(true);
		urlC.setDoOutput(true);
		urlC.setConnectTimeout(TIMEOUT);
		urlC.setReadTimeout(TIMEOUT);
		PrintWriter wr = null;
		InputStream in = null;
		
		// When a subclass supplies a header, the method, content type, length and caching keep the
		// connection defaults, and the header text is prepended to the body instead. With doOutput
		// set, HttpURLConnection sends a default-method request as POST once output is written.
		if(header == null)
		{
			urlC.setUseCaches (false);
			urlC.setRequestMethod(method);
			urlC.setRequestProperty("Content-Type", contentType);
			// The length is the character count of requestData, e.g. "a=1&b=2" gives 7.
			urlC.setRequestProperty("Content-Length", String.valueOf(requestData.length()));
		}
		urlC.connect();
		wr = new PrintWriter(urlC.getOutputStream());
		
		// Example: header "X\r\n" with data "a=1" sends "X\r\na=1"; with no header only "a=1" is
		// sent.
		String data = (header == null ? "" : header) + requestData;
		
		trace.debug("POSTing to "+url+":\n"+data);
		
		wr.print(data);
		wr.flush();
		// Closing the writer ends the request body before the response is read.
		wr.close();
		wr = null;

        try {
            in = urlC.getInputStream();
            String r = new String(SUtility.readBytesFromStream(in));
            trace.debug(url + " response: " + r);
            return r;
        } catch (IOException e) {
            // getErrorStream returns null when the server sent no error body, so in that case
            // nothing extra is logged.
            InputStream err = urlC.getErrorStream();
            if (err != null) {
                trace.warn("Got 500 error: "
                        + new String(SUtility.readBytesFromStream(err)));
            }
            // Callers get the same exception whether or not an error body was logged.
            throw e;
        }
    }

    /**
     * Entries with null values are dropped before posting.
     */
    public String post(String url, Map<String, String> keyValuePairs)
        throws IOException {

		return postWebString(url, keyValuePairsToString(keyValuePairs));
	}
	
	public String get(String url, Map<String, String> keyValuePairs)
		throws IOException {

		String queryString = keyValuePairsToString(keyValuePairs);
		return getWebString(queryString.length() == 0 ? url
				: url + (url.indexOf('?') < 0 ? "?" : "&") + queryString);
	}
	
	/**
	 * Pairs follow the map's key iteration order and are each joined with '&', and the trailing
	 * '&' is then removed. For example, {k: "v", n: null} gives "k=v", and an empty map gives "".
	 */
	private String keyValuePairsToString(Map<String, String> keyValuePairs) {
        
        StringBuffer postData = new StringBuffer("");
		for (String key : keyValuePairs.keySet()) {
			String value = keyValuePairs.get(key);
			if (value == null) {
				continue;
			}
			try {
                postData.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
			} catch (UnsupportedEncodingException e) {
				// We really should be able to assume that UTF-8 is supported, so we make
				// this a runtime exception.
				throw new RuntimeException(e);
			}
		}
        if (postData.length() > 0) {
            // remove the last '&' charactor 
            postData.deleteCharAt(postData.length() - 1);
        }
        return postData.toString();
    }

	/**
	 * Every check is passed to a platform default X509TrustManager fetched afresh on each call;
	 * getAcceptedIssuers falls back to an empty array if none can be obtained.
	 */
	TrustManager[] promiscuousTrustManager = new TrustManager[] {
	         new X509TrustManager() {

				public X509Certificate[] getAcceptedIssuers() {
					try {
						return defaultTrustManager().getAcceptedIssuers();
					} catch (CertificateException e) {
						return new X509Certificate[0];
					}
				}

				public void checkClientTrusted(X509Certificate[] certs,
						String authType) throws CertificateException {
					defaultTrustManager().checkClientTrusted(certs, authType);
				}

				public void checkServerTrusted(X509Certificate[] certs,
						String authType) throws CertificateException {
					defaultTrustManager().checkServerTrusted(certs, authType);
				}

	    } };

	/**
	 * Initialising the factory with a null KeyStore makes it use the JVM's default trust store,
	 * and the first X509TrustManager it yields is returned. Setup failures are wrapped in
	 * CertificateException so the trust-manager methods above can throw them.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available.");
	}

    /**
     * Returns the raw response, status line and headers included, decoded with the platform
     * default charset. The host group allows only word characters, '-' and '.', so a URL with an
     * explicit port, user info or a query directly after the host fails the match and raises
     * IOException.
     */
    public String getWebStringSsl(String inUrl, String credentials) throws IOException {
        String PATTERN = "^(http|https)://([\\w-.]+)+(/.*)?$";
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(inUrl);
        // Stays 80 only for an http URL; https switches to 443.
        int port = DEFAULT_HTTP_PORT;
        String hostName = "";
        String getUrl = "";
        if (matcher.matches()) {
            // Get all groups for this match
            String protocol = matcher.group(1);
            if ("https".equalsIgnoreCase(protocol)) {
                port = DEFAULT_HTTPS_PORT;
            }
            hostName = matcher.group(2);
            getUrl = matcher.group(3) == null ? "/" : matcher.group(3);
        } else {
            throw new IOException("Invalid url format...");
        }
        Socket socket = null;
        
        if(disableSslValidation) {
            // Separate SSL context backed by the platform's default trust store.
             SSLContext sc;
            try {
                // No key managers are given (null), so no client certificate is offered; the trust
                // managers alone decide whether the server is accepted.
                sc = SSLContext.getInstance("SSL");
                sc.init(null, promiscuousTrustManager, new SecureRandom());
            } catch (Exception e) {
                IOException ie = new IOException("Unable to access SSL support.");
                ie.initCause(e);
                throw ie;
            } 
            
            socket = sc.getSocketFactory().createSocket(hostName, port);
        } else {
            socket = SSLSocketFactory.getDefault().createSocket(hostName, port);
        }
        socket.setSoTimeout(TIMEOUT);
        
        // HTTPS endpoint identification makes the handshake also match the certificate against
        // hostName; it must be set before the first write, which starts the handshake.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            SSLParameters params = sslSocket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
        }
        
        
        
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try {
            // Send data
            Writer out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");

            out.write("GET " + getUrl + " HTTP/1.1\r\n");
            // The Host header always carries the port, e.g. "Host: host:443".
            out.write("Host: " + hostName + ":" + port + "\r\n");
            // The server closes the connection after responding, so the read loop below ends at
            // end of stream instead of blocking until the read timeout.
            out.write("Connection: close\r\n");
            // Credentials are written verbatim, as in getWebBytes.
            out.write("Authorization: Basic " + credentials + "\r\n\n");
            out.flush();

            // Receive data
            InputStream in = socket.getInputStream();

            byte[] bytes = new byte[512];
            int count;
            while ((count = in.read(bytes, 0, bytes.length)) != -1) {
                bout.write(bytes, 0, count);
            }
            in.close();
            in = null;

        } finally {
            bout.flush();
            bout.close();
            // Closing in finally releases the socket even when a write or read fails.
            socket.close();
        }
        return bout.toString();
	}
	

	// Logger
	private static Logger trace = Logger.getLogger("trace");

	// Common defaults to encapsulate the "magic numbers". (use the well-known
	// ports as the defaults)
	public static final int DEFAULT_HTTPS_PORT = 443;
	public static final int DEFAULT_HTTP_PORT = 80;

	/**
	 * Asserts that the object is non-null and throws an IllegalStateException
	 * if it is null.
	 */
	public static void requiredNonEmpty(Object object, String fieldName)
			throws IllegalStateException {
		// Only null is rejected; an empty string passes here, unlike in requiredNonEmptyString.
		if (object == null) {
			throw new IllegalStateException("Field " + fieldName
					+ " is required to be set");
		}

	}

	public static void requiredNonEmptyString(String string, String fieldName)
			throws IllegalStateException {
		// There is no trim, so a string of only spaces passes.
		if (string == null || string.equals("")) {
			throw new IllegalStateException("Field " + fieldName
					+ " is required to be set");
		}

	}

}

/*
 * Serves canned bytes per URL in place of network reads; getWebString and get call getWebBytes, so
 * they return these bytes too.
 */
package com.selsavio.util;

import java.io.IOException;
import java.util.HashMap;

public class MockHttpRequest extends HttpRequest {

	public HashMap<String, byte[]> perUrlBytes = new HashMap<String, byte[]>();

    @Override
    public byte[] getWebBytes(String inURL, String credentials) throws IOException {
    	// Keys must match exactly. An unregistered URL throws IOException, while a URL registered
    	// with null returns null.
    	if (perUrlBytes.containsKey(inURL)) {
    		return perUrlBytes.get(inURL);
    	} else {
    		throw new IOException("No sucn URL found: " + inURL);
    	}
    }

    public void setReturnForUrl(String inUrl, byte[] sampleBytes) {
    	perUrlBytes.put(inUrl, sampleBytes);
    }
}

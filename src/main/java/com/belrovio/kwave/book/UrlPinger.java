/*
 * Runnable that sends one GET request to its url, with 10 s connect and read timeouts, and reads
 * only the response code so that the request completes; errors are printed and the connection is
 * closed when it was opened.
 */
package com.belrovio.kwave.book;

import java.net.HttpURLConnection;
import java.net.URL;

class UrlPinger implements Runnable {
        final GCMIntentService service;
    	private final String url;
    	UrlPinger(GCMIntentService s, String u) {
    		service = s;
    		url = u;
    	}
    	@Override
    	public void run() {
    		HttpURLConnection conn = null;
    		try {
    			URL u = new URL(url);
    			conn = (HttpURLConnection)u.openConnection();
    			conn.setUseCaches(false);
    			conn.setConnectTimeout(10000);
    			conn.setReadTimeout(10000);
    			conn.connect();
    			conn.getResponseCode();
    		}
    		catch(Exception e) { e.printStackTrace(); }
    		finally {
    			if (conn != null) {
    				conn.disconnect();
    			}
    		}
    	}
    }

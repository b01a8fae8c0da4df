/*
 * Starts a local house service once and sends the JVM's plain HTTP requests to it through the
 * proxy properties.
 */
package com.zenvilor;

import houseservice.HouseService;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Points the app's hosts (api.example, img.example) at the stand-in house service: the service
 * runs on this machine and the JVM's HTTP proxy setting routes every request to it.
 */
public class HouseServiceSetup {
	/**
	 * Zero means the service has not been started; start() is synchronized so two callers cannot
	 * both start it.
	 */
	private static int port;

	/**
	 * Starts the service on the first call, then sets http.proxyHost/http.proxyPort to it (and
	 * clears http.nonProxyHosts) on every call.
	 */
	public static synchronized void start() {
		if (port == 0) {
			try {
				port = HouseService.start();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		// The properties are set again on every call, so a test that changed them gets them back.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.clearProperty("http.nonProxyHosts");
	}
}

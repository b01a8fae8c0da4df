/*
 * Delays one web-service request so a test can change the app's state while that request is in
 * flight. The constructor keeps the current http.proxyPort as the service port, listens on a free
 * loopback port, points the proxy setting there and accepts connections on a daemon thread. Each
 * connection is handled by pass on a thread of its own. Calls go in order: construct, trigger the
 * request, awaitRequest (which also restores the proxy port so later requests go straight to the
 * service), then release.
 */
package com.zenvilor.harness;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A slow network for the app's next web-service request: the proxy setting points here, that
 * request is held until released and then passed on to the house service, whose answer goes back
 * as it comes. Other requests (images) pass at once.
 */
public class HeldRequest {
	/**
	 * Read once, before the constructor redirects the proxy. Integer.getInteger gives null when
	 * the property is unset, and unboxing it then throws NullPointerException.
	 */
	private final int servicePort = Integer.getInteger("http.proxyPort");
	private final ServerSocket socket;
	/**
	 * Both latches start at 1, so each trips exactly once: arrived on the first matching request,
	 * released on release().
	 */
	private final CountDownLatch arrived = new CountDownLatch(1);
	private final CountDownLatch released = new CountDownLatch(1);

	/** Points the proxy setting here. */
	public HeldRequest() throws IOException {
		// Port 0 takes any free port, with a backlog of 50, bound to loopback only.
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		daemon(() -> {
			try {
				while (true) {
					Socket app = socket.accept();
					daemon(() -> pass(app));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Waits until the request is held, then points the proxy setting back at the service. */
	public void awaitRequest() throws InterruptedException {
		if (!arrived.await(5, TimeUnit.SECONDS)) {
			throw new IllegalStateException("no request arrived");
		}
		System.setProperty("http.proxyPort", String.valueOf(servicePort));
	}

	/** Lets the held request on to the service. */
	public void release() {
		released.countDown();
	}

	/** Reads the request line, holds the first web-service request, then joins the connection to the service. */
	private void pass(Socket app) {
		try {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			InputStream in = app.getInputStream();
			for (int next = in.read(); next != -1 && next != '\n'; next = in.read()) {
				line.write(next);
			}
			// The newline that ended the loop is written back so the forwarded request line stays
			// intact. At end of stream a newline is appended anyway.
			line.write('\n');
			// Only the first match is held, because later matches see a count of 0. The headers
			// and body that follow stay unread in the socket until copy forwards them.
			if (line.toString("ISO-8859-1").contains("api.example") && arrived.getCount() > 0) {
				arrived.countDown();
				released.await();
			}
			Socket service = new Socket("127.0.0.1", servicePort);
			service.getOutputStream().write(line.toByteArray());
			// One direction runs on a new daemon thread and the other on this one. Closing a
			// socket's stream closes the socket, so when either copy ends it also ends the other.
			daemon(() -> copy(app, service));
			copy(service, app);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	private static void copy(Socket from, Socket to) {
		// Each chunk is flushed at once, so an answer reaches the app as it arrives rather than
		// when the connection closes.
		byte[] buffer = new byte[8192];
		try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
			for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
				out.write(buffer, 0, read);
				out.flush();
			}
		} catch (IOException e) {
			// 一端关闭：转发结束
		}
	}
}

/*
 * Carries one piece of data received from a socket together with the server and channel it came
 * from, in public fields set once by the constructor.
 */
package com.cyrano.jcrb.listen;

import java.io.InputStream;
import java.nio.channels.SocketChannel;

class ServerDataEvent {
	public NioServer server;
	public SocketChannel socket;
	public InputStream data;

	public ServerDataEvent(NioServer server, SocketChannel socket,
			InputStream data) {
		this.server = server;
		this.socket = socket;
		this.data = data;
	}
}

package com.cyrano.jcrb.listen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Local proxy end: streams what the remote host answers back to the client channel.
 */
public class NioServer {

	/**
	 * Writes the remote reply to the client until the remote closes, then closes both.
	 */
	public void send(SocketChannel socket, InputStream data) {
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = data.read(buffer)) != -1) {
				ByteBuffer buf = ByteBuffer.wrap(buffer, 0, len);
				while (buf.hasRemaining()) {
					socket.write(buf);
				}
			}
			data.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

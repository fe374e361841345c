package com.cyrano.jcrb.listen;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.List;

public class EchoWorker implements Runnable {

	private List queue = new LinkedList();
	byte[] dataCopy = new byte[4096];
	private String remote_url = "";
	private String remoteHost;
	private SocketAddress address;

	public void processData(NioServer server, SocketChannel socket,
			byte[] data, int count) {

		String old_request = new String(data);
		// Each occurrence of the local address in the request text is replaced by the remote host
		// that getLocalURL recorded.
		String remote_request = old_request.replace("127.0.0.1:9090",
				this.remoteHost);
		Socket remoteSocket = new Socket();
		try {
			remoteSocket.connect(address);
			Log.e("##########", "..........remote Server connected..........");
			InputStream in_remoteSocket = remoteSocket.getInputStream();
			OutputStream out_remoteSocket = remoteSocket.getOutputStream();
			out_remoteSocket.write(remote_request.getBytes());
			out_remoteSocket.flush();

			synchronized (queue) {

				queue.add(new ServerDataEvent(server, socket,
						in_remoteSocket));
				// Wakes the run() thread if it is waiting on an empty queue.
				queue.notify();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public String getLocalURL(String url) {
		
		this.remote_url = url;
		URI originalURI = URI.create(url);
		remoteHost = originalURI.getHost();
		String localURL = "";
		if(originalURI.getPort()!=-1){
			this.address = new InetSocketAddress(remoteHost, originalURI.getPort());
			localURL = url.replace(remoteHost+":"+originalURI.getPort(), "127.0.0.1:9090");
		}else{
			this.address = new InetSocketAddress(remoteHost, 80);
			localURL = url.replace(remoteHost, "127.0.0.1:9090");
		}
		Log.v("$$444$$$$$$$$$", localURL);
		return localURL;
	}

	@Override
	public void run() {
		ServerDataEvent dataEvent;

		while (true) {
			// Wait for data to become available
			synchronized (queue) {
				// Loops instead of checking once, so a wakeup that finds the queue empty waits
				// again. Interrupts are ignored.
				while (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
					}
				}
				dataEvent = (ServerDataEvent) queue.remove(0);
			}
			// Return to sender
			dataEvent.server.send(dataEvent.socket, dataEvent.data);

		}
	}
}

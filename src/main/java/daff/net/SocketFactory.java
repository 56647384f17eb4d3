package daff.net;

import daff.util.Utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections on one server socket in a background thread and hands each socket to the
 * consumer.
 */
public final class SocketFactory{
	
	ServerSocket serverSocket;
	volatile Thread listenThread;
	SocketConsumer consumer;
	boolean stopOnError=true;
	
	/**
	 * Clearing listenThread ends the accept loop the next time it checks; closing the server
	 * socket wakes it from accept and lets go of the port.
	 */
	public void stop() throws IOException {
	    if (listenThread != null) {
	        listenThread.interrupt();
	        listenThread=null;
	        serverSocket.close();
	    }
	}
	
	public SocketFactory(int port,SocketConsumer consumer) throws IOException {
		this(new ServerSocket(port),consumer);
	}
	
	public SocketFactory(ServerSocket serverSocket,SocketConsumer consumer) {
		this.serverSocket=serverSocket;
		this.consumer=consumer;
	}
	
	public void setStopOnError(boolean b) {
		this.stopOnError=b;
	}
	public boolean getStopOnError() {
		return this.stopOnError;
	}
	
	/**
	 * Does nothing while a listen thread is set, so repeated calls start only one.
	 */
	public void start() {
		if (this.listenThread==null) {
			this.listenThread=new ListenThread(this);
			this.listenThread.start();
		}
	}
	
	private static class ListenThread extends Thread{
		final SocketFactory factory;
		
		public ListenThread(SocketFactory factory) {
			super("socketFactoryListenThread");
			this.factory=factory;
		}

		public void run() {
			// runs until the factory drops its reference to this thread
			while (factory.listenThread==this) {
				// The delay is read before every accept, so the consumer can pace incoming
				// connections.
				if (factory.consumer!=null && factory.consumer.getAcceptDelay()>0) {
					Utils.sleep(factory.consumer.getAcceptDelay());
				}
				try {
					Socket socket=factory.serverSocket.accept();
					// A socket the consumer refuses, or one taken after stop(), is closed here; an
					// accepted socket then belongs to the consumer.
					if (factory.consumer==null || factory.listenThread!=this
							|| !factory.consumer.consumeSocket(socket)) {
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// With stopOnError off, a failing accept is logged and the loop tries again.
					if (factory.stopOnError) {
						break;
					}
				}
			}
			
			try {
				factory.serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A thread that stop() let go of leaves the reference to whatever start() made since.
			if (factory.listenThread==this) factory.listenThread=null;
		}
	}
}

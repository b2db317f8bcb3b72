/*
 * Accepts chat connections on listenPort and starts a SocketHandler thread for each, all sharing
 * the same MainFrame for display.
 */
package service;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import ui.MainFrame;

// 监听服务线程
public class ListenThread implements Runnable {
	private int listenPort;
	private MainFrame mainFrame;

	public ListenThread(int listenPort, MainFrame mainFrame) {
		this.listenPort = listenPort;
		this.mainFrame = mainFrame;
	}

	// 监听请求，一个请求就启动一个线程来处理它
	@Override
	public void run() {
		try {

			// A bind or accept failure prints the trace and ends this listener; connections
			// already handed off keep running on their own threads.
			ServerSocket server = new ServerSocket(listenPort);
			while (true) {

				Socket socket = server.accept();
				System.out.println("新来一个socket...");
				System.out.println(socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
				SocketHandler handler = new SocketHandler(socket, mainFrame);
				Thread thread = new Thread(handler);
				thread.start();
				System.out.println("启动一个线程来处理...");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}

/*
 * Accepts file connections on filePort and hands each to a FileSocket on its own thread, so
 * several transfers can run at once.
 */
package service;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class FileListener implements Runnable {
	private int filePort;// 服务器端口

	public FileListener(int filePort) {
		this.filePort = filePort;
	}

	// 监听请求，一个请求就启动一个线程来处理它
	@Override
	public void run() {
		try {
			// If the port cannot be bound, the trace is printed and run returns; otherwise the
			// accept loop never exits.
			ServerSocket server = new ServerSocket(filePort);
			while (true) {
				Socket socket = server.accept();
				System.out.println("新来一个文件socket...");
				System.out.println(socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
				FileSocket handler = new FileSocket(socket);
				Thread thread = new Thread(handler);
				thread.start();
				System.out.println("启动一个线程来处理...");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}

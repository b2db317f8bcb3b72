/*
 * Reads one peer's chat connection line by line and shows each line on the MainFrame, tagged with
 * the peer's address and port.
 */
package service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import ui.MainFrame;

// 针对一个请求而启动的线程，即针对一个客户端
public class SocketHandler implements Runnable {
	private Socket socket;
	private MainFrame mainFrame;

	public SocketHandler(Socket socket, MainFrame mainFrame) {
		this.socket = socket;
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		try {
			// 用于接收消息
			InputStreamReader reader = new InputStreamReader(socket.getInputStream());
			BufferedReader buffer_reader = new BufferedReader(reader);
			while (true) {
				String peer = "<" + socket.getInetAddress().toString() + " : " + socket.getPort() + ">";
				// readLine returns null once the peer closes its side, which ends the loop and the
				// thread; an I/O error ends it through the catch.
				String request = buffer_reader.readLine();
				// 对方关闭连接
				if (request == null) {
					break;
				}
				System.out.println(peer + " say:" + request);
				mainFrame.showReceivedMessage(peer + " say:" + request + "\n");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

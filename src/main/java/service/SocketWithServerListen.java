/*
 * Listens on the long-lived server connection and treats each line as a command: "add=" and
 * "delete=" lines update both Data's client list and the MainFrame list, anything else is shown as
 * a server message.
 */
package service;

import data.Data;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import ui.MainFrame;

/* 服务端和客户端保持连接，监听服务端发来的信息 */
public class SocketWithServerListen implements Runnable {
	private Socket withServerSocket;
	private MainFrame mainFrame;

	public SocketWithServerListen(Socket withServerSocket, MainFrame mainFrame) {
		this.withServerSocket = withServerSocket;
		this.mainFrame = mainFrame;

	}

	@Override
	public void run() {
		try {
			// One reader for the whole loop, so lines that arrive together are all kept.
			InputStreamReader reader = new InputStreamReader(withServerSocket.getInputStream());
			BufferedReader buffer_reader = new BufferedReader(reader);
			while (true) {
				System.out.println("SocketWithServerListen");
				String clientString = buffer_reader.readLine();
				System.out.println("String clientString = buffer_reader.readLine();  clientString");

				// The text before the first "=" picks the action; a line with no "=" is a message.
				// End of stream throws, and the catch below ends this listener.
				String type = clientString.substring(0, Math.max(0, clientString.indexOf("=")));
				if (type.equals("add")) {
					System.out.println("add;");
					// For "add=x:h:9000" the name is "x", the ip "h" and the port 9000; the name
					// ends at the first colon and the ip at the last, so only the ip may hold
					// colons.
					String clientName = clientString.substring(clientString.indexOf("=") + 1,
							clientString.indexOf(":"));
					String clientIP = clientString.substring(clientString.indexOf(":") + 1,
							clientString.lastIndexOf(":"));
					int clientPort = Integer.parseInt(clientString.substring(clientString.lastIndexOf(":") + 1));

					// Data is updated before the UI, and the label built below uses the
					// "name(ip:port)" form that SendFile parses back.
					Data.addOneClient(clientName, clientIP, clientPort);

					String client = clientName + "(" + clientIP + ":" + clientPort + ")";
					mainFrame.addOneClientInList(client);
				} else if (type.equals("delete")) {
					System.out.println("delete;");
					String clientName = clientString.substring(clientString.indexOf("=") + 1,
							clientString.indexOf(":"));
					String clientIP = clientString.substring(clientString.indexOf(":") + 1,
							clientString.lastIndexOf(":"));
					int clientPort = Integer.parseInt(clientString.substring(clientString.lastIndexOf(":") + 1));

					// Data drops the first entry with this ip and port, whatever the name; the
					// list label is rebuilt in the same form as on add.
					Data.deleteOneClient(clientName, clientIP, clientPort);

					String client = clientName + "(" + clientIP + ":" + clientPort + ")";
					mainFrame.deleteOneClientInList(client);
				} else {
					// 消息
					System.out.println("message;");
					mainFrame.showReceivedMessage("服务端 say:" + clientString + "\n");

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Main chat window and the client's entry point. main shows the frame, logs in to the server and
 * loads the roster it returns. It then starts three background threads: one listens for chat on
 * listenPort, one listens for files on listenPort+1, and one reads server pushes. Roster entries
 * are shown as name(ip:port). Each chat line opens a new connection to the selected entry's port.
 * The listener threads are given the frame, which they use to post received text and roster
 * changes.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import service.FileListener;
import service.ListenThread;
import service.SocketWithServerListen;
import util.DataUtil;
import util.MainFrameUtil;

public class MainFrame extends JFrame {
	JTextArea messageArea = new JTextArea();
	DefaultListModel<String> clientListModel = new DefaultListModel<>();
	JList<String> clientList = new JList<>(clientListModel);
	JTextField messageField = new JTextField();
	JButton sendButton = new JButton("发送");
	JButton sendFileButton = new JButton("发送文件");

	public MainFrame(String name) {
		super("聊天客户端 - " + name);
		messageArea.setEditable(false);
		JPanel bottom = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel();
		buttons.add(sendButton);
		buttons.add(sendFileButton);
		bottom.add(messageField, BorderLayout.CENTER);
		bottom.add(buttons, BorderLayout.EAST);
		add(new JScrollPane(messageArea), BorderLayout.CENTER);
		JScrollPane clientPane = new JScrollPane(clientList);
		clientPane.setPreferredSize(new Dimension(200, 0));
		add(clientPane, BorderLayout.EAST);
		add(bottom, BorderLayout.SOUTH);
		sendButton.addActionListener(e -> sendMessage());
		// File sending needs a selected peer; with none selected the click does nothing.
		sendFileButton.addActionListener(e -> {
			if (clientList.getSelectedValue() != null) {
				new FileFrame(clientList.getSelectedValue()).setVisible(true);
			}
		});
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(640, 420);
	}

	// 选中的客户端形如 "name(ip:port)"，连上它的监听端口发一行
	private void sendMessage() {
		String receiver = clientList.getSelectedValue();
		if (receiver == null) {
			return;
		}
		// ip runs from after the first '(' to the last ':', and port from there to the last ')':
		// "ann(host-a:7000)" gives ip host-a and port 7000.
		String ip = receiver.substring(receiver.indexOf("(") + 1, receiver.lastIndexOf(":"));
		int port = Integer.parseInt(receiver.substring(receiver.lastIndexOf(":") + 1, receiver.lastIndexOf(")")));
		// Each message uses a new connection, which try-with-resources closes after the line is
		// flushed. The field is cleared only when the send succeeds, so a failed send leaves the
		// text in place.
		try (Socket socket = new Socket(ip, port)) {
			PrintWriter writer = new PrintWriter(socket.getOutputStream());
			writer.println(messageField.getText());
			writer.flush();
			messageField.setText("");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void showReceivedMessage(String message) {
		// Appends the text as given; callers supply the trailing newline.
		messageArea.append(message);
	}

	public void addOneClientInList(String client) {
		// Roster changes come from network threads, so they are queued on the Swing event thread
		// rather than touching the model directly.
		SwingUtilities.invokeLater(() -> clientListModel.addElement(client));
	}

	public void deleteOneClientInList(String client) {
		// removeElement drops the first equal entry, so the string must match the added form
		// exactly; an unknown entry changes nothing.
		SwingUtilities.invokeLater(() -> clientListModel.removeElement(client));
	}

	// 参数: name serverHost serverPort listenPort
	public static void main(String[] args) throws IOException {
		String name = args[0];
		int listenPort = Integer.parseInt(args[3]);
		MainFrame frame = new MainFrame(name);
		// The frame is published before login so that MainFrameUtil can reach it while the initial
		// roster is loaded.
		MainFrameUtil.mainFrame = frame;
		frame.setVisible(true);

		// 登录: 发 "name:ip:port"，服务端回在线人数，再每人一行 "name:ip:port"
		Socket withServerSocket = new Socket(args[1], Integer.parseInt(args[2]));
		PrintWriter writer = new PrintWriter(withServerSocket.getOutputStream());
		// The advertised IP is the local address of the server connection, that is, the interface
		// that reached the server.
		writer.println(name + ":" + withServerSocket.getLocalAddress().getHostAddress() + ":" + listenPort);
		writer.flush();
		InputStream in = withServerSocket.getInputStream();
		// If the server closes the connection or sends a non-number before the count, parseInt
		// throws and startup aborts.
		int count = Integer.parseInt(readLine(in));
		for (int i = 0; i < count; i++) {
			String client = readLine(in);
			DataUtil.addOneClient(client);
			MainFrameUtil.addOneClient(client);
		}

		// The listeners start only after the roster has been read; SocketWithServerListen then
		// takes over the same stream for the pushes that follow it. The file port is always
		// listenPort+1, matching where SendFile connects for a listed peer.
		new Thread(new ListenThread(listenPort, frame)).start();
		new Thread(new FileListener(listenPort + 1)).start();
		new Thread(new SocketWithServerListen(withServerSocket, frame)).start();
	}

	// 逐字节读一行，不多读：之后的推送留给 SocketWithServerListen
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// Reading one byte at a time stops exactly at the newline, whereas a buffered reader could
		// swallow pushes sent right behind the roster. trim drops a trailing carriage return, and
		// at end of stream the partial line is returned.
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		return line.toString().trim();
	}
}

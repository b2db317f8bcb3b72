// Stand-in for the chat server this client is written for (that server is another program and is not
// here). Start: java stubs/ChatServer.java PORT
// Each client logs in with "name:ip:port"; it gets the count of clients online and one "name:ip:port"
// line each. The others get "add=name:ip:port", and "delete=name:ip:port" when its connection ends.
// Each line typed on this console goes to all clients as "message=<text>".
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatServer {
	private static final Map<PrintWriter, String> clients = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("服务端已启动，端口 " + args[0]);
		new Thread(() -> {
			try {
				BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = console.readLine()) != null;) {
					sendToAll("message=" + line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static synchronized void sendToAll(String line) {
		for (PrintWriter writer : clients.keySet()) {
			writer.println(line);
			writer.flush();
		}
	}

	private static void serve(Socket socket) {
		String login = null;
		PrintWriter writer = null;
		try (socket) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			login = reader.readLine();
			if (login == null) {
				return;
			}
			writer = new PrintWriter(socket.getOutputStream());
			synchronized (ChatServer.class) {
				writer.println(clients.size());
				for (String client : clients.values()) {
					writer.println(client);
				}
				writer.flush();
				sendToAll("add=" + login);
				clients.put(writer, login);
			}
			System.out.println("上线: " + login);
			while (reader.readLine() != null) {
			}
		} catch (IOException e) {
			System.out.println("连接断开: " + e.getMessage());
		}
		synchronized (ChatServer.class) {
			if (writer != null && clients.remove(writer) != null) {
				sendToAll("delete=" + login);
				System.out.println("下线: " + login);
			}
		}
	}
}

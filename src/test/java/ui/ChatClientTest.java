/*
 * End-to-end tests of the chat client over real localhost sockets. They cover login and roster
 * loading, server pushes, chat lines between peers, and the file-transfer handshake in both
 * directions. Listeners bind on their own threads, so the tests mostly poll with waitFor, connect
 * and waitForWindow instead of sleeping for fixed times. Dialogs are driven by finding buttons by
 * their label and clicking them on the event thread. Roster state is checked both in the list
 * model and in the Data client list.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import data.Data;
import service.FileListener;
import service.ListenThread;
import service.SendFile;
import service.SocketWithServerListen;
import util.MainFrameUtil;

// Runs under Xvfb; surefire's working directory is target/, where FileSocket saves received files.
class ChatClientTest {

	/**
	 * The fake server reads the login line, then sends the count, two roster lines and an add push
	 * in a single write, so the client must not read past the roster.
	 */
	@Test
	void loginListsClientsOnlineAndKeepsPushesThatFollow() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			int listenPort = freePort();
			new Thread(() -> {
				try {
					MainFrame.main(new String[] { "me", "localhost", "" + server.getLocalPort(), "" + listenPort });
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
			Socket client = server.accept();
			String login = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
			// The advertised IP must equal the address the server sees the client connect from.
			assertEquals("me:" + client.getInetAddress().getHostAddress() + ":" + listenPort, login);
			client.getOutputStream().write("2\nann:host-a:7000\nbob:host-b:7002\nadd=cat:host-c:7004\n".getBytes());
			// Three entries show that the push after the roster reached SocketWithServerListen
			// instead of being consumed while login was reading.
			waitFor(() -> MainFrameUtil.mainFrame != null && MainFrameUtil.mainFrame.clientListModel.size() == 3);
			assertEquals(Arrays.asList("ann(host-a:7000)", "bob(host-b:7002)", "cat(host-c:7004)"),
					Collections.list(MainFrameUtil.mainFrame.clientListModel.elements()));
			assertTrue(inData("host-a", 7000) && inData("host-b", 7002) && inData("host-c", 7004));
		}
	}

	@Test
	void serverPushesAddDeleteAndMessagesThatArriveTogether() throws Exception {
		MainFrame frame = new MainFrame("t");
		try (ServerSocket server = new ServerSocket(0);
				Socket toServer = new Socket("localhost", server.getLocalPort());
				Socket toClient = server.accept()) {
			new Thread(new SocketWithServerListen(toServer, frame)).start();
			// All the lines go in one write. add and delete update the roster; any other line,
			// including message=hi, is shown whole after the server prefix.
			toClient.getOutputStream().write(
					"add=dan:host-d:7100\nhello\nadd=eve:host-e:7102\ndelete=dan:host-d:7100\nmessage=hi\n".getBytes());
			waitFor(() -> frame.messageArea.getText().equals("服务端 say:hello\n服务端 say:message=hi\n"));
			// An empty invokeAndWait flushes the event queue, so the queued roster changes have
			// run before the model is checked.
			SwingUtilities.invokeAndWait(() -> {
			});
			assertEquals(Arrays.asList("eve(host-e:7102)"), Collections.list(frame.clientListModel.elements()));
			assertTrue(inData("host-e", 7102));
			assertFalse(inData("host-d", 7100));
		}
	}

	@Test
	void chatLineReachesTheSelectedPeer() throws Exception {
		MainFrame sender = new MainFrame("a");
		MainFrame receiver = new MainFrame("b");
		int port = freePort();
		new Thread(new ListenThread(port, receiver)).start();
		try (Socket peer = connect(port)) {
			peer.getOutputStream().write("one\ntwo\n".getBytes());
			// ListenThread reads several lines from one connection and shows each with a sender
			// prefix.
			waitFor(() -> receiver.messageArea.getText().matches("(?s)<.*> say:one\n<.*> say:two\n"));
		}
		// The entry uses the name(ip:port) form that sendMessage parses.
		sender.addOneClientInList("b(localhost:" + port + ")");
		// Selection, typing and the click all run on the event thread, as a user's actions would.
		SwingUtilities.invokeAndWait(() -> {
			sender.clientList.setSelectedIndex(0);
			sender.messageField.setText("hello");
			sender.sendButton.doClick();
		});
		waitFor(() -> receiver.messageArea.getText().endsWith(" say:hello\n"));
	}

	@Test
	void acceptedFileIsSavedWholeUnderItsName(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("filesize.txt");
		byte[] bytes = new byte[5000];
		// The fixed seed gives the same 5000 bytes on every run.
		new Random(1).nextBytes(bytes);
		Files.write(file, bytes);
		// Removing any earlier copy ensures the byte comparison checks this run's output.
		Files.deleteIfExists(received("filesize.txt"));
		int filePort = startFileListener();
		// SendFile connects to the listed port plus one, so listing filePort - 1 sends to the file
		// listener.
		String receiver = "r(localhost:" + (filePort - 1) + ")";
		FileFrame fileFrame = new FileFrame(receiver);
		new Thread(new SendFile(file.toString(), receiver, fileFrame)).start();
		click(waitForWindow(FileIsReceive.class), "接收");
		ReceiveFileFrame progress = waitForWindow(ReceiveFileFrame.class);
		waitFor(() -> "| 100% |".equals(progress.getLabel_progess().getText())
				&& "| 100% |".equals(fileFrame.getLabel_progess().getText()));
		assertArrayEquals(bytes, Files.readAllBytes(received("filesize.txt")));
		// Both the sender and the receiver must release their file handles once the transfer is
		// done.
		waitFor(() -> !isOpen(file) && !isOpen(received("filesize.txt")));
	}

	@Test
	void sendClosesItsConnectionWhenTheFileIsSent(@TempDir Path dir) throws Exception {
		Path file = Files.write(dir.resolve("a.txt"), "abc".getBytes());
		try (ServerSocket receiver = new ServerSocket(0)) {
			// A raw ServerSocket acts as the receiver to check the wire format: a header line with
			// the name and size, then, after YES, exactly the file bytes followed by end of
			// stream.
			String name = "r(localhost:" + (receiver.getLocalPort() - 1) + ")";
			new Thread(new SendFile(file.toString(), name, new FileFrame(name))).start();
			try (Socket socket = receiver.accept()) {
				socket.setSoTimeout(5000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				assertEquals("fileName:a.txtsize:3", reader.readLine());
				new PrintWriter(socket.getOutputStream(), true).println("YES");
				StringBuilder rest = new StringBuilder();
				// Reading until -1 proves the sender closed its side after the last byte; the
				// five-second timeout turns a missing close into a failure instead of a hang.
				for (int c; (c = reader.read()) != -1;) {
					rest.append((char) c);
				}
				assertEquals("abc", rest.toString());
			}
		}
	}

	@Test
	void refusedFileGetsNoAndIsNotSaved() throws Exception {
		Files.deleteIfExists(received("refused.txt"));
		try (Socket sender = connect(startFileListener())) {
			// The test writes the header directly so it can read the listener's reply.
			new PrintWriter(sender.getOutputStream(), true).println("fileName:refused.txtsize:3");
			click(waitForWindow(FileIsReceive.class), "拒绝");
			assertEquals("NO", new BufferedReader(new InputStreamReader(sender.getInputStream())).readLine());
		}
		assertFalse(Files.exists(received("refused.txt")));
	}

	@Test
	void negativeSizeOpensNoDialogAndSavesNothing() throws Exception {
		try (Socket sender = connect(startFileListener())) {
			new PrintWriter(sender.getOutputStream(), true).println("fileName:negative.txtsize:-1");
			// The fixed pause gives the listener time to react before the test checks that no
			// prompt appeared.
			Thread.sleep(1000);
		}
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileIsReceive && w.isShowing()));
		assertFalse(Files.exists(received("negative.txt")));
	}

	private static Path received(String name) {
		// On Linux the backslashes are not separators, so this is a single directory name resolved
		// against the working directory.
		return Paths.get("E:\\chatClient\\file", name);
	}

	// Whether this process holds the file open (Linux: /proc/self/fd).
	private static boolean isOpen(Path file) {
		// Each entry under /proc/self/fd links to a file this process has open; entries that
		// cannot be compared count as no match.
		return Arrays.stream(new File("/proc/self/fd").listFiles()).anyMatch(fd -> {
			try {
				return Files.isSameFile(fd.toPath(), file);
			} catch (IOException e) {
				return false;
			}
		});
	}

	private static boolean inData(String ip, int port) {
		// Matches on IP and port only; names are not compared.
		return Data.getClientList().stream().anyMatch(c -> c.getIp().equals(ip) && c.getPort() == port);
	}

	private static int freePort() throws IOException {
		// Binding port 0 lets the system pick a free port, which is released on return for code
		// that binds it itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static int startFileListener() throws IOException {
		int port = freePort();
		new Thread(new FileListener(port)).start();
		return port;
	}

	// The listeners bind on their own threads, so the first tries may be refused.
	private static Socket connect(int port) throws Exception {
		// Gives up on the 51st refusal, after about five seconds of 100 ms pauses, and rethrows
		// that refusal.
		for (int i = 0;; i++) {
			try {
				return new Socket("localhost", port);
			} catch (IOException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms and fails the test after 100 tries, about ten seconds, if the
		// condition never holds.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(i < 100, "timed out");
			Thread.sleep(100);
		}
	}

	private static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
		Window[] found = new Window[1];
		// The lambda stores the match in a one-element array because captured locals must be
		// effectively final.
		waitFor(() -> (found[0] = Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
				.findFirst().orElse(null)) != null);
		return type.cast(found[0]);
	}

	/**
	 * Searches nested containers depth first and clicks a button with the given text on the event
	 * thread.
	 */
	private static void click(Container container, String text) throws Exception {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
				SwingUtilities.invokeAndWait(((AbstractButton) component)::doClick);
				return;
			} else if (component instanceof Container) {
				click((Container) component, text);
			}
		}
	}
}

/*
 * Connects to a peer, announces file name and size, and streams the bytes only if the one-line
 * answer contains "YES", showing progress in the FileFrame label.
 */
package service;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import ui.FileFrame;

public class SendFile implements Runnable {

	private String filePath;
	private String receiver;
	private FileFrame fileFrame;

	String name = null;
	String ip = null;
	int port = 0;

	public SendFile(String filePath, String receiver, FileFrame fileFrame) {
		this.filePath = filePath;
		this.receiver = receiver;
		this.fileFrame = fileFrame;

		// receiver must look like "name(ip:port)"; for "x(h:8000)" this gives name "x", ip "h" and
		// port 8001.
		name = receiver.substring(0, receiver.indexOf("("));
		ip = receiver.substring(receiver.indexOf("(") + 1, receiver.lastIndexOf(":"));
		// Uses the chat port plus one; the ip ends at the last colon, so it may contain colons.
		port = Integer.parseInt(receiver.substring(receiver.lastIndexOf(":") + 1, receiver.lastIndexOf(")"))) + 1;
	}

	@Override
	public void run() {
		// The socket and the file are closed however the send ends, so the receiver sees the end
		// of the stream; a failure shows in the progress label.
		try (Socket fileSocket = new Socket(ip, port)) {
			File file = new File(filePath);
			String fileName = file.getName();
			long size = file.length();
			String message = "fileName:" + fileName + "size:" + size;

			PrintWriter writer = new PrintWriter(fileSocket.getOutputStream());
			writer.println(message);
			writer.flush();
			System.out.println("sendMessage: " + message);

			InputStreamReader reader = new InputStreamReader(fileSocket.getInputStream());
			BufferedReader buffer_reader = new BufferedReader(reader);
			String peer = "<" + fileSocket.getInetAddress().toString() + " : " + fileSocket.getPort() + ">";
			// If the peer closes without answering, response is null and the next line throws,
			// ending in the failure label.
			String response = buffer_reader.readLine();
			System.out.println(peer + " say:" + response);

			// Any answer without "YES" sends nothing more; the socket is simply closed.
			boolean isAccept = response.contains("YES");
			if (isAccept) {
				FileInputStream fis = new FileInputStream(file);
				DataOutputStream dos = new DataOutputStream(fileSocket.getOutputStream());
				System.out.println("======== 开始传输文件 ========");
				byte[] bytes = new byte[1024];
				int length = 0;
				long progress = 0;
				try (fis) {
					while ((length = fis.read(bytes, 0, bytes.length)) != -1) {
						dos.write(bytes, 0, length);
						dos.flush();
						progress += length;
						// Integer percent of bytes sent over the file length: for 2500 bytes it
						// shows 40, 81, 100. An empty file never enters the loop, so no division
						// by zero.
						System.out.print("| " + (100 * progress / file.length()) + "% |");
						fileFrame.getLabel_progess().setText("| " + (100 * progress / file.length()) + "% |");
					}
				}
				System.out.println();
				System.out.println("======== 文件传输成功 ========");
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileFrame.getLabel_progess().setText("| 发送失败 |");
		}
	}

}

package service;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import lock.ReceiveFileLock;

import ui.FileIsReceive;
import ui.ReceiveFileFrame;

public class FileSocket implements Runnable {
	private final Socket fileSocket;

	public FileSocket(Socket fileSocket) {
		this.fileSocket = fileSocket;
	}

	@Override
	public void run() {
		try (fileSocket) {
			// Reads successive file headers on one connection; any exception ends this thread and
			// closes the socket, including the failure after a refusal closes it.
			while (true) {
				// 用于接收消息
				InputStreamReader reader = new InputStreamReader(fileSocket.getInputStream());
				BufferedReader buffer_reader = new BufferedReader(reader);
				String sender = null, fileName = null;
				Long fileSize = null;
				String peer = "<" + fileSocket.getInetAddress().toString() + " : " + fileSocket.getPort() + ">";
				String request = buffer_reader.readLine();
				System.out.println(peer + " say:" + request);

				sender = "<" + fileSocket.getInetAddress().toString() + " : " + fileSocket.getPort() + ">";
				// Header is "fileName:<name>size:<n>" as SendFile writes it, e.g.
				// "fileName:a.txtsize:2500" gives "a.txt" and 2500. The name runs up to the last
				// "size:", so it may itself contain "size".
				fileName = request.substring(request.indexOf("fileName:") + 9, request.lastIndexOf("size:"));
				fileSize = Long.parseLong(request.substring(request.lastIndexOf("size:") + 5));
				// A negative size is rejected before the dialog opens; the catch below ends this
				// thread.
				if (fileSize < 0) {
					throw new IllegalArgumentException("fileSize:" + fileSize);
				}
				System.out.println("fileName:" + fileName + "      fileSize:" + fileSize);

				ReceiveFileLock waitSureReceiveFile = new ReceiveFileLock();
				FileIsReceive fileIsOrNotReceive = new FileIsReceive(sender, fileName, waitSureReceiveFile);
				fileIsOrNotReceive.setVisible(true);

				// Waits here until the FileIsReceive dialog sets the flag on this lock.
				if (waitSureReceiveFile.getAcceptFileFlag()) {
					PrintWriter writer = new PrintWriter(fileSocket.getOutputStream());
					String receiveMesage = "YES";
					// SendFile only checks that the reply line contains "YES" before streaming.
					writer.println(receiveMesage);
					writer.flush();
					System.out.println("开始接收文件啦啦啦啦啦！！！！！");

					DataInputStream dis = new DataInputStream(fileSocket.getInputStream());
					ReceiveFileFrame receiveFileFrame = new ReceiveFileFrame();
					receiveFileFrame.setVisible(true);

					File directory = new File("E:\\chatClient\\file");
					if (!directory.exists()) {
						directory.mkdirs();
						System.out.println("文件夹创建成功！！！！！");
					}
					// 只取文件名部分，防止写到目录之外
					File file = new File(directory.getAbsolutePath() + File.separatorChar + new File(fileName).getName());
					System.out.println("新文件创建成功！！！！！");
					FileOutputStream fos = new FileOutputStream(file);
					byte[] bytes = new byte[1024];
					int length = 0;
					long progress = 0;
					// Never asks for more than the bytes still announced, so the copy stops at
					// exactly fileSize even if the sender keeps the stream open. For 2500 bytes
					// the reads are 1024, 1024 and 452. A size of 0 skips the loop and leaves an
					// empty file. The file is closed however the copy ends.
					try (fos) {
						while (progress < fileSize
								&& (length = dis.read(bytes, 0, (int) Math.min(bytes.length, fileSize - progress))) != -1) {
							fos.write(bytes, 0, length);
							fos.flush();
							progress += length;
							// Long arithmetic, e.g. 1024 of 2500 gives 40. fileSize is nonzero here
							// because the loop only runs while progress < fileSize.
							System.out.print("| " + (100 * progress / fileSize) + "% |");
							receiveFileFrame.getLabel_progess().setText("| " + (100 * progress / fileSize) + "% |");
							System.out.println("传输中！！！！");

						}
					}
					// 发送方提前断开：文件不全，不报成功，由下面的 catch 结束本线程
					if (progress < fileSize) {
						throw new EOFException("只收到 " + progress + " / " + fileSize + " 字节");
					}
					System.out.println("======== 文件接收成功 [File Name：" + fileName + "] [Size："
							+ "getFormatFileSize(fileLength)" + "] ========");

				}

				else {
					PrintWriter writer = new PrintWriter(fileSocket.getOutputStream());
					String receiveMesage = "NO";
					writer.println(receiveMesage);
					writer.flush();
					// The next loop pass then fails on the closed socket, which ends this thread.
					fileSocket.close();
					System.out.println("不不不不不不接收！！！！！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Asks the user whether to take an incoming file and passes the answer to the waiting receive
 * thread through ReceiveFileLock. Accept stores true and refuse stores false, and either one
 * closes the prompt. The tests show that a refusal answers the sender with NO.
 */
package ui;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import lock.ReceiveFileLock;

public class FileIsReceive extends JFrame {

	public FileIsReceive(String sender, String fileName, ReceiveFileLock lock) {
		super("接收文件");
		JButton acceptButton = new JButton("接收");
		JButton refuseButton = new JButton("拒绝");
		acceptButton.addActionListener(e -> {
			lock.setAcceptFileFlag(true);
			dispose();
		});
		refuseButton.addActionListener(e -> {
			lock.setAcceptFileFlag(false);
			dispose();
		});
		setLayout(new FlowLayout());
		add(new JLabel(sender + " 发来文件: " + fileName + "，是否接收？"));
		add(acceptButton);
		add(refuseButton);
		// 必须选接收或拒绝，发送方和接收线程都在等
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(420, 110);
	}
}

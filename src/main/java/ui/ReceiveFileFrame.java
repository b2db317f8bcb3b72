/*
 * Progress window for an incoming file; the receiving side updates the exposed label, which the
 * tests watch reach "| 100% |".
 */
package ui;

import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class ReceiveFileFrame extends JFrame {
	private JLabel label_progess = new JLabel("| 0% |");

	public ReceiveFileFrame() {
		super("接收文件进度");
		setLayout(new FlowLayout());
		add(label_progess);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(300, 80);
	}

	public JLabel getLabel_progess() {
		return label_progess;
	}
}

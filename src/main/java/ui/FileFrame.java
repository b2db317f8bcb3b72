/*
 * Window for sending files to one listed peer. Each file the user picks starts its own SendFile
 * thread, which is given the peer entry and this frame and reports progress through the label the
 * frame exposes.
 */
package ui;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;

import service.SendFile;

public class FileFrame extends JFrame {
	private JLabel label_progess = new JLabel("| 0% |");

	// receiver 形如 "name(ip:port)"
	public FileFrame(String receiver) {
		super("发送文件给 " + receiver);
		JButton chooseButton = new JButton("选择文件");
		chooseButton.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				// Sending off the event thread keeps the window responsive; several picks can run
				// at once and share one progress label.
				new Thread(new SendFile(chooser.getSelectedFile().getPath(), receiver, this)).start();
			}
		});
		setLayout(new FlowLayout());
		add(chooseButton);
		add(label_progess);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(360, 100);
	}

	public JLabel getLabel_progess() {
		return label_progess;
	}
}

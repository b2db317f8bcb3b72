package lock;

public class ReceiveFileLock {
	private boolean EffectLock = false;
	private boolean acceptFileLock = false;

	public synchronized boolean getAcceptFileFlag() {
		// Blocks until setAcceptFileFlag has run once; the loop re-checks after spurious wakeups.
		while (!EffectLock) {
			try {
				this.wait();
			} catch (Exception e) {

			}
		}
		return acceptFileLock;
	}

	public synchronized void setAcceptFileFlag(boolean acceptFileFlag) {
		this.acceptFileLock = acceptFileFlag;
		this.EffectLock = true;
		System.out.println("已经接受文件！！！！！");
		this.notify();
	}
}

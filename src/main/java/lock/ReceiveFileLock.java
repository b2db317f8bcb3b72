/*
 * Lets one thread block until another records a yes/no answer; once set, the answer stays set and
 * later reads return at once.
 */
package lock;

public class ReceiveFileLock {
	private boolean acceptFileFlagSet = false;
	private boolean acceptFileFlag = false;

	public synchronized boolean getAcceptFileFlag() {
		while (!acceptFileFlagSet) {
			try {
				this.wait();
			} catch (Exception e) {

			}
		}
		return acceptFileFlag;
	}

	public synchronized void setAcceptFileFlag(boolean acceptFileFlag) {
		this.acceptFileFlag = acceptFileFlag;
		this.acceptFileFlagSet = true;
		System.out.println("已经接受文件！！！！！");
		this.notify();
	}
}

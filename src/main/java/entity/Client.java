/*
 * Holds a peer's name, IP and port; only the IP and port can be read back.
 */
package entity;

public class Client {
	private String name;
	private String ip;
	private int port;

	public Client(String name, String ip, int port) {
		this.name = name;
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}

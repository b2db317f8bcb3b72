/*
 * Holds one static, program-wide list of known clients, which SocketWithServerListen fills and
 * trims as the server reports changes.
 */
package data;

import entity.Client;

import java.util.LinkedList;
import java.util.List;

public class Data {
	private static List<Client> clientList = new LinkedList<>();

	public static List<Client> getClientList() {
		return clientList;
	}

	public static void addOneClient(String name, String ip, int port) {
		Client client = new Client(name, ip, port);
		clientList.add(client);
	}

	/**
	 * Removes only the first entry whose ip and port match; name is not compared.
	 */
	public static void deleteOneClient(String name, String ip, int port) {
		for (Client client : clientList) {
			if (client.getIp().equals(ip) && client.getPort() == port) {
				clientList.remove(client);
				break;
			}
		}
	}
}

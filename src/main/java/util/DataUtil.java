/*
 * Parses a "name:IP:port" string into a Client and appends it to Data's shared client list.
 */
package util;

import data.Data;

import entity.Client;

public class DataUtil {
    public static void addOneClient(String clientString) {
        String clientName = clientString.substring(0, clientString.indexOf(":"));
        // The IP spans the first to the last colon; with no colon, substring throws.
        String clientIP = clientString.substring(clientString.indexOf(":") + 1, clientString.lastIndexOf(":"));
        int clientPort = Integer.parseInt(clientString.substring(clientString.lastIndexOf(":") + 1));
        Client newOneClient = new Client(clientName, clientIP, clientPort);
        Data.getClientList().add(newOneClient);
    }
}

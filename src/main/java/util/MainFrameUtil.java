/*
 * Formats a "name:IP:port" string as "name(IP:port)" and adds it to the main window's client list.
 */
package util;

import ui.MainFrame;

public class MainFrameUtil {
    /**
     * Must be assigned before addOneClient runs, or that call throws a NullPointerException.
     */
    public static MainFrame mainFrame;
    public static void addOneClient(String clientString){
        String clientName = clientString.substring(0, clientString.indexOf(":"));
        String clientIP = clientString.substring(clientString.indexOf(":") + 1, clientString.lastIndexOf(":"));
        int clientPort = Integer.parseInt(clientString.substring(clientString.lastIndexOf(":") + 1));
        String oneClientString = clientName + "(" + clientIP + ":" + clientPort + ")";
        mainFrame.addOneClientInList(oneClientString);

    }
}

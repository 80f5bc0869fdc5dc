/*
 * Serves one accepted socket per thread: it sends the text "202" to the client, reads at most one
 * line, passes that line to the subclass's processNTInput and then closes the socket. setSocket
 * must be called before start, because run uses the socket field directly, and only IOException is
 * caught there.
 */
package com.rennero.common.fw.comm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractNTSocketThread extends Thread {

    private Socket socket = null;

    private String status = "WAITING";
    private Logger logger = Logger.getLogger("AbstractNTSocketThread.class");

    public AbstractNTSocketThread() {
	super("AbstractNTSocketThread");
	System.out.println("Active count ::" + this.activeCount());
    }

    public void setSocket(Socket soc) {
	socket = soc;
    }

    @Override
    protected void finalize() throws Throwable {
	System.out.println("Active count ::" + this.activeCount());

	super.finalize();
    }

    @Override
    public void run() {
	try {
	    // Auto-flush is on, so println sends the greeting at once, before the thread blocks on
	    // readLine.
	    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
	    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	    String message = "202";
	    String inputLine = null;
	    if (status.equals("WAITING")) {
		message = "202";
		out.println(message);
		logger.log(Level.INFO, "Response sent :" + message + " ");
	    }
	    status = "OPENED";

	    // readLine returns null when the client closes without sending a line; processNTInput is
	    // then not called.
	    if ((inputLine = in.readLine()) != null) {
		System.out.println("From client:" + inputLine);
		processNTInput(inputLine);
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    // Closes the socket whether processing succeeded or failed.
	    if (socket != null) {
		try {
		    socket.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    public abstract void processNTInput(String inputLine);
}

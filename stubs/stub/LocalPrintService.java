/*
 * Stand-in for the local print service the print applet (com.rennero.raymedi.common.print.PrintUtil) talks to on
 * localhost:<printport> (an outside program installed on the till; default port 6969).
 * It accepts connections and takes the bytes written to it as print data: once the data pauses (300 ms), it stores
 * them as one print job (in memory and as <dir>/print-job-<n>.txt) and answers "OK#MY_DATA_END#", the end mark
 * PrintUtil waits for.
 * Start: java stub.LocalPrintService [port] [dir] (defaults 6969, target/print-jobs).
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalPrintService implements Runnable {

	/** The print jobs received, as text (UTF-8). */
	public final List<String> jobs = Collections.synchronizedList(new ArrayList<String>());
	private final ServerSocket server;
	private final File dir;

	private LocalPrintService(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
	}

	/** Starts the service on localhost:port in a daemon thread, storing the jobs in dir. */
	public static LocalPrintService start(int port, File dir) throws IOException {
		LocalPrintService s = new LocalPrintService(port, dir);
		Thread t = new Thread(s, "print-service-" + port);
		t.setDaemon(true);
		t.start();
		return s;
	}

	public void stop() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6969;
		File dir = new File(args.length > 1 ? args[1] : "target/print-jobs");
		start(port, dir);
		System.out.println("print service on localhost:" + port + ", jobs in " + dir.getAbsolutePath());
		Thread.currentThread().join();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(300);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			while (true) {
				int n;
				try {
					n = in.read(b);
				} catch (SocketTimeoutException e) {
					if (data.size() > 0) {
						store(data.toString("UTF-8"));
						data.reset();
						out.write("OK#MY_DATA_END#".getBytes("UTF-8"));
						out.flush();
					}
					continue;
				}
				if (n < 0) {
					if (data.size() > 0) {
						store(data.toString("UTF-8"));
					}
					break;
				}
				data.write(b, 0, n);
			}
			s.close();
		} catch (IOException e) {
			System.out.println("connection ended: " + e);
		}
	}

	private void store(String job) throws IOException {
		synchronized (jobs) {
			jobs.add(job);
			Files.write(new File(dir, "print-job-" + jobs.size() + ".txt").toPath(), job.getBytes("UTF-8"));
		}
		System.out.println("print job " + jobs.size() + ": " + job.length() + " characters");
	}
}

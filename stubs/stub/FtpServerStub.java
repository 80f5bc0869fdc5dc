/*
 * The FTP server the outlets' FTP transfers go to (comm_party_detail COMM_TYPE 1, CommFtpClient): Apache FtpServer
 * (served from Maven Central) run on this machine, with one user whose home is a local directory.
 * CommFtpClient connects to the host in comm_party_detail.CPD_URL on the FTP port 21 (commons-net's default), so
 * the port is 21 unless given.
 * Start: java stub.FtpServerStub [port] [home dir] [user] [password] (defaults 21, <tmp>/ftp-stub, raymedi, raymedi).
 */
package stub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpServerStub {

	/**
	 * Starts the server.
	 *
	 * @return the running server (stop() ends it)
	 */
	public static FtpServer start(int port, String home, String user, String password) throws Exception {
		new File(home).mkdirs();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		serverFactory.addListener("default", listener.createListener());
		BaseUser ftpUser = new BaseUser();
		ftpUser.setName(user);
		ftpUser.setPassword(password);
		ftpUser.setHomeDirectory(new File(home).getAbsolutePath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		ftpUser.setAuthorities(authorities);
		serverFactory.getUserManager().save(ftpUser);
		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 21;
		String home = args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + File.separator + "ftp-stub";
		String user = args.length > 2 ? args[2] : "raymedi";
		String password = args.length > 3 ? args[3] : "raymedi";
		start(port, home, user, password);
		System.out.println("FTP server on port " + port + ", home " + home + ", user " + user);
	}
}

/*
 * Stand-in for the SMTP server the program mails through (project_properties SMTP_HOST_NAME / MAIL_PORT_NO):
 * GreenMail (from Maven Central) serving SMTP on localhost, accepting any login, keeping the mails in memory
 * and printing one line per received mail (to, subject, attachments).
 * Start: java stub.SmtpServer [port] (default 9026). Tests start GreenMail in their own JVM instead.
 */
package stub;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Arrays;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

public class SmtpServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9026;
		GreenMail mail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.out.println("SMTP stand-in on localhost:" + port);
		int seen = 0;
		while (true) {
			MimeMessage[] received = mail.getReceivedMessages();
			for (; seen < received.length; seen++) {
				MimeMessage m = received[seen];
				int parts = m.getContent() instanceof Multipart ? ((Multipart) m.getContent()).getCount() : 1;
				System.out.println("mail to " + Arrays.toString(m.getAllRecipients()) + " from " + Arrays.toString(m.getFrom())
						+ ": \"" + m.getSubject() + "\", " + (parts - 1) + " attachment(s)");
			}
			Thread.sleep(1000);
		}
	}
}

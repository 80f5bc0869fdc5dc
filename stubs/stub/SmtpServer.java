/*
 * Stand-in for the SMTP server the program mails through (project_properties SMTP_HOST_NAME / MAIL_PORT_NO):
 * GreenMail (from Maven Central) serving SMTP on localhost, accepting any login (authentication disabled),
 * keeping the mails in memory and printing one line per received mail (to, subject, attachments).
 * Start: java stub.SmtpServer [port] (default 9026). Tests start GreenMail in their own JVM instead.
 */
package stub;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

public class SmtpServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9026;
		// Received mails are only kept in memory and printed, never relayed or delivered as a real
		// SMTP server would do, and any login is accepted.
		GreenMail mail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		System.out.println("SMTP stand-in on localhost:" + port);
		// the received mails come in no fixed order (one list per mailbox): each is printed once, by identity
		Set<MimeMessage> seen = Collections.newSetFromMap(new IdentityHashMap<MimeMessage, Boolean>());
		while (true) {
			for (MimeMessage m : mail.getReceivedMessages()) {
				if (!seen.add(m)) {
					continue;
				}
				int parts = m.getContent() instanceof Multipart ? ((Multipart) m.getContent()).getCount() : 1;
				System.out.println("mail to " + Arrays.toString(m.getAllRecipients()) + " from " + Arrays.toString(m.getFrom())
						+ ": \"" + m.getSubject() + "\", " + (parts - 1) + " attachment(s)");
			}
			Thread.sleep(1000);
		}
	}
}

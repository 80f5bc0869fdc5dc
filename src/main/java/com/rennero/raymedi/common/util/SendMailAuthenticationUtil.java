package com.rennero.raymedi.common.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mails through the SMTP server a SendMailConfig names, logging in with SMTPAuthenticator when the settings
 * carry a user.
 */
public class SendMailAuthenticationUtil {
	private static final Logger logger = Logger.getLogger(SendMailAuthenticationUtil.class.getName());

	/** Folder the composed mails' attachments are kept in (each mail in its own Attachment<id> folder). */
	public static String ATTACHMENT_FILE_PATH = "mail_attachments" + File.separator;

	/** Largest report (in MB) that is sent as an attachment. */
	public static double ATTACHMENT_FILE_SIZE = 10;

	/** Bulk mails sent in one run of BulkMailJob. */
	public static int SMTP_MAILS_PER_BULK = 50;

	/** Seconds between two runs of BulkMailJob. */
	public static int SMTP_TIME_GAP_MAILS = 30;

	/** Time-out (ms) for connecting to and talking with the SMTP server. */
	private static final String SMTP_TIMEOUT = "30000";

	/**
	 * Sends the body as HTML without attachments.
	 */
	public static void postMail(SendMailConfig config, String[] to, String[] cc, String[] bcc, String from,
			String subject, String message) throws MessagingException {
		postMail(config, to, cc, bcc, from, subject, message, null, null);
	}

	/**
	 * Sends one mail (HTML body, files attached) to the to/cc/bcc addresses.
	 *
	 * @param contentType type of the body; null sends it as HTML
	 */
	public static void postMail(SendMailConfig config, String[] to, String[] cc, String[] bcc, String from,
			String subject, String message, String[] attachments, String contentType) throws MessagingException {
		// Logs in only when both flags are on and the user is not blank. Otherwise mail.smtp.auth
		// is false and no authenticator is given.
		boolean auth = config.SMTP_AUTH_ENABLED && config.SMTP_LOGIN_REQUIRED && config.SMTP_AUTH_USER != null
				&& config.SMTP_AUTH_USER.trim().length() > 0;
		Properties props = new Properties();
		// A null host is set as an empty string.
		props.put("mail.smtp.host", config.SMTP_HOST_NAME == null ? "" : config.SMTP_HOST_NAME.trim());
		props.put("mail.smtp.port", String.valueOf(config.SMTP_PORT));
		props.put("mail.smtp.auth", String.valueOf(auth));
		// The same limit in milliseconds applies to connecting and to each read.
		props.put("mail.smtp.connectiontimeout", SMTP_TIMEOUT);
		props.put("mail.smtp.timeout", SMTP_TIMEOUT);
		Session session = auth
				? Session.getInstance(props, new SMTPAuthenticator(config.SMTP_AUTH_USER, config.SMTP_AUTH_PWD))
				: Session.getInstance(props);

		MimeMessage msg = new MimeMessage(session);
		if (from != null && from.trim().length() > 0) {
			msg.setFrom(new InternetAddress(from.trim()));
		}
		// The to array must not be null.
		msg.setRecipients(Message.RecipientType.TO, toAddresses(to));
		if (cc != null) {
			msg.setRecipients(Message.RecipientType.CC, toAddresses(cc));
		}
		if (bcc != null) {
			msg.setRecipients(Message.RecipientType.BCC, toAddresses(bcc));
		}
		// The subject is encoded as UTF-8.
		msg.setSubject(subject, "UTF-8");
		msg.setSentDate(new Date());

		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		// A null message sends an empty body.
		body.setContent(message == null ? "" : message, contentType == null ? "text/html; charset=UTF-8" : contentType);
		multipart.addBodyPart(body);
		if (attachments != null) {
			for (int i = 0; i < attachments.length; i++) {
				// Null entries are skipped. A path that is not a file aborts the whole mail before
				// anything is sent.
				if (attachments[i] == null) {
					continue;
				}
				File file = new File(attachments[i]);
				if (!file.isFile()) {
					throw new MessagingException("Attachment not found: " + attachments[i]);
				}
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new FileDataSource(file)));
				// The attachment is named by the file name alone, without its directory.
				part.setFileName(file.getName());
				multipart.addBodyPart(part);
			}
		}
		msg.setContent(multipart);
		// Transport.send throws on failure, so the log line below is written only after a
		// successful send.
		Transport.send(msg);
		logger.log(Level.INFO, "Mail \"" + subject + "\" sent through " + config.SMTP_HOST_NAME + ":" + config.SMTP_PORT);
	}

	private static InternetAddress[] toAddresses(String[] ids) throws MessagingException {
		// Each address is trimmed. A null entry throws NullPointerException, and a malformed
		// address throws AddressException.
		InternetAddress[] addresses = new InternetAddress[ids.length];
		for (int i = 0; i < ids.length; i++) {
			addresses[i] = new InternetAddress(ids[i].trim());
		}
		return addresses;
	}
}

/*
 * Stand-in for the SMS provider's HTTP gateway (an outside server that can't be had here).
 * It accepts the requests SMSToServiceProvider builds for the provider formats of hq_sms_config (SMS_API_CODE 1-9:
 * the XML posted as "data" or "UserRequest", or the GET query strings), records each message and answers as the
 * gateway does: an acknowledgement XML, "alert_..." text or an HTTP status. A recipient that is not a phone
 * number (fewer than 10 digits) is refused with the format's error answer.
 * GET /messages lists what was recorded, one "api|from|to|text" line per message.
 * Start: java stub.SmsGateway [port] (default 9025).
 */
package stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SmsGateway implements Runnable {

	/** One message the gateway accepted. */
	public static class Sms {
		public final String api;
		public final String from;
		public final String to;
		public final String text;

		Sms(String api, String from, String to, String text) {
			this.api = api;
			this.from = from;
			this.to = to;
			this.text = text;
		}

		public String toString() {
			return api + "|" + from + "|" + to + "|" + text;
		}
	}

	public final List<Sms> messages = Collections.synchronizedList(new ArrayList<Sms>());
	private final ServerSocket server;
	private final AtomicInteger seq = new AtomicInteger(1000);

	private SmsGateway(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
	}

	/** Starts the gateway on localhost:port in a daemon thread. */
	public static SmsGateway start(int port) throws IOException {
		SmsGateway g = new SmsGateway(port);
		Thread t = new Thread(g, "sms-gateway-" + port);
		t.setDaemon(true);
		t.start();
		return g;
	}

	public void stop() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9025;
		start(port);
		System.out.println("SMS gateway stand-in on http://localhost:" + port + "/sms");
		Thread.currentThread().join();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null) {
				return;
			}
			int length = 0;
			for (String h; (h = readLine(in)) != null && h.length() > 0;) {
				if (h.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(h.substring(15).trim());
				}
			}
			// Only a body announced by Content-Length is read. A chunked request body, which an
			// HTTP/1.1 server has to accept, is left unread here, so its parameters are lost. A
			// request without Content-Length counts as having an empty body.
			byte[] body = new byte[length];
			for (int off = 0, n; off < length && (n = in.read(body, off, length - off)) > 0;) {
				off += n;
			}
			String[] parts = requestLine.split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			Map<String, String> params = new HashMap<String, String>();
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			if (q >= 0) {
				parse(target.substring(q + 1), params);
			}
			parse(new String(body, "ISO-8859-1"), params);
			String[] answer = answer(path, params);
			reply(s.getOutputStream(), answer[0], answer[1], answer[2]);
		} catch (Exception e) {
			System.err.println("SMS gateway: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/** Returns status line, content type and body of the gateway's answer. */
	private String[] answer(String path, Map<String, String> p) throws Exception {
		if (path.endsWith("/messages")) {
			StringBuilder sb = new StringBuilder();
			synchronized (messages) {
				for (Sms m : messages) {
					sb.append(m).append('\n');
				}
			}
			return ok("text/plain", sb.toString());
		}
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (p.containsKey("UserRequest")) { // API 3, 4 and 9: <REQ> with one <MESSAGE> per sms
			Document doc = parseXml(p.get("UserRequest"));
			boolean api3 = doc.getElementsByTagName("MTYPE").getLength() == 0;
			NodeList msgs = doc.getElementsByTagName("MESSAGE");
			StringBuilder sb = new StringBuilder("<RESULT REQID=\"" + seq.incrementAndGet() + "\">");
			for (int i = 0; i < msgs.getLength(); i++) {
				Element m = (Element) msgs.item(i);
				Element sms = (Element) m.getElementsByTagName("SMS").item(0);
				String mid = text(m, "MID");
				String to = sms.getAttribute("TO");
				boolean valid = record(api3 ? "3" : "4", sms.getAttribute("FROM"), to, text(m, "TEXT"));
				if (api3) {
					sb.append("<MID SUBMITDATE=\"" + date + "\" ID=\"" + mid + "\"");
					sb.append(valid ? " TID=\"" + seq.incrementAndGet() + "\"/>" : "/>");
				} else if (valid) {
					sb.append("<MID SUBMITDATE=\"" + date + "\" MID=\"" + mid + "\" REQID=\"" + seq.incrementAndGet() + "\"/>");
				} else {
					sb.append("<MID><ERROR><CODE>5</CODE><DESC>Invalid mobile number " + to + "</DESC></ERROR></MID>");
				}
			}
			return ok("text/xml", sb.append("</RESULT>").toString());
		}
		if (p.containsKey("data")) { // API 1, 5 and 6: <MESSAGE> with one <SMS> per message
			Document doc = parseXml(p.get("data"));
			Element root = doc.getDocumentElement();
			NodeList list = doc.getElementsByTagName("SMS");
			if (p.containsKey("action")) { // API 1
				StringBuilder sb = new StringBuilder("<MESSAGEACK>");
				for (int i = 0; i < list.getLength(); i++) {
					Element sms = (Element) list.item(i);
					Element addr = (Element) sms.getElementsByTagName("ADDRESS").item(0);
					boolean valid = record("1", addr.getAttribute("FROM"), addr.getAttribute("TO"), sms.getAttribute("TEXT"));
					sb.append("<GUID GUID=\"" + seq.incrementAndGet() + "\" SUBMITDATE=\"" + date + "\" ID=\"" + sms.getAttribute("ID") + "\">");
					sb.append(valid ? "" : "<ERROR SEQ=\"1\" CODE=\"28681\"/>").append("</GUID>");
				}
				return ok("text/xml", sb.append("</MESSAGEACK>").toString());
			}
			boolean api5 = root.hasAttribute("VER");
			boolean allValid = true;
			for (int i = 0; i < list.getLength(); i++) {
				Element sms = (Element) list.item(i);
				Element addr = (Element) sms.getElementsByTagName("ADDRESS").item(0);
				String from = api5 ? addr.getAttribute("FROM") : sms.getAttribute("SENDER");
				allValid &= record(api5 ? "5" : "6", from, addr.getAttribute("TO"), sms.getAttribute("TEXT"));
			}
			if (api5) {
				return ok("text/xml", allValid ? "<MESSAGEACK><SUCCESS ID=\"1\" MID=\"" + seq.incrementAndGet() + "\"/></MESSAGEACK>"
						: "<MESSAGEACK><ERROR CODE=\"5\"/></MESSAGEACK>");
			}
			return ok("text/plain", allValid ? "alert_" + seq.incrementAndGet() : "error_invalid_number");
		}
		// API 2, 7 and 8: GET with the numbers comma separated and the text
		String numbers = first(p, "mobileno", "send_to", "receipientno");
		if (numbers == null) {
			return new String[] { "400 Bad Request", "text/plain", "unknown request" };
		}
		String api = p.containsKey("mobileno") ? "2" : p.containsKey("send_to") ? "7" : "8";
		String from = unquote(first(p, "senderid", "senderID"));
		String text = first(p, "msgtext", "msgtxt", "msg");
		boolean allValid = true;
		for (String to : unquote(numbers).split(",")) {
			allValid &= record(api, from, to, text);
		}
		return allValid ? ok("text/plain", "OK") : new String[] { "400 Bad Request", "text/plain", "invalid number" };
	}

	/** Records a message to a valid number; says whether the number was valid. */
	private boolean record(String api, String from, String to, String text) {
		String digits = to == null ? "" : to.replaceAll("^\\+", "");
		if (!digits.matches("[0-9]{10,15}")) {
			System.out.println("SMS gateway: refused api " + api + " to '" + to + "'");
			return false;
		}
		Sms m = new Sms(api, from, digits, text);
		messages.add(m);
		System.out.println("SMS gateway: " + m);
		return true;
	}

	private static String[] ok(String type, String body) {
		return new String[] { "200 OK", type, body };
	}

	private static String first(Map<String, String> p, String... names) {
		for (String n : names) {
			if (p.containsKey(n)) {
				return p.get(n);
			}
		}
		return null;
	}

	private static String unquote(String v) {
		return v == null ? null : v.replace("\"", "");
	}

	private static String text(Element parent, String tag) {
		NodeList l = parent.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	private static Document parseXml(String xml) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		db.setEntityResolver((publicId, systemId) -> new InputSource(new ByteArrayInputStream(new byte[0])));
		return db.parse(new InputSource(new java.io.StringReader(xml)));
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException e) {
				into.put(k, v);
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c < 0 && b.size() == 0 ? null : b.toString("ISO-8859-1");
	}

	private static void reply(OutputStream out, String status, String type, String body) throws IOException {
		byte[] b = body.getBytes("UTF-8");
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=UTF-8\r\nContent-Length: " + b.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(b);
		out.flush();
	}
}

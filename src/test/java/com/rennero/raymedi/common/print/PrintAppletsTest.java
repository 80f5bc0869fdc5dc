package com.rennero.raymedi.common.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.LocalPrintService;

/**
 * The print applets run in a child JVM on an Xvfb display (applets can't be made headless), hosted by
 * AppletHost; PrintText draws into an image here.
 */
public class PrintAppletsTest {

	private static Process xvfb;
	private static String display;

	@BeforeClass
	public static void startXvfb() throws Exception {
		// -displayfd 1 makes Xvfb pick a free display number and write it to standard output. Its
		// stderr goes to a file so a full pipe cannot stall it.
		xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x800x24", "-nolisten", "tcp")
				.redirectError(File.createTempFile("xvfb", ".log")).start();
		// Xvfb writes the number without a colon, and DISPLAY needs ":N".
		display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine().trim();
	}

	@AfterClass
	public static void stopXvfb() {
		xvfb.destroy();
	}

	private static String host(String... args) throws Exception {
		// The child runs with the same java binary and classpath as the tests.
		ArrayList<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), AppletHost.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// stderr goes to a file. stdout is read to the end before waitFor, so neither pipe can
		// block the child.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(File.createTempFile("applet-host", ".log"));
		pb.environment().put("DISPLAY", display);
		Process p = pb.start();
		StringBuilder out = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		for (String l; (l = r.readLine()) != null;) {
			out.append(l).append('\n');
		}
		// Gives up on a host that hangs, after 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// The exit code is added as the last line, so callers can check it along with the output.
		return out.append("EXIT=").append(p.exitValue()).toString();
	}

	/**
	 * The port is closed again before use, so it is only free at the time of the check.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void printThroughPrintService() throws Exception {
		File dir = Files.createTempDirectory("print-jobs").toFile();
		File sample = new File(dir, "sample.xml");
		String data = "<print><line>Bill 42 total 118.00</line></print>";
		Files.write(sample.toPath(), data.getBytes("UTF-8"));
		int port = freePort();
		// The local print service stores each job it receives, for the comparison below.
		LocalPrintService service = LocalPrintService.start(port, dir);
		try {
			String out = host("print", "sample_data_file=" + sample, "printport=" + port);
			assertTrue(out, out.contains("RUNNING=true\n") && out.contains("RESPONSE=OK\n"));
			// The service gets the sample file's text as exactly one job.
			assertEquals(Arrays.asList(data), service.jobs);
		} finally {
			service.stop();
		}
		// nothing listening: the applet says so
		String out = host("print", "sample_data_file=" + sample, "printport=" + freePort());
		// With nothing on the port, the applet reports the service as not running, with spaces
		// around the message. Without sample_data_file, the harness exits with code 1.
		assertTrue(out, out.contains("RUNNING=false\n") && out.contains("RESPONSE= Print Service Not running \n"));
		// the harness needs the sample data
		assertTrue(host("print", "printport=" + port).endsWith("EXIT=1"));
	}

	/**
	 * Builds the map of "columnNames" and "data" lists that PrintText's setters take. Splitting
	 * with -1 keeps trailing empty cells, so every row has all its columns.
	 */
	private static HashMap<String, ArrayList> table(String columns, String... rows) {
		HashMap<String, ArrayList> t = new HashMap<String, ArrayList>();
		t.put("columnNames", new ArrayList<String>(Arrays.asList(columns.split(","))));
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		for (String row : rows) {
			data.add(new ArrayList<String>(Arrays.asList(row.split(",", -1))));
		}
		t.put("data", data);
		return t;
	}

	/**
	 * True if any pixel in the half-open box is not white. Alpha is masked off.
	 */
	private static boolean inked(BufferedImage img, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void printTextDrawsTheProfile() throws Exception {
		String cols = "MPP_COL_TYPE,MPP_FIELD_WIDTH,LINEFORMAT,MPP_COL_X,MPP_COL_Y,MPP_COL_NAME,MPP_FIELD_NAME";
		PrintText pt = new PrintText();
		// Details start at 60 mm, each detail row is 5 mm high, and the footer starts 10 mm below
		// the details.
		pt.setPapersettings(table("DETHEIGHTTOP,DETAILEACHROWHEIGHT,FOOTHEIGHTTOP", "60,5,10"));
		// header: label "BILL" at (10 mm, 10 mm), the bill number at (40 mm, 10 mm)
		pt.setPropertyflds(table(cols, "label,10,,10,10,BILL,X", "value,10,,40,10,,bill_no"));
		pt.setQryhdrflds(table("BILL_NO,X,TOTAL", "B-42,,118.00"));
		pt.setPropertyDtlflds(table(cols, "value,20,,10,0,,item"));
		pt.setQrydtlflds(table("ITEM", "Soap"));
		pt.setPropertypfflds(table(cols, "value,10,,10,0,,total"));
		// A white page, so that inked finds only what print drew.
		BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, 600, 800);
		assertEquals(Printable.PAGE_EXISTS, pt.print(g, new PageFormat(), 0));
		// the page's imageable area starts at 72 pt; 10 mm = 28 pt
		assertTrue(inked(img, 100, 88, 130, 101));    // BILL
		assertTrue(inked(img, 185, 88, 230, 101));    // B-42
		// 60 mm is about 170 pt, so the baseline is near 242.
		assertTrue(inked(img, 100, 230, 140, 243));   // Soap, detail row at 60 mm
		// 75 mm is about 213 pt, so the baseline is near 285.
		assertTrue(inked(img, 100, 273, 140, 286));   // 118.00: footer 10 mm below the 5 mm detail row
		// Nothing is drawn away from the fields.
		assertTrue(!inked(img, 300, 300, 600, 800));
	}

	@Test
	public void generalAppletMacAddressAndRawPrint() throws Exception {
		File dir = Files.createTempDirectory("raw-print").toFile();
		String out = host("general", dir.getPath());
		// Takes the text of the MAC= line.
		String mac = out.replaceAll("(?s).*MAC=([^\n]*)\n.*", "$1");
		// One or more lower-case, colon-separated addresses, joined by commas.
		assertTrue(out, mac.matches("([0-9a-f]{2}(:[0-9a-f]{2}){5})(,[0-9a-f]{2}(:[0-9a-f]{2}){5})*"));
		String known = "";
		// Each address the applet reports must be one of this Linux machine's interfaces.
		for (File nic : new File("/sys/class/net").listFiles()) {
			known += new String(Files.readAllBytes(new File(nic, "address").toPath()), "UTF-8");
		}
		// The file raw-print-1.bin in the folder holds the printed bytes.
		for (String m : mac.split(",")) {
			assertTrue(m, known.contains(m));
		}
		// the hex list goes to the printer as raw bytes
		assertArrayEquals(new byte[] { 0x1b, 0x40, 'H', 'i', 0x0a }, Files.readAllBytes(new File(dir, "raw-print-1.bin").toPath()));
	}

	@Test
	public void javaVersionDisplayAndReader() throws Exception {
		String v = System.getProperty("java.version");
		String out = host("version");
		// The label has a leading space and names both version and vendor. The reader answers with
		// the version alone.
		assertTrue(out, out.contains("LABEL= Java Version: " + v + " from " + System.getProperty("java.vendor") + "\n") && out.contains("READER=" + v + "\n"));
	}
}

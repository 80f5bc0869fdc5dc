package com.rennero.raymedi.common.print;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.io.File;

import stub.RawPrinter;

/**
 * The page's part for the applets, run in a JVM with a display (PrintAppletsTest): starts the applet as its start
 * does, then calls it as the page's script did and prints the answers.
 * print ARGS...: PrintUtil's harness with ARGS, then sendPrintXmlAndGetResponse(printStr).
 * general DIR: GeneralApplet init, getMacAddress, then raw printing of ESC @ "Hi" LF to a RawPrinter storing in DIR.
 * version: JavaVersionDisplayExample's window label, JavaVersionReader's answer.
 */
public class AppletHost {

	public static void main(String[] args) throws Exception {
		if ("print".equals(args[0])) {
			// Drops the mode word. The rest are the harness's own arguments.
			String[] harnessArgs = new String[args.length - 1];
			System.arraycopy(args, 1, harnessArgs, 0, harnessArgs.length);
			PrintUtil.main(harnessArgs);
			// The harness shows the applet in a window, so it is fetched from the open frames.
			PrintUtil applet = find(PrintUtil.class);
			System.out.println("RUNNING=" + applet.isPrintSeriveRunning());
			System.out.println("RESPONSE=" + applet.sendPrintXmlAndGetResponse(applet.getParameter("printStr")));
		} else if ("general".equals(args[0])) {
			GeneralApplet applet = new GeneralApplet();
			// The stub gives the applet its environment outside a browser, with no parameters.
			applet.setStub(new MyAppletStub(new String[0], applet));
			applet.init();
			System.out.println("MAC=" + applet.process("getMacAddress", ""));
			// Installed before printing, so the raw bytes end up in a file in the given folder.
			RawPrinter.install(new File(args[1]));
			// The hex list is ESC @, "Hi", LF, sent as raw bytes.
			applet.process("print", "[1b,40,48,69,0a]");
		} else {
			JavaVersionDisplayExample.main(new String[0]);
			System.out.println("LABEL=" + find(Label.class).getText());
			System.out.println("READER=" + new JavaVersionReader().process("javaversion", ""));
		}
		// Shown AWT windows keep the JVM running, and the parent waits for this process to end.
		System.exit(0);
	}

	/**
	 * Searches every frame, depth first. It throws when nothing of the type is on screen.
	 */
	private static <T> T find(Class<T> type) {
		for (Frame f : Frame.getFrames()) {
			T t = find(f, type);
			if (t != null) {
				return t;
			}
		}
		throw new IllegalStateException("no " + type.getName() + " shown");
	}

	/**
	 * Returns the component itself or the first match among its descendants, or null.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}

package com.rennero.raymedi.common.print;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows JavaVersionDisplayApplet in a window, doing what a browser did for it: an AppletStub and a frame.
 * Usage: java com.rennero.raymedi.common.print.JavaVersionDisplayExample [name=value ...]
 */
public class JavaVersionDisplayExample {

	public static void main(String[] args) {
		JavaVersionDisplayApplet applet = new JavaVersionDisplayApplet();
		// The stub must be in place before init, because getParameter on the applet asks the stub.
		applet.setStub(new MyAppletStub(args, applet));
		Frame frame = new Frame("Java Version");
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.add(applet);
		frame.setSize(400, 100);
		// init and start run before the frame is shown, in the order a browser calls them.
		applet.init();
		applet.start();
		frame.setVisible(true);
	}
}

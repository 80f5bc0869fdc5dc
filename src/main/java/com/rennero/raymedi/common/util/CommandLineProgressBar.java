package com.rennero.raymedi.common.util;

import java.io.PrintStream;

/**
 * Progress bar drawn on a console line (PatchUIConsole, the console form of the patch progress window):
 * <code>[==========>          ] 50% message</code>, redrawn in place with a carriage return.
 */
public class CommandLineProgressBar {

	private static final int WIDTH = 40;
	private static final char[] ANIMATION = { '|', '/', '-', '\\' };

	private static PrintStream console = System.out;
	private static int animationIndex = 0;

	public CommandLineProgressBar() {
	}

	/**
	 * Sets the stream the bar is drawn on.
	 */
	public static synchronized void setConsole(PrintStream out) {
		console = out;
	}

	/**
	 * Draws the bar at the given percentage with the message; at 100% the line is ended.
	 */
	public static synchronized void showAnimateProgressBar(int percentage, String message) {
		int p = Math.max(0, Math.min(100, percentage));
		// Integer division: 50% of 40 columns gives 20 '=' followed by '>'.
		int done = p * WIDTH / 100;
		StringBuilder b = new StringBuilder(WIDTH + 20);
		// The leading carriage return makes each call overwrite the previous drawing.
		b.append('\r').append('[');
		for (int i = 0; i < WIDTH; i++) {
			// At 100% done equals WIDTH, so the bar is all '=' with no arrow.
			b.append(i < done ? '=' : (i == done ? '>' : ' '));
		}
		b.append("] ").append(p).append("% ");
		// The spinner advances one step per call while below 100%.
		b.append(p < 100 ? ANIMATION[animationIndex++ % ANIMATION.length] : ' ');
		if (message != null) {
			b.append(' ').append(message);
		}
		console.print(b.toString());
		if (p >= 100) {
			console.println();
		}
		console.flush();
	}
}

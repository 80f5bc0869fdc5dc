package com.rennero.raymedi.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command-line tool's main in its own JVM, in a given directory, with the test class path (the same
 * classes and settings scripts/tool.sh runs), as a user runs it: most tools end with System.exit. No DISPLAY,
 * so Swing tools take their console forms.
 */
public final class ToolRun {

	/**
	 * The process's exit code; most tools set it through System.exit.
	 */
	public final int exit;
	/**
	 * Standard output and standard error merged, in the order the tool wrote them.
	 */
	public final String out;

	private ToolRun(int exit, String out) {
		this.exit = exit;
		this.out = out;
	}

	/** Runs the class's main; jvmArgs (e.g. -Ddbconfig=...) go before the class name. */
	public static ToolRun java(File dir, List<String> jvmArgs, String mainClass, String... args) throws Exception {
		return input(null, dir, jvmArgs, mainClass, args);
	}

	/** Runs the class's main with the given text typed on its standard input. */
	public static ToolRun input(String stdin, File dir, List<String> jvmArgs, String mainClass, String... args)
			throws Exception {
		List<String> cmd = new ArrayList<String>();
		// The java of the JVM running the tests, with its class path, so the tool sees the same
		// classes.
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(jvmArgs);
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		// Without DISPLAY the child is headless, so Swing tools take their console forms.
		pb.environment().remove("DISPLAY");
		Process p = pb.start();
		if (stdin != null) {
			p.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
		}
		// Closed even when there is no input, so a tool reading standard input sees its end
		// instead of waiting.
		p.getOutputStream().close();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] b = new byte[8192];
		// Reads all output before waitFor. A tool that fills the pipe buffer would otherwise block
		// and never end.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		// After the output ends, waits up to 180 s for the exit. On timeout it kills the process
		// and fails with what was printed.
		if (!p.waitFor(180, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError(mainClass + " did not end: " + buf);
		}
		return new ToolRun(p.exitValue(), buf.toString("UTF-8"));
	}

	public static ToolRun java(File dir, String mainClass, String... args) throws Exception {
		return java(dir, new ArrayList<String>(), mainClass, args);
	}

	/** Writes a file (making its directories) and returns it. */
	public static File write(File file, String text) throws Exception {
		// Makes the parent directories, so a path into a new subdirectory can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		return "exit " + exit + "\n" + out;
	}
}

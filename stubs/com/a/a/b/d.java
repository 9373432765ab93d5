package com.a.a.b;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedList;

/**
 * Stand-in (stubs/) for the root tools' shell: a real `sh` (d()) or `su` (c()) process that runs
 * the commands given to it in turn, hands each output line to the command, then marks the command
 * finished and wakes its waiter. b is true while commands are queued, c while output is read.
 */
public class d {

	private static final String END = "--- command finished ---";
	private static d root;
	private static d plain;

	public volatile boolean b;
	public volatile boolean c;

	private final Process process;
	private final Writer input;
	private final LinkedList<a> pending = new LinkedList<a>();

	private d(String program) throws IOException {
		process = new ProcessBuilder(program).redirectErrorStream(true).start();
		input = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
		Thread reader = new Thread(this::read, "shell " + program);
		reader.setDaemon(true);
		reader.start();
	}

	/** The root shell. */
	public static synchronized d c() throws IOException {
		if (root == null || !root.process.isAlive())
			root = new d("su");
		return root;
	}

	/** The plain shell. */
	public static synchronized d d() throws IOException {
		if (plain == null || !plain.process.isAlive())
			plain = new d("sh");
		return plain;
	}

	/** Closes the plain shell. */
	public static synchronized void e() {
		if (plain != null)
			plain.process.destroy();
		plain = null;
	}

	public synchronized a a(a command) throws IOException {
		synchronized (pending) {
			pending.add(command);
			b = true;
		}
		command.c = true;
		input.write(command.b() + "\necho '" + END + "'\n");
		input.flush();
		return command;
	}

	public String b(a command) {
		return "Command " + command.f + (command.g ? " finished" : command.c ? " running" : " waiting")
				+ "; shell " + (b ? "executing" : "idle") + (c ? ", reading" : "");
	}

	private void read() {
		c = true;
		try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
			for (String line; (line = output.readLine()) != null;) {
				a command;
				synchronized (pending) {
					command = line.equals(END) ? pending.poll() : pending.peek();
					b = !pending.isEmpty();
				}
				if (command == null)
					continue;
				if (line.equals(END))
					command.e();
				else
					command.a(command.f, line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			c = false;
			// A shell that ended leaves no waiter behind.
			synchronized (pending) {
				for (a command : pending)
					command.e();
				pending.clear();
				b = false;
			}
		}
	}
}

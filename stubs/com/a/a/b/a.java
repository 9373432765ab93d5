package com.a.a.b;

/**
 * Stand-in (stubs/) for the root tools' command: the lines it runs, the id its output is handed
 * on with, and the flags that the shell sets while it runs it (c) and when it has finished (g).
 */
public class a {

	public final int f;
	public final String[] d;
	public volatile boolean c;
	public volatile boolean g;

	public a(int id, String... commands) {
		this.f = id;
		this.d = commands;
	}

	/** The command's lines, as the shell writes them. */
	public String b() {
		return String.join("\n", d);
	}

	/** Each output line arrives here, and is passed on to b(id, line). */
	public void a(int id, String line) {
		b(id, line);
	}

	public void b(int id, String line) {
	}

	/** Marks the command finished and wakes its waiter. */
	final synchronized void e() {
		c = false;
		g = true;
		notifyAll();
	}
}

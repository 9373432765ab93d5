package com.a.a.b;

/**
 * Stand-in (stubs/) for the root tools' plain command, which the checks in com.a.a.c extend.
 */
public class c extends a {

	public c(int id, String... commands) {
		super(id, commands);
	}
}

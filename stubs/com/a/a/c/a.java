package com.a.a.c;

/**
 * Stand-in (stubs/): the flag that the `id` check sets when it sees uid=0.
 */
public final class a {
	public static boolean a = false;
}

package com.rootlib.core;

import com.a.a.a_2;
import com.a.a.c.b;

/**
 * Stand-in (stubs/) for the root library's two checks that DataManager calls; both answer through
 * com.a.a.c.b: su is found on the device, and `id` in the root shell says uid=0.
 */
public final class RootAccess {

	public static boolean isRootAvailable() {
		return checker().b("su");
	}

	public static boolean isAccessGiven() {
		return checker().b();
	}

	private static b checker() {
		if (a_2.d() == null)
			b.a();
		return a_2.d();
	}
}

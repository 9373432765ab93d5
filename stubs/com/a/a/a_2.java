package com.a.a;

import android.util.Log;

import com.a.a.b.d;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in (stubs/) for the root tools' entry point that com.a.a.c.b calls: logging, the shells,
 * file and PATH look-ups, and the list of directories where the last binary was found (b_2).
 */
public final class a_2 {

	public static final List<String> b_2 = new ArrayList<String>();
	private static com.a.a.c.b internals;

	public static void a(com.a.a.c.b checker) {
		internals = checker;
	}

	/** The checker that com.a.a.c.b.a() handed in. */
	public static com.a.a.c.b d() {
		return internals;
	}

	public static void a(String tag, String message) {
		Log.d(tag, message);
	}

	public static void b(String message) {
		Log.d("RootTools v3.5", message);
	}

	public static d c() throws java.io.IOException {
		return d.d();
	}

	public static void a() {
		d.e();
	}

	public static boolean a(String path) {
		return new File(path).exists();
	}

	public static List<String> b() {
		return Arrays.asList(System.getenv("PATH").split(File.pathSeparator));
	}
}

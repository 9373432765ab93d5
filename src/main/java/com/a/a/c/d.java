package com.a.a.c;

import com.a.a.a_2;

import java.util.List;

final class d extends com.a.a.b.c {
	
	final List n;
	final String m;
	final String o;
	final b p;
	
	d(b checker, String[] commands, String binaryName,
			List foundIn, String searchPath) {
		super(0, commands);
		this.p = checker;
		this.m = binaryName;
		this.n = foundIn;
		this.o = searchPath;
	}
	
	// read the output of the stat command
	@Override
	public void a(int id, String line)
	{
		// If we found it, the output contains "File: " AND our binary name. Add the specific directory it was found in to foundIn 
		if (line.contains("File: ") && line.contains(m)) {
			// Both substrings must appear. The directory is added once for each matching line, so
			// n can hold repeats.
			n.add(o);
			a_2.b(m + " was found here: " + o);
		}
		a_2.b(line);
	}
}

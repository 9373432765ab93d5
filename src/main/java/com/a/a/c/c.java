package com.a.a.c;

import com.a.a.a_2;

import java.util.List;

final class c extends com.a.a.b.c {
	
	final List m;
	final b n;
	
	c(b checker, String[] commands, List output) {
		super(0, commands);
		this.n = checker;
		this.m = output;
	}
	
	// logs and collects every line of output
	@Override
	public void b(int id, String line) {
		// Every line is appended to m in arrival order, with no filtering.
		a_2.b(line);
		m.add(line);
	}
}

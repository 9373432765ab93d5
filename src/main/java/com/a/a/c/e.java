/*
 * A command with id 2 whose output handler sets a.a to true when any space-separated word of a
 * line contains uid=0, ignoring case. It logs each word checked.
 */
package com.a.a.c;

import com.a.a.a_2;

import java.util.Arrays;
import java.util.HashSet;

final class e extends com.a.a.b.c {
	
	final b m;

	e(b checker, String... commands) {
		super(2, commands);
		this.m = checker;
	}

	@Override
	public void b(int id, String line) {
		if(id == 2) {
			HashSet<String> targetWords = new HashSet<String>(Arrays.asList(line.split(" ")));
			
			for(String word : targetWords) {
				a_2.b(word);
				if(word.toLowerCase().contains("uid=0")) {
					a.a = true;
					a_2.b("Access Given");
					break;
				}
			}

			if(a.a == false) {
				a_2.b("Access Denied?");
			}
		}
	}
}

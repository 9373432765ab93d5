/*
 * Checks whether a shell has root and where a binary lives, by sending shell commands and blocking
 * until each finishes. Each query builds a command from c, d or e, whose output callback fills a
 * list or flag. It passes that command to a shell and calls the private wait loop, and only then
 * reads the result. The binary search tries stat output, then per-path checks via a_2.a, then the
 * places from a_2.b().
 */
package com.a.a.c;

import android.util.Log;

import com.a.a.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class b {
	
	protected b(){

	}
	
	/**
	 * Hands a fresh instance to a_2.a and keeps no reference to it.
	 */
	public static void a() {
		a_2.a(new b());

	}	
	
	
	// Blocks until the command has finished, logging when the shell is not executing or not reading
	private static void a(com.a.a.b.d shell, com.a.a.b.a command){
		// Loops until the command's g field is true. Each pass logs shell.b(command) and waits up
		// to 2000 ms on the command's monitor.
		while(!command.g){
			a_2.a("RootTools v3.5", shell.b(command));
			synchronized (command) {
				try {
					// Rechecked under the lock so a command that finished after the loop test
					// skips the wait.
					if(!command.g){
						command.wait(2000);
					}
				} catch (InterruptedException e) {
					// An interrupt is only printed and the loop goes on, so interrupting does not
					// end the wait.
					e.printStackTrace();
				}
			}
			// The branches differ only in the message, chosen by the shell's b and c flags.
			if(!command.c && !command.g){
				if(!shell.b && !shell.c){
					Log.e("RootTools v3.5", "Waiting for a command to be executed in a shell that is not executing and not reading! \n\n Command: " + command.b());
					// Never thrown; it only carries the current stack trace so the log shows who
					// is waiting.
					Exception e = new Exception();
					e.setStackTrace(Thread.currentThread().getStackTrace());
					e.printStackTrace();
				}else{
					if(shell.b && !shell.c){
						Log.e("RootTools v3.5", "Waiting for a command to be executed in a shell that is executing but not reading! \n\n Command: " + command.b());
						Exception e = new Exception();
						e.setStackTrace(Thread.currentThread().getStackTrace());
						e.printStackTrace();
					}else{
						Log.e("RootTools v3.5", "Waiting for a command to be executed in a shell that is not reading! \n\n Command: " + command.b());
						Exception e = new Exception();
						e.setStackTrace(Thread.currentThread().getStackTrace());
						e.printStackTrace();
					}
				}
			}
		}
	}	
	
	
	/**
	 * Tries the shell from d() and then the one from c(). Returns true once a trimmed output line
	 * equals binaryName. Any exception while sending or waiting returns false.
	 */
	public boolean a(final String binaryName) {

		boolean found = false;

		List<String> paths = new ArrayList<String>();

		// The callback appends every output line to paths, so paths is complete once the wait
		// returns.
		c c = new c(this, new String[] { "ls  "+binaryName },  paths);
		try {
			com.a.a.b.d.d().a(c);
			a(com.a.a.b.d.d(), c);
		} catch (Exception e) {
			return found;
		}
		
		Iterator<String> iter = paths.iterator();	
		while (iter.hasNext()) {
			// Trimming lets "/system/xbin/su  " match binaryName "/system/xbin/su".
			final String path = iter.next().trim();
			if (path.equals(binaryName)) {
				found = true;
				return found;
			}
		}

		try{
			// Failures here are swallowed so the second shell is still tried.
			a_2.a();
		} catch (Exception e){
			//Do nothing.
		}

		// Not found in the first shell's output, run the same command in the other shell
		paths.clear();

		try {
			// The same command object is reused, so its callback appends into the cleared paths
			// list again.
			com.a.a.b.d.c().a(c);
			a(com.a.a.b.d.c(), c);
		} catch (Exception e) {
			return found;
		}		
		
		final List<String> temp = new ArrayList<String>(paths);

		for (final String filepath : temp) {
			if (filepath.trim().equals(binaryName)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * This method will check if we can gain root access. It runs the command 'id' and scans the result for 'uid=0',
	 * which signifies that we have gained root access.
	 * 
	 * @return <code>true</code> if we have root
	 */
	public boolean b() {
		boolean result = false;
		try {
			a_2.b("Checking for Root access");
			a.a = false; //set back to default value
			// e's callback sets a.a when a word of its output contains uid=0. a.a is therefore
			// read only after the wait.
			e c = new e(this, "id");
			com.a.a.b.d.c().a(c);
			a(com.a.a.b.d.c(), c);

			result = a.a;
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return result;
	}	
	
	public boolean b(String binaryName) {
		a_2.b_2.clear();  //reset the list of found paths
		List<String> foundIn = new ArrayList<String>();
		boolean found = false;
		
		// Each entry ends in a slash so path + binaryName is a full path, e.g. /system/xbin/ + su.
		final String[] paths = new String[] { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

		a_2.b("Checking for " + binaryName);

		try {

			for (String path : paths){
				String[] command = new String[] {"stat " + path + binaryName};
			
				// d's callback adds path to foundIn when a line contains both "File: " and
				// binaryName.
				d command1 = new d(this, command, binaryName, foundIn, path);

				a_2.c().a(command1);
				a(a_2.c(), command1);
			}

			if (!foundIn.isEmpty()) {
				found = true;
			}

		} catch (Exception e) {
			// An exception skips the remaining stat checks. found stays false, so the second
			// method runs.
			a_2.b(binaryName + " was not found, more information MAY be available with Debugging on.");
		}			

		if (found == false) {
			a_2.b("Trying second method");

			for (int i = 0; i < paths.length; i++) {
				final String where = paths[i];

				// Every path is checked, so foundIn can gain several directories.
				if (a_2.a(where + binaryName)) {
					a_2.b(binaryName + " was found here: " + where);
					foundIn.add(where);
					found = true;
				} else {
					a_2.b(binaryName + " was NOT found here: " + where);
				}
			}
		}

		if (found == false) {
			a_2.b("Trying third method");
			List places;
			try {
				places = a_2.b();
				if (places != null) {
					for (String where : (List<String>) places) {
						// A slash is inserted between each place and binaryName.
						if (a_2.a(where + "/" + binaryName)) {
							a_2.b(binaryName + " was found here: " + where);
							foundIn.add(where);
							found = true;
						} else {
							a_2.b(binaryName + " was NOT found here: " + where);
						}
					}
				}
			} catch (Exception e) {
				a_2.b(binaryName + " was not found, more information MAY be available with Debugging on.");
			}
		}

		// The last directory found comes first. Hits in /system/bin/ then /system/xbin/ publish
		// xbin first.
		Collections.reverse(foundIn);
		a_2.b_2.addAll(foundIn);

		return found;
	}
}

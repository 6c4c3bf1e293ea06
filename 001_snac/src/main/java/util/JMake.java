package util;

import java.io.File;
import java.io.InputStream;

/**
 * Java version of "make" for compiling Java code.
 * <p>
 * This is a very simple (and limited) Java clone of the "make" tool.
 * It runs "javac" on every source file whose class file is missing or older.
 * <p>
 * Command-line flags on JMake include:<ul>
 * 	<li><code>-k</code> don't exit when errors are encountered
 * 	<li><code>-n</code> don't actually execute anything
 * 	<li><code>-nk</code> don't exit, and don't actually execute anything
 * </ul>
 */

public class JMake extends Thread {
	InputStream is;
	static boolean ignoreErr;
	static boolean execCmd;

	JMake(InputStream is) {
		this.is = is;
		start();
	}
	
	public void run() {
		try {
			int c;
			while ((c = is.read()) != -1) {
				System.out.write(c);
				System.out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static {
		execCmd = true;
	}

	/**
	 *	Execute "javac" on a Java source file.
	 *
	 *	@param f name of the Java Source file
	 */
	static void runCommand(File f) {
		try {
			String cmd = "javac -deprecation "+f;
			System.out.println(cmd);
			if (!execCmd) {
				return;
			}

			Process mkProc = Runtime.getRuntime().exec(
				new String[] {"javac", "-deprecation", f.toString()});
			// Both output and error are drained; leaving either unread could block javac.
			new JMake(mkProc.getInputStream());
			new JMake(mkProc.getErrorStream());
			mkProc.waitFor();

			int mkExit = mkProc.exitValue();
			if (mkExit == 0) {
				return;
			}

			// wait till JMake has finished writing
			Thread.sleep(500);
			System.out.flush();
			Thread.sleep(500);
			if (ignoreErr) {
				return;
			}
			System.exit(mkProc.exitValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recursively compile directory entries.
	 *
	 * @param f File object handle to a directory (possibly with subdirectories)
	 */
	public static void compileDir(File f) {
		if (!f.exists() || !f.isDirectory()) {
			return;
		}
		try {
			String files[] = f.list();
			// list() yields null for an unreadable directory, which the catch below absorbs.
			for (int i=0; i<files.length; i++) {
				File f2 = new File(f, files[i]);
				if (f2.isDirectory()) {
					compileDir(f2);
					continue;
				} else if (!files[i].endsWith(".java")) {
					continue;
				}
				// For Foo.java the class file checked is Foo.class in the same directory; five
				// characters drop ".java".
				File cf = new File(f,
					files[i].substring(0, files[i].length()-5)+".class");
				if (cf.exists() &&
					cf.lastModified() >= f2.lastModified()) {
					continue;
				}
				runCommand(f2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flags apply only to directories named after them, so place -k or -n first.
	 */
	public static void main(String argv[]) {
		for (int i=0; i<argv.length; i++) {
			if (argv[i].equals("-k")) {
				ignoreErr = true;
			} else if (argv[i].equals("-n")) {
				execCmd = false;
			} else if (argv[i].equals("-nk")) {
				ignoreErr = true;
				execCmd = false;
			} else {
				compileDir(new File(argv[i]));
			}
		}
	}
}

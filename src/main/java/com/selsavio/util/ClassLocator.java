/*
 * Turns a package name into a resource path, asks the class loader for every location holding that
 * path, and collects the classes found there by reading jar entries or listing folder files. Both
 * branches pass bare file names to addClass, which keeps only top-level .class files and loads
 * them without running their static initialisers.
 */
package com.selsavio.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of a package, whether they lie in a classes folder or in a jar.
 */
public class ClassLocator {

	/** The top-level classes of the package (not of its subpackages). */
	public static ArrayList<Class<?>> getClassesForPackage(String packageName)
			throws ClassNotFoundException, IOException {
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
		String path = packageName.replace('.', '/');
		ClassLoader loader = ClassLocator.class.getClassLoader();
		// Several roots can hold the same package, for example a classes folder and a jar, so
		// every match is scanned.
		Enumeration<URL> resources = loader.getResources(path);
		while (resources.hasMoreElements()) {
			URL url = resources.nextElement();
			if (url.getProtocol().equals("jar")) {
				JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					// Keeps only entries directly under the package: for path a/b, a/b/C.class
					// passes but a/b/c/D.class does not.
					if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0) {
						addClass(classes, loader, packageName, name.substring(path.length() + 1));
					}
				}
			} else {
				// Decoding turns escapes such as %20 back into characters, so File finds folders
				// whose paths contain spaces.
				String[] names = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
				// list returns null when the path is not a readable folder; such a root is
				// skipped.
				if (names == null) continue;
				for (String name : names) {
					addClass(classes, loader, packageName, name);
				}
			}
		}
		return classes;
	}

	private static void addClass(ArrayList<Class<?>> classes, ClassLoader loader, String packageName,
			String fileName) throws ClassNotFoundException {
		// A '$' in the file name marks a nested or anonymous class, so those are left out.
		if (fileName.endsWith(".class") && fileName.indexOf('$') < 0) {
			classes.add(Class.forName(packageName + '.'
					+ fileName.substring(0, fileName.length() - ".class".length()), false, loader));
		}
	}
}

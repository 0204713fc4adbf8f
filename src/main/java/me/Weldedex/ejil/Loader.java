/*
 * Wraps a URLClassLoader over one jar file, parented to a given class loader, so a class named at
 * run time can be instantiated and raw resources read from that jar. close shuts the class loader
 * once, and afterwards load and getLoader return null.
 */
package me.Weldedex.ejil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

public final class Loader implements Closeable {// Tool for loading classes at runtime from a jar file
	private final URLClassLoader cl;

	public Loader(File jar, ClassLoader parent) throws IOException {
		// The name is trimmed before the suffix check, so only files ending in ".jar" are
		// accepted.
		if (!jar.getName().trim().endsWith(".jar"))
			throw new IOException(jar.getName() + " is not a jar file.");
		cl = new URLClassLoader(new URL[] { jar.toURI().toURL() }, parent);
	}

	@Override
	public final void close() throws IOException {
		// Makes close idempotent, so a second call does not reach the class loader again.
		if (closed)
			return;
		cl.close();
		closed = true;
	}

	@SuppressWarnings("unchecked")
	public final <T> T load(String main, Object... constructorArguments) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, SecurityException {
		if (closed)
			return null;
		// The cast is unchecked; a class of the wrong type only fails where the caller assigns the
		// result.
		Class<T> mainClass = (Class<T>) cl.loadClass(main);
		if (constructorArguments.length == 0)
			return mainClass.newInstance();
		// Constructor lookup uses each argument's runtime class exactly, so ("x", 5) matches
		// (String, Integer) but not (CharSequence, int).
		Class<?>[] args = new Class<?>[constructorArguments.length];
		int i = 0;
		for (Object argument : constructorArguments) {
			// A null argument gives no class, so Object is used for that parameter.
			if (argument == null)
				args[i] = Object.class;
			else
				args[i] = argument.getClass();
			++i;
		}
		return mainClass.getDeclaredConstructor(args).newInstance(constructorArguments);
	}

	public final byte[] read(String res) throws IOException {
		try (InputStream is = cl.getResourceAsStream(res)) {
			return Loader.getBytesFromInputStream(is);
		}
	}

	private final static byte[] getBytesFromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1.
		int nRead = is.read();
		while (nRead != -1) {
			os.write(nRead);
			nRead = is.read();
		}
		return os.toByteArray();
	}

	public final URLClassLoader getLoader() {
		if (closed)
			return null;
		return cl;
	}

	private boolean closed = false;
}

package com.selsavio.plugins;

import com.selsavio.util.SUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 * This classloader loads classes and resources from a local jar file. Small entries
 * are cached in memory when the loader is created; larger ones are read from the
 * jar file on demand.
 */
public class PluginClassLoader extends java.lang.ClassLoader
{
	private static Logger log = Logger.getLogger(PluginClassLoader.class);
	private String moduleFilePath = null;
	private Manifest manifest;
	private static final int MAX_CACHE_SIZE = 50 * 1024;
	
	private class Entry {
		byte [] data;
	}
	
	private class PluginUrlConnection extends URLConnection {

		private PluginClassLoader loader;

		/**
	     * Constructs a URL connection to the specified URL. A connection to
	     * the object referenced by the URL is not created.
	     *
	     * @param     url   the specified URL.
	     */
	    public PluginUrlConnection(PluginClassLoader pluginLoader, URL url) {
			super(url);
			loader = pluginLoader;
		}
	    
	    /**
	     * Resources are served by the class loader, so there is no
	     * connection process.
	     */
		@Override
		public void connect() throws IOException {
		}
	    
	    /**
	     * Returns an input stream of the resource named by the URL's path.
	     *
	     * @return     the resource stream, or null if not found.
	     */
		@Override
		public InputStream getInputStream() throws IOException {
			String path = getURL().getPath();
			// Removes the slash that findResource puts in front of the resource name.
			if ( path.startsWith("/") )
				path = path.substring(1);
			// Yields null rather than throwing when the resource is missing or unreadable.
			return loader.getResourceAsStream(path);
		}
		
	}
	
	private class PluginUrlStreamHandler extends URLStreamHandler {

		private PluginClassLoader loader;
		
		/**
		 * Constructs this as a chained object.
		 * 
		 * @param pluginLoader the containing plugin class loader
		 */
		public PluginUrlStreamHandler(PluginClassLoader pluginLoader) {
			loader = pluginLoader;
		}
	    
		/**
		 * Creates a new instance of the URL connection pointing to the
		 * resource in this instance.
		 */
		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			return new PluginUrlConnection(loader, url);
		}
		
	}
	
    private HashMap<String, Entry> moduleFiles = new HashMap<String, Entry>();

	
	/**
	 * Constructs a PluginClassLoader from a named module.
	 * 
	 * @param moduleFile path of the plugin to load
	 */
	public PluginClassLoader(String moduleFile) throws IOException
	{
		// Fails before the jar is opened if a security manager forbids creating class loaders.
		SecurityManager security = System.getSecurityManager();
	    if (security != null) {
	        security.checkCreateClassLoader();
	    }
		moduleFilePath = moduleFile;
		readManifestAndContents();
	}
	
	/**
	 * Run through all the files in this plugin to find the manifest and to
	 * load the buffers of entries smaller than MAX_CACHE_SIZE.
	 * 
	 * @throws IOException
	 */
	private void readManifestAndContents() throws IOException {	
		FileInputStream fsi = new FileInputStream(new File(moduleFilePath));
		try {
			JarInputStream jarStream = new JarInputStream(fsi);
			for(;;) {
				JarEntry jarEntry = jarStream.getNextJarEntry();
				if ( jarEntry == null )
					break;
					
				String name = jarEntry.getName().replaceAll("", "");
				Entry entry = new Entry();
				// Only entries whose size is known and under 51200 bytes are cached. An entry
				// reporting -1 (unknown size), or a larger one, is still registered with null data
				// and read from the jar on each request.
				if ( jarEntry.getSize() > -1 && jarEntry.getSize() < MAX_CACHE_SIZE ) {
					entry.data = readBytes(jarStream, jarEntry);
				}
				// A later jar entry with the same name replaces an earlier one.
				moduleFiles.put(name, entry);
			}
			// The manifest may be null when the jar has none; definePackage then skips package
			// attributes.
			this.manifest = jarStream.getManifest();
		} finally {
			fsi.close();
		}
	}

	/**
	 * Indicates whether a file with the specified resource relative path has been loaded.
	 * 
	 * @param name
	 * @return true if this class loader has loaded the contained resource
	 */
	public boolean hasResource(String name) {
		// True for every jar entry, whether its bytes are cached or not.
		return moduleFiles.containsKey(name);
	}
	
	/**
	 * Returns the names of all resources.
	 * 
	 * @return resource names
	 */
	public Set<String> getResourceList() {
		// This is the map's live key view, not a copy.
		return moduleFiles.keySet();
	}
	
	/**
	 * Looks through the jar file for a stream whose name
	 * matches the specified resource name.
	 * 
	 * @param name path name, almost always a class name in the form (package + "/").
	 * @return contents of the file or null if not found
	 */
	private byte[] getResourceBytes(String name) 
		throws FileNotFoundException, IOException {
		long t = System.currentTimeMillis();
		Entry entry = moduleFiles.get(name);
		if ( entry == null ) 
			return null;
		// Uncached entries are not kept after reading, so each request reopens and rescans the
		// whole jar.
		if ( entry.data != null )
			return entry.data;
		
		FileInputStream fsi = new FileInputStream(new File(moduleFilePath));
		byte[] resourceBytes = null;
		try {
			JarInputStream jarStream = new JarInputStream(fsi);
			for (;;) {
				JarEntry jarEntry = jarStream.getNextJarEntry();
				if (jarEntry == null)
					break;
				String aResourceName = jarEntry.getName().replaceAll("", "");
				// The scan does not stop at the first match, so with duplicate names the last
				// entry wins. This matches the map built at load time.
				if ( aResourceName.equals(name.toString()) ){
					resourceBytes = readBytes(jarStream, jarEntry);
				}
			}
			jarStream.close();
		} finally {
			fsi.close();
		}
		SUtility.multiTock(t, 3, "Load resource " + name);
		return resourceBytes;
	}
	
	/**
	 * Reads and decompresses data from jar file. The data will be read into memory.<p>
	 * 
	 * If the decompressed length of the data does not match the entry's size an IOException
	 * will be thrown.
	 * 
	 * @param jarStream
	 * @param jarEntry
	 * @return the entry's bytes
	 * @throws IOException
	 */
	private byte[] readBytes(JarInputStream jarStream, JarEntry jarEntry) 
		throws IOException {
		int expectedSize = (int) jarEntry.getSize();
		// Sizes the read buffer to the expected length plus slack, never below 4096 bytes. For
		// example, 10000 gives 10128 and an unknown size (-1) gives 4096.
		int bufferSize = Math.max(expectedSize + 128, 4096);
        byte[] resourceBytes = SUtility.readBytesFromStream(jarStream, bufferSize);
        // Check the decompressed size when it is known
		if (!(expectedSize == -1 || resourceBytes.length == expectedSize)) 
		{
			throw new IOException("Resource did not decompress to the right size.");
		}
		return resourceBytes;
	}

	/**
	 * Looks through the jar file for a stream whose name
	 * matches the specified name.
	 * 
	 * @param name path name, almost always a class name
	 * @return the named stream or null if not found
	 */
	@Override
	public InputStream getResourceAsStream(String name) 
	{
		// Every failure, including I/O errors, is logged and turned into null, as ClassLoader
		// callers expect for a missing resource.
		try {
			byte[] resource = getResourceBytes(name);
			if ( resource == null ) {
				Logger.getLogger("trace").warn("Unable to find resource '" + name + "'");
				return null;
			}
			return new ByteArrayInputStream(resource);
		} catch ( Exception e ) {
			Logger.getLogger("trace").warn("Unable to load resource '" + name + "'", e);
			return null;
		}
	}

	/**
	 * Loads the specified class (by convention, a class is a "resource"); throws
	 * ClassNotFoundException if it cannot be found.
	 */
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException 
	{
		long t = System.currentTimeMillis();
		byte[] resourceBytes = null;
		try {
			// Maps a binary class name to its jar path, e.g. "a.b.C$D" to "a/b/C$D.class".
			resourceBytes = getResourceBytes(name.replaceAll("\\.", "/") + ".class");
		} catch (FileNotFoundException e) {
			// Both failure kinds are wrapped so the original cause survives inside the
			// ClassNotFoundException.
			log.warn(e,e);
			ClassNotFoundException ce = new ClassNotFoundException();
			ce.initCause(e);
			throw ce;
		} catch (IOException e) {
			log.warn(e,e);
			ClassNotFoundException ce = new ClassNotFoundException();
			ce.initCause(e);
			throw ce;
		}
		if ( resourceBytes == null ) {
			Logger.getLogger("trace").debug("Unable to find class resource '" + name + "'");
			throw new ClassNotFoundException();
		}
		// Done before defineClass so the package is created with the manifest's specification and
		// implementation attributes. Otherwise it would exist without them, and the getPackage
		// check would then skip it.
		definePackage(name);
		Class<?> r = defineClass(name, resourceBytes, 0, resourceBytes.length);
		SUtility.multiTock(t, 3, "Load class " + name);
		return r;
	}

	/**
	 * Returns a URL to the external file within the plugin.
	 */
	@Override
	protected URL findResource(String name) {
		Entry entry = moduleFiles.get(name);
		if ( entry != null) {
			try {
				PluginUrlStreamHandler handler = new PluginUrlStreamHandler(this);
				// The custom handler makes opening this URL read back through this loader rather
				// than the file system. The URL path is "/" plus the name, and the connection
				// strips that slash again.
				URL r = new URL(null, "file://PluginLoader/" + name, handler);
				return r;
			} catch (MalformedURLException e) {
				log.error(e,e);
				return null;
			}
		} else {
			Logger.getLogger("trace").warn("Unable to find class resource '" + name + "'");
			return null;
		}
	}

	/**
	 * Defines the package of the given class from the manifest's attributes,
	 * if not yet defined.
	 * 
	 * @param className
	 */
	private void definePackage(String className) {
		// Define a package for the class we will load
		String pkgName = className;
		int index = className.lastIndexOf('.');
		if (-1 != index) {
			pkgName = className.substring(0, index);
		}
		// The getPackage check matters because defining an already defined package throws
		// IllegalArgumentException. Later classes in the same package skip this block.
		if (null != manifest)
			if (getPackage(pkgName) == null) {

				Attributes attr = this.manifest.getMainAttributes();
				if (null != attr) {
					String specTitle = attr
							.getValue(Attributes.Name.SPECIFICATION_TITLE);
					String specVersion = attr
							.getValue(Attributes.Name.SPECIFICATION_VERSION);
					String specVendor = attr
							.getValue(Attributes.Name.SPECIFICATION_VENDOR);
					String implTitle = attr
							.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
					String implVersion = attr
							.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
					String implVendor = attr
							.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);

					definePackage(pkgName, specTitle, specVersion, specVendor,
							implTitle, implVersion, implVendor, null);
				}
			}
	}
	
}

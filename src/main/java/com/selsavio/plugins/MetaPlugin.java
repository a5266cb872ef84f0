package com.selsavio.plugins;

import com.selsavio.base.Application;
import com.selsavio.importing.ImportExportModule;
import com.selsavio.util.DBString;
import com.selsavio.util.SUtility;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Describes one plugin, either a .rsmod jar loaded through its own class loader or an instance
 * that was already created.
 */
public class MetaPlugin {

	private static Logger log = Logger.getLogger(MetaPlugin.class);
	private static Logger trace = Logger.getLogger("trace");
	private String name = null;
	private String jarFile = null;
	private String version = null;
	private String className = null;
	private Class<?> myLoadedClass = null;
	private Plugin myLoadedInstance = null;
	private Error loadError = null;
	private PluginClassLoader loader;

	public MetaPlugin(File jarFile) {

		/* Jar Name */
		String modName = jarFile.getName();
		// Strips the six-character ".rsmod" suffix; for example, "Label.rsmod" becomes "Label".
		if (modName.endsWith(".rsmod")) {
			modName = modName.substring(0, (modName.length() - 6));
		}

		name = modName;
		version = "10";

		className = null;

		this.jarFile = jarFile.getAbsolutePath();
	}

	/**
	 * Instantiate a MetaPlugin from a ready-loaded plugin instance.
	 */
	public MetaPlugin(String name, Plugin instance) {
		// jarFile stays null here, so load is only meaningful for jar-based plugins.
		this.name = name;
		this.myLoadedInstance = instance;
		myLoadedClass = instance.getClass();
	}

	/**
	 * Creates a throwaway instance only to read its version. Only version 1 passes, and a class
	 * that cannot be instantiated counts as unusable.
	 */
	private boolean checkUsable() {
		if (myLoadedClass.getSuperclass() == ImportExportModule.class) {
			try {
				int version = ((ImportExportModule) myLoadedClass.newInstance()).getVersion();
				if (1 != version)
					return false;
				return true;
			} catch (InstantiationException e) {
				return false;
			} catch (IllegalAccessException e) {
				return false;
			}
		} else {
			try {
				int version = ((Plugin) myLoadedClass.newInstance()).getVersion();
				/* At this point, only one version is ever allowed */
				if (1 != version)
					return false;
				/* Return outcome */
				return true;
			} catch (InstantiationException e) {
				return false;
			} catch (IllegalAccessException e) {
				return false;
			}
		}
	}

	public Error getError() {
		return loadError;
	}

	/**
	 * The instance is created once and cached, so later calls return the same object. Returns null
	 * if construction fails.
	 */
	public synchronized Plugin getInstance() {
		if (myLoadedClass == null)
			throw new IllegalStateException("Unable to instantiate plugin "
					+ "which has not been loaded (" + name + ").");
		if (myLoadedInstance != null)
			return myLoadedInstance;

		try {
			Object newObject = myLoadedClass.newInstance();
			myLoadedInstance = (Plugin) newObject;
			myLoadedInstance.setMetaPlugin(this);
			return myLoadedInstance;
		} catch (Exception e) {
			log.error(e, e);
			return null;
		}
	}

	public String getJarFile() {
		return jarFile;
	}

	public String getMetaName() {
		return name;
	}

	public String getMetaVersion() {
		return version;
	}

	public String getMainClassName() {
		if (myLoadedClass == null)
			return null;
		else
			return myLoadedClass.getCanonicalName();
	}

	public void load() throws ClassNotFoundException, InvalidPluginException, IOException {

		long startTime = System.currentTimeMillis();

		trace.debug("Attempting to load " + jarFile);

		loader = new PluginClassLoader(jarFile);
		
		/*First try to find in manifest*/
		JarFile jar = new JarFile(jarFile);
		// A PluginClassName manifest attribute takes precedence; only without it is the jar
		// scanned.
		String manifestpluginClassName = jar.getManifest().getMainAttributes().getValue("PluginClassName");
		jar.close();
		
		/*We will try to load what we found*/
		if(new DBString(manifestpluginClassName).isNotEmpty()) {
			className = manifestpluginClassName;
			myLoadedClass = loader.loadClass(className);
		}

		/* Maybe we couldn't find it*/
		/* Walk through package and try and flush out the main class */
		if (className == null) {

			for (String jarName : loader.getResourceList()) {

				// Only classes under com/selsavio/plugins/ are candidates. The first one that
				// loads and is a Plugin wins, in the loader's resource order.
				if (!jarName.startsWith("com/selsavio/plugins/") || (!jarName.endsWith(".class")))
					continue;

				/* Transform name */
				String aClassName = jarName.replaceAll("/", "\\.");
				aClassName = aClassName.substring(0, aClassName.length() - 6);

				/* Attempt to load class */
				try {

					myLoadedClass = loader.loadClass(aClassName);

				} catch (Error e) {

					/* Skip classes that fail to load */

					continue;
				}

				/* Now, make sure it implements the proper plugin descriptor */
				if ((myLoadedClass.getPackage() != null)
						&& (Plugin.class.isAssignableFrom(myLoadedClass))) {

					/* Yay! We can save this module! */
					className = aClassName;
					break;
				} else {
					myLoadedClass = null;
				}
			}
		}

		trace.debug("Selected class " + className + " for loading.");

		/* Now, try to load this class using Plugin descriptor */

		if ((myLoadedClass == null) || (!Plugin.class.isAssignableFrom(myLoadedClass))) {
			throw new ClassFormatError(jarFile + " does not " + "appear to be a plugin.");
		}

		//make sure plugin version and .jar version correlate
		if(myLoadedClass.getPackage().getImplementationVersion() == null) {
		
			throw new InvalidPluginException(Application.class.getPackage().getImplementationVersion(), "Less than B4161");
		}
		if(!myLoadedClass.getPackage().getImplementationVersion().equals(Application.class.getPackage().getImplementationVersion())) {
			
			throw new InvalidPluginException(Application.class.getPackage().getImplementationVersion(), myLoadedClass.getPackage().getImplementationVersion());
		}

		if (!checkUsable()) {
			throw new ClassFormatError(className + " from " + jarFile + " has an "
					+ "unsupported version code or cannot be instantiated.");
		}

		SUtility.multiTock(startTime, 10, "Load " + jarFile);

		return;
	}

	/**
	 * Deinitialize failures are logged and unloading continues. Afterwards getInstance throws
	 * until load runs again.
	 */
	public void unload() {
		if (myLoadedInstance != null) {
			try {
				myLoadedInstance.deinitialize();
			} catch (Exception ex) {
				log.error("Failed to deinitialize module " + myLoadedInstance.getDebugName(), ex);
			}
			myLoadedInstance = null;
		}
		myLoadedClass = null;
		loader = null;
		loadError = null;
	}

	public void setError(Error error) {
		this.loadError = error;
	}
}

/*
 * Runs against the packaged program. setUp points user.home at a new temporary folder and then
 * loads the plug-ins, so the built-in modules come from the working folder and no module installed
 * in another run is seen. One test expects the built-in Form Only module first among the shipping
 * modules, and also listed among all plug-ins. The other compiles a one-class Plugin, packs it
 * with a manifest naming that class and the program's version, installs it by path, then
 * uninstalls it. After that, both the registry entry and the installed jar must be gone.
 */
package com.selsavio.plugins;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import junit.framework.TestCase;

import com.selsavio.base.Application;

/**
 * The plug-in host on the packaged program: the built-in modules load from the working folder's
 * modules/, and a module jar is installed and removed as Modules > Manage Modules does.
 */
public class PluginHostIT extends TestCase {

	protected void setUp() throws Exception {
		// A new home folder per test keeps modules installed by one test out of the next.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		PluginManager.getInstance().loadPlugins();
	}

	public void testFormOnlyModuleLoadsFromTheWorkingFolder() {
		ShippingModule first = PluginManager.getShippingModules().get(0);
		assertEquals("Form Only", first.getShipName());
		assertTrue(first.isBuiltIn());
		assertTrue(PluginManager.getAllPlugins().contains(first));
	}

	public void testModuleIsInstalledAndUninstalled() throws Exception {
		File module = buildModule("Probe Module V1");
		// install returns the new plug-in's name, and that name is also what getPluginById finds
		// it by.
		assertEquals("Probe Module V1", PluginManager.install(module.getPath()));
		Plugin installed = PluginManager.getPluginById("Probe Module V1");
		assertNotNull(installed);
		// The file checked is the one recorded in the installed plug-in's metadata, and uninstall
		// must delete it.
		File installedFile = new File(installed.getMetaPlugin().getJarFile());
		assertTrue(installedFile.exists());

		PluginManager.uninstall(installed);
		assertNull(PluginManager.getPluginById("Probe Module V1"));
		assertFalse(installedFile.exists());
	}

	/** Compiles a one-class module and packs it as a .rsmod for this program's version. */
	private File buildModule(String debugName) throws Exception {
		File dir = Files.createTempDirectory("module").toFile();
		File source = new File(dir, "probe/ProbeModule.java");
		source.getParentFile().mkdirs();
		// debugName is pasted into Java string literals unchanged, so it must not contain a quote
		// or a backslash.
		Files.write(source.toPath(), ("package probe;\n"
				+ "public class ProbeModule extends com.selsavio.plugins.Plugin {\n"
				+ "  public String getName() { return \"" + debugName + "\"; }\n"
				+ "  public String getDebugName() { return \"" + debugName + "\"; }\n"
				+ "}\n").getBytes("UTF-8"));
		// The compiler returns 0 on success. The test's own class path is passed so that Plugin
		// resolves, and with no output folder given, the .class file is written next to its
		// source, where the jar step reads it.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), source.getPath()));

		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("PluginClassName", "probe.ProbeModule");
		// The version is copied from the program's own package manifest, so the module is marked
		// for the build under test.
		main.put(Attributes.Name.IMPLEMENTATION_VERSION,
				Application.class.getPackage().getImplementationVersion());
		File jar = new File(dir, "Probe.rsmod");
		// The constructor writes the manifest first. The stream is closed before returning, so the
		// archive is complete when install reads it.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		out.putNextEntry(new JarEntry("probe/ProbeModule.class"));
		out.write(Files.readAllBytes(new File(dir, "probe/ProbeModule.class").toPath()));
		out.close();
		return jar;
	}
}

/*
 * Lazily builds one Jython interpreter, with its cache in the writable data folder and a
 * python.path made of the application jar and lib/python. It then imports the Python class Util
 * and publishes a Java view of one Util instance through the static field Util. findClass imports
 * a class from a module of the same name. getInterpreter reads the instance without creating it,
 * so getInstance must run first.
 */
package com.selsavio.jyinterface;

import com.selsavio.base.Application;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.File;
import java.util.Properties;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * This class allows java to instantiate python classes. 
 */
public class Jyb {

	private PythonInterpreter interpreter;
	private static Jyb instance;
	public static PyUtil Util;
	private PyObject utilClass;
	
	private Jyb() {
		super();
		Properties props = new Properties();
		props.setProperty("python.cachedir", Native.getWriteableDataFolder());
		props.setProperty("python.path", Application.getPath() + 
				"readyshipper.jar" + File.pathSeparator + 
				Application.getPath() +	"/lib/python/");
		SUtility.tick();
		// Initialization must come before the interpreter is built, and the tick/tock pairs time
		// each stage.
		PythonInterpreter.initialize(System.getProperties(), props, new String[] { "" });
		interpreter = new PythonInterpreter();
		SUtility.tock("PythonInterpreter.initialize");
		SUtility.tick();
		initUtil();
		SUtility.tock("initUtil");
	}
	
	private void initUtil(){
		utilClass = findClass("Util");
		PyObject r = utilClass.__call__();
		// __tojava__ exposes the Python object as PyUtil; the static field stays null until
		// getInstance has run.
		Util = (PyUtil) r.__tojava__(PyUtil.class);
	}
	
	public static PythonInterpreter getInterpreter() {
		return instance.interpreter;
	}
	
	public static synchronized Jyb getInstance() {
		if (instance == null){
			instance = new Jyb();
		}
		return instance;
	}
		
	public PyObject findClass(String pyClass) {
		// For "Util" this runs "from Util import Util", so each module must define a class with
		// its own name.
		interpreter.exec(String.format("from %s import %s", pyClass, pyClass));
		return interpreter.get(pyClass);
	}
}

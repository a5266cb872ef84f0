package com.selsavio.plugins.scripting;

import com.selsavio.plugins.Plugin;

/**
 * Provides a base for the recipes plugin.
 *
 */
public class RecipePlugin extends Plugin {
	
	/**
	 * Gets a human-friendly debug name.
	 */
	@Override
	public String getDebugName() {
		return "Recipe Plugin";
	}
	
	/**
	 * Initializes the instance.
	 */
	@Override
	public boolean initialize() {
		// Adds nothing to the base plugin. Both overrides only pass through.
		return super.initialize();
	}
	
	/**
	 * Deinitializes the instance.
	 */
	@Override
	public void deinitialize() {
		super.deinitialize();
	}
}

package com.selsavio.plugins.scripting;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.events.EventManager;
import com.selsavio.events.ShipPluginReloadEvent;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Manages the recipes installed in the application. 
 * 
 */
public class RecipeManager {
	private static Logger log = Logger.getLogger(RecipeManager.class);
	
	/**
	 * Singleton.
	 */
	private static RecipeManager global;
	
	/**
	 * Name of the recipe directory.
	 */
	private static final String RECIPE_DIR_NAME = "Recipies";

	/**
	 * Loaded list of recipes.
	 */
	private final ArrayList<Recipe> localRecipes = new ArrayList<Recipe>();
	
	/**
	 * Singleton constructor.
	 */
	private RecipeManager() {
	}
	
	/**
	 * Gets a single singleton instance.
	 * @return
	 */
	public static synchronized RecipeManager getInstance() {
		if(global == null)
			global = new RecipeManager();
		return global;
	}
	
	/**
	 * Gets the full path of recipe directory.
	 */
	public String getRecipePath() {
		// The folder name is used exactly as spelled in RECIPE_DIR_NAME. Recipes on disk live
		// under that folder.
		return Native.getWriteableDataFolder() + File.separator + RECIPE_DIR_NAME;
	}
	
	/**
	 * Gets the folder object for the recipe directory.
	 * @return
	 */
	protected File getOrCreateRecipeFolder() {
		File dir = new File(getRecipePath());
		SUtility.getOrCreateDirectory(dir);
		return dir;
	}
	
	/**
	 * Gets the file for a recipe.
	 * @param aRecipe
	 * @return
	 */
	public File getRecipePath(Recipe aRecipe) {
		// Creates the folder as a side effect. java.io.File accepts "/" as a separator on every
		// platform.
		String fullName = getOrCreateRecipeFolder() + "/" + aRecipe.getFileName();
		return new File(fullName);
	}
	
	/**
	 * Loads recipes in the RecipeManager directory.
	 * @return Returns true if any recipe was loaded.
	 */
	public boolean loadRecipes() {
		File mapFolder = getOrCreateRecipeFolder();
		// Still checked after creation, in case creation failed or a plain file already has that
		// name.
		if(!mapFolder.exists() || !mapFolder.isDirectory()) {
			log.error("Missing recipes folder.");
			return false;
		}
		boolean change = false;
		File[] mapFiles = mapFolder.listFiles();
		for(File candidateFile : mapFiles) { // Check each file
			try {
				// A null result means the file is not a recipe, and it is skipped. An IOException
				// is logged and the loop moves on to the next file.
				Recipe newRecipe = Recipe.loadRecipe(candidateFile);
				if(newRecipe != null) {
					addRecipe(newRecipe);
					change = true;
				}
			} catch(IOException e) {
				log.error("Unable to load map " + candidateFile, e);
			}
		}
		// Sent once more after the loop, on top of the event each addRecipe already sends.
		if(change)
			EventManager.sendEvent(new ShipPluginReloadEvent(this));
		return change;
	}
	
	/**
	 * Gets an array of all loaded recipes.
	 * @return
	 */
	public Recipe[] getRecipes() {
		// Returns a copy, so callers cannot change the loaded list.
		Recipe[] r = new Recipe[localRecipes.size()];
		for(int i = 0;i < localRecipes.size();i++)
			r[i] = localRecipes.get(i);
		return r;
	}
	
	/**
	 * Adds/loads a new recipe into the program.
	 * @param aRecipe Recipe to add.
	 */
	public void addRecipe(Recipe aRecipe) {
		// Remove old instance if necessary.
		boolean r = localRecipes.remove(aRecipe);
		// The list holds at most one recipe per equals. Re-adding replaces the earlier entry and
		// deinitializes before the new initialize.
		if(r)
			aRecipe.deinitialize(); // Deinitialize old instance.
		localRecipes.add(aRecipe);
		aRecipe.initialize(); // Initialize new instance.
		EventManager.sendEvent(new ShipPluginReloadEvent(this));
	}
	
	/**
	 * Remove a recipe from the program. This does not modify the recipe save file.
	 * @param aRecipe
	 * @return
	 */
	public boolean removeRecipe(Recipe aRecipe) {
		boolean r = localRecipes.remove(aRecipe);
		if(r) {
			aRecipe.deinitialize(); // Deinitialize old instance.
			EventManager.sendEvent(new ShipPluginReloadEvent(this));
		}
		return r;
	}
	
	/**
	 * Saves a recipe to file and (re)loads it into the program.
	 * 
	 * @param aRecipe Recipe to save.
	 * @throws IOException
	 */
	public void saveRecipe(Recipe aRecipe) throws IOException {
		Recipe.saveRecipe(aRecipe, getRecipePath(aRecipe));
		// The file is written first. If writing throws, the loaded list is left unchanged.
		addRecipe(aRecipe);
	}
	
	/**
	 * Deletes a recipe from disk and removes it from the program.
	 * @param aRecipe Recipe to delete.
	 */
	public boolean deleteRecipe(Recipe aRecipe) {
		// The file is deleted only if the recipe was loaded. Otherwise nothing on disk is touched.
		if(removeRecipe(aRecipe)) {
			getRecipePath(aRecipe).delete(); // Delete file
			EventManager.sendEvent(new ShipPluginReloadEvent(this));
			return true;
		}
		return false;
	}
	
	/**
	 * Gets a loaded recipe by its name.
	 * 
	 * @param name Name to search for.
	 * @return
	 */
	public Recipe recipeWithName(String name) {
		// Lookup goes through equals, using a throwaway Recipe built from the name and an empty
		// string as the probe.
		int i = localRecipes.indexOf(new Recipe(name, ""));
		if(i == -1)
			return null;
		return localRecipes.get(i);
	}
	
	/**
	 * Checks whether a recipe is loaded in the program.
	 */
	public boolean containsRecipeWithName(String name) {
		return localRecipes.contains(new Recipe(name, ""));
	}
	
	/**
	 * Installs a recipe file into the program.
	 * 
	 * @param fileName Path of recipe file.
	 * @return Returns true if the recipe loaded successfully.
	 * @throws IOException If the recipe could not be loaded or saved.
	 */
	public boolean installRecipe(String fileName) throws IOException {
		Recipe newRecipe = Recipe.loadRecipe(new File(fileName));
		if(newRecipe != null) {
			Recipe oldRecipe = recipeWithName(newRecipe.getName());
			// Any loaded recipe with the same name is unloaded and its file deleted before the new
			// one is saved.
			if(oldRecipe != null)
				deleteRecipe(oldRecipe);
			saveRecipe(newRecipe);
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether a recipe is set to apply automatically.
	 * 
	 * This information is stored in the preferences.
	 * 
	 * @param aRecipe
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean isAutomatic(Recipe aRecipe) {
		HashMap<String, Boolean> recipesAutomatic = 
			(HashMap<String, Boolean>)Preferences.get(RegistryKey.RECIPES_AUTOMATIC);
		// Keys are lowercased, so names differing only in case share one setting.
		String name = aRecipe.getName().toLowerCase();
		// A recipe with no stored entry counts as automatic.
		return (!recipesAutomatic.containsKey(name) || recipesAutomatic.get(name));
	}
	
	/**
	 * Sets whether a recipe should be applied automatically. 
	 * @param aRecipe
	 * @param automatic
	 */
	@SuppressWarnings("unchecked")
	public synchronized void setAutomatic(Recipe aRecipe, boolean automatic) {
		HashMap<String, Boolean> recipesAutomatic = 
			(HashMap<String, Boolean>)Preferences.get(RegistryKey.RECIPES_AUTOMATIC);
		String name = aRecipe.getName().toLowerCase();
		recipesAutomatic.put(name, automatic);
		// The map is written back so that the change is stored in the preferences.
		Preferences.put(RegistryKey.RECIPES_AUTOMATIC, recipesAutomatic);
	}
}

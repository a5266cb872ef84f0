/*
 * Signals a changed Recipe, which is passed on as the source.
 */
package com.selsavio.events;

import com.selsavio.plugins.scripting.Recipe;

public class RecipeChangedEvent extends Event {
	public RecipeChangedEvent(Recipe aRecipe) {
		super(aRecipe);
	}
}

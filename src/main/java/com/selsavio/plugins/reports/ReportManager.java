/*
 * Builds, on first call, a cached list of all loaded plugins that are ReportPlugins, skipping
 * nulls. Each call then re-sorts that cache by plugin name and replaces it with a new list.
 * Plugins loaded after the first call are never picked up.
 */
package com.selsavio.plugins.reports;

import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Lists the installed ReportPlugins
 */
public class ReportManager
{
	private static ArrayList<ReportPlugin> plugins;

	/**
	 * @return the list of report plugins installed
	 */
	public static ArrayList<ReportPlugin> getReportPlugins()
	{
		if (plugins == null)
		{
			plugins = new ArrayList<ReportPlugin>();
			Iterator p = PluginManager.pluginIterator();
			Plugin pl;
			while (p.hasNext())
			{
				pl = (Plugin) p.next();
				if (pl == null || !(pl instanceof ReportPlugin)) continue;
				plugins.add((ReportPlugin) (pl));
			}
		}
			
		ReportPlugin[] array = new ReportPlugin[plugins.size()];
		plugins.toArray(array);
		
		// sort by plugin name
		Arrays.sort(array, new Comparator<ReportPlugin>()
		{
			public int compare(ReportPlugin o1, ReportPlugin o2) {
				// String.compareTo is case-sensitive, so for example "Zeta" sorts before "alpha".
				// A null name would throw a NullPointerException.
				return o1.getName().compareTo(o2.getName());
			}
		});
		
		// turn into list again
		plugins = new ArrayList<ReportPlugin>(array.length);
		for(int i = 0; i < array.length; i++)
		{
			plugins.add(array[i]);
		}

		// Callers receive the live static list, and the next call replaces it.
		return plugins;
	}
}

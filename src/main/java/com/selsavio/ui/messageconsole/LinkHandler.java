/*
 * Routes a clicked link by its host and first path segment. Internal links are URL-decoded and
 * passed to CoreLinkHandler or to the plugin whose id matches; other http links go to the default
 * browser. The boolean result tells the caller whether the link was consumed.
 */
package com.selsavio.ui.messageconsole;

import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.util.Native;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;

/**
 * Used to parse and delegate to the correct plugin (or internal handler)
 * each type of link.
 * 
 * Types of links:
 * {@code http://readyshipper/<Plugin ID|"core">/rest.of.link} 
 *   - Internal to the program
 * 
 * {@code http://<other>} 
 *   - Forwarded to the default browser
 */
public class LinkHandler 
{
	private final Logger log = Logger.getLogger(getClass());
	private final Logger trace = Logger.getLogger("trace");

	/**
	 * @return True if link was successfully followed.
	 * If not, a message is sent to the log.
	 */
	public boolean handleLink(String link) 
	{
		trace.debug("Following link " + link);
		if (link.startsWith("http://readyshipper/")) {
			try {
				// Index 20 is the length of the internal prefix, so only the module id and the
				// rest remain. Decoding turns escapes such as %20 back into characters before any
				// splitting.
				link = URLDecoder.decode(link.substring(20), "utf8");
			} catch (UnsupportedEncodingException e) {
				log.error("Unable to decode link: " + link);
				return false;
			}
			// Has a 'module id' specified
			// after http://readyshipper/
			String[] linkParts = link.split("/", 2);
			String module = linkParts[0];
			if (module.equals("core")) {
				CoreLinkHandler sclh = new CoreLinkHandler();
				sclh.handleLink(linkParts[1]);
				return true;
			} else {
				// handle with plugin link handler
				Plugin plugin = PluginManager.getPluginById(module);
				// An unknown module id is only logged and falls through to return false.
				if (plugin != null) {
					plugin.handleLink(linkParts[1]);
					return true;
				} else {
					log.error("No module found to handle link: " + link);
				}
			}
		}
		// Normal http link, open in default browser
		else if (link.startsWith("http://")) {
			Native.openURL(link);
			return true;
		}
		return false;
	}

	/**
	 * E.g.: For link "settings/packaging.pack_algorithm", 
	 * {@linkplain String}["settings", "packaging.pack_algorithm"]
	 * will be returned.
	 */
	public static String[] headAndTail(String link) {
		// Limit 2 splits only at the first slash, so "orders/a/b" gives "orders" and "a/b".
		String[] linkParts = link.split("/", 2);
		String head = linkParts[0];
		String tail = linkParts.length == 2? linkParts[1] : "";
		return new String[] { head, tail };
	}

}

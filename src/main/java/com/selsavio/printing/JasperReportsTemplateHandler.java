/*
 * Builds a case-insensitive catalogue of shipping document forms by listing three folders and
 * turning each described sub-folder or loose design file into a JasperForm. getInstance hands out
 * one shared handler. getAvailableForms rescans and rebuilds everything, while getForm scans only
 * when no map exists yet, so it reuses whatever the last scan left. scan calls scanFolder for each
 * folder, which sends described sub-folders to loadDescribedForm and loose files straight to
 * addForm. Every form goes through newForm and then addForm, which keeps the first-found-wins rule
 * and the thermal-label set in step with the map. The public methods are synchronized on the
 * instance because a rescan replaces the map they read.
 */
package com.selsavio.printing;

import com.selsavio.base.Application;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.util.SUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Finds the shipping document forms on disk. Three folders are searched, in this order:
 * <ul>
 * <li>"forms" in the program's working folder (Application.getPath()), the forms that come with
 * the program;</li>
 * <li>"International Forms" in the library folder;</li>
 * <li>"custom_forms" in the library folder.</li>
 * </ul>
 * In each folder a form is either
 * <ul>
 * <li>a sub-folder holding a "form.properties" descriptor next to the form's design and its
 * preview images, or</li>
 * <li>a loose .jrxml or .jasper file, named after the file without its extension, with no
 * previews and no custom fields.</li>
 * </ul>
 * The descriptor keys, all optional:
 * <pre>
 * name              the name shown to the user (default: the folder's name)
 * design            the .jrxml or compiled .jasper file (default: form.jrxml)
 * purchaseUrl       where the user can buy the form's label stock
 * previewMain       preview image of the whole form (default: preview.jpg)
 * previewColor      preview in colour (default: preview_color.jpg)
 * previewLogo       preview of the logo area (default: preview_logo.jpg)
 * previewTerms      preview of the terms area (default: preview_terms.jpg)
 * secondaryLabel    identifier of the secondary label module the form needs
 * orderCustomFields comma separated names of up to five order custom fields
 * boxCustomFields   comma separated names of up to five box custom fields
 * thermalLabel      true when the form is nothing but the 4x6 shipping label
 * </pre>
 * Names are unique regardless of case; when two forms share a name, the first one found is kept.
 */
public class JasperReportsTemplateHandler
{
	private static Logger log = Logger.getLogger(JasperReportsTemplateHandler.class);
	private static final String BUILT_IN_FORMS_FOLDER = "forms";
	private static final String DESCRIPTOR = "form.properties";
	private static JasperReportsTemplateHandler instance = null;

	/**
	 * Keyed by the lower case name. Null until the first scan.
	 */
	private LinkedHashMap<String, JasperForm> forms = null;
	/**
	 * Lower case names of the forms marked thermalLabel.
	 */
	private HashSet<String> thermalLabelForms = new HashSet<String>();

	/**
	 * Private, so getInstance is the only way to obtain a handler.
	 */
	private JasperReportsTemplateHandler()
	{
	}

	public static synchronized JasperReportsTemplateHandler getInstance()
	{
		// Because the method is synchronized, two threads using it for the first time cannot each
		// create a handler.
		if (instance == null)
			instance = new JasperReportsTemplateHandler();
		return instance;
	}

	/**
	 * Scans the form folders again and returns the names found, in folder order. Never empty: with
	 * no form on disk it lists the form style stored in the preferences, whose form then points
	 * to "forms/&lt;name&gt;/form.jrxml" in the working folder, so printing reports that missing file.
	 */
	public synchronized String[] getAvailableForms()
	{
		// Rebuilds the map on every call, so forms added to or removed from disk show up without a
		// restart.
		scan();
		ArrayList<String> names = new ArrayList<String>();
		// LinkedHashMap iterates in insertion order, which is folder order and then sorted entry
		// order within each folder.
		for (JasperForm form : forms.values())
			names.add(form.getName());
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The form with the given name, ignoring case, or null when there is none. The folders are
	 * only scanned on the first call; getAvailableForms rescans them.
	 */
	public synchronized JasperForm getForm(String name)
	{
		// The first call scans the folders; later calls reuse the map even if the folders have
		// changed since.
		if (forms == null)
			scan();
		// A null name is answered only after the map exists, and before key(), which would throw
		// on null.
		if (name == null)
			return null;
		return forms.get(key(name));
	}

	/**
	 * Whether the form's descriptor marks it as the bare 4x6 shipping label, which
	 * THERMAL_BYPASS_JASPER lets print straight to the thermal printer.
	 */
	synchronized boolean isThermalLabel(JasperForm form)
	{
		// The lookup goes by lower case name, so the answer concerns the form of that name from
		// the last scan, not the object passed in.
		return thermalLabelForms.contains(key(form.getName()));
	}

	private void scan()
	{
		// Both the map and the thermal set start empty, so forms deleted since the last scan
		// disappear; the scan order below sets priority, with the built-in forms first.
		forms = new LinkedHashMap<String, JasperForm>();
		thermalLabelForms.clear();

		scanFolder(new File(Application.getPath(), BUILT_IN_FORMS_FOLDER));
		// Only the library folders are guarded; a RuntimeException from the first one also skips
		// the second, but the forms already found are kept.
		try
		{
			scanFolder(new File(Application.getInternationalFormsFolder()));
			scanFolder(new File(Application.getCustomFormsFolder()));
		}
		catch (RuntimeException e)
		{
			// The library folders could not be created.
			log.error(e, e);
		}

		// This fallback is why getAvailableForms never returns an empty array.
		if (forms.isEmpty())
		{
			String name = (String)Preferences.get(RegistryKey.SETTINGS_FORM_STYLE);
			log.error("No forms found; keeping the form style " + name + ".");
			// The design path is built but not checked; for example, the style "Standard" gives
			// forms/Standard/form.jrxml under the working folder.
			File folder = new File(new File(Application.getPath(), BUILT_IN_FORMS_FOLDER), name);
			addForm(newForm(name, new File(folder, "form.jrxml")), false);
		}
	}

	private void scanFolder(File folder)
	{
		// listFiles returns null when the folder is missing or is not a directory, and that case
		// is treated like an empty folder.
		File[] entries = folder.listFiles();
		if (entries == null)
			return;
		// listFiles gives no defined order; sorting makes the first-found-wins outcome repeatable.
		Arrays.sort(entries);
		for (File entry : entries)
		{
			// Lower case is used only for the extension test, so "LABEL.JRXML" is also taken.
			String lower = entry.getName().toLowerCase(Locale.ENGLISH);
			if (entry.isDirectory())
			{
				File descriptor = new File(entry, DESCRIPTOR);
				// A sub-folder without a descriptor is skipped entirely, even if it holds a design
				// file.
				if (descriptor.isFile())
					loadDescribedForm(entry, descriptor);
			}
			else if (lower.endsWith(".jrxml") || lower.endsWith(".jasper"))
			{
				// For example, "Invoice.jasper" becomes the form "Invoice", with no previews and
				// empty custom field lists.
				addForm(newForm(SUtility.baseOf(entry.getName()), entry), false);
			}
		}
	}

	private void loadDescribedForm(File folder, File descriptor)
	{
		Properties p = new Properties();
		try
		{
			// The descriptor is read as UTF-8 through a Reader; Properties.load(InputStream) would
			// assume ISO-8859-1 and garble non-Latin names.
			Reader in = new InputStreamReader(new FileInputStream(descriptor), "UTF-8");
			try
			{
				p.load(in);
			}
			finally
			{
				// Closing the reader also closes the FileInputStream it wraps.
				in.close();
			}
		}
		catch (IOException e)
		{
			log.error("Unable to read " + descriptor, e);
			// An unreadable descriptor drops only this form; the scan goes on with the next entry.
			return;
		}

		// Values are trimmed because Properties keeps the trailing blanks of a value.
		String name = p.getProperty("name", folder.getName()).trim();
		// The design file is resolved relative to the form's own folder.
		JasperForm form = newForm(name, new File(folder, p.getProperty("design", "form.jrxml").trim()));

		// An absent or blank purchaseUrl leaves the URL unset; a malformed one is logged and
		// ignored without dropping the form.
		String url = p.getProperty("purchaseUrl", "").trim();
		if (url.length() > 0)
		{
			try
			{
				form.setPurchaseUrl(new URL(url));
			}
			catch (MalformedURLException e)
			{
				log.warn("Bad purchaseUrl in " + descriptor + ": " + url);
			}
		}

		// A missing or unreadable preview becomes null instead of failing the form.
		form.setPreviewMain(readPreview(folder, p.getProperty("previewMain", "preview.jpg")));
		form.setPreviewColor(readPreview(folder, p.getProperty("previewColor", "preview_color.jpg")));
		form.setPreviewLogo(readPreview(folder, p.getProperty("previewLogo", "preview_logo.jpg")));
		form.setPreviewTerms(readPreview(folder, p.getProperty("previewTerms", "preview_terms.jpg")));

		String secondaryLabel = p.getProperty("secondaryLabel", "").trim();
		if (secondaryLabel.length() > 0)
			form.setSecondaryLabel(secondaryLabel);

		form.setOrderCustomFields(readList(p, "orderCustomFields", descriptor));
		form.setBoxCustomFields(readList(p, "boxCustomFields", descriptor));

		// parseBoolean accepts only "true", ignoring case; any other value, such as "yes", counts
		// as false.
		addForm(form, Boolean.parseBoolean(p.getProperty("thermalLabel", "false").trim()));
	}

	/**
	 * A form with empty custom field lists: the page writer reads every slot up to the array's
	 * length and cannot take the null names JasperForm starts with.
	 */
	private static JasperForm newForm(String name, File design)
	{
		// The absolute path is stored so that later use of the form does not depend on the current
		// directory.
		JasperForm form = new JasperForm(name, design.getAbsolutePath());
		// The same form may get real lists afterwards from loadDescribedForm.
		form.setOrderCustomFields(new String[0]);
		form.setBoxCustomFields(new String[0]);
		return form;
	}

	private void addForm(JasperForm form, boolean thermalLabel)
	{
		String key = key(form.getName());
		// The first form found under a name wins; a later one with the same name is only logged.
		if (forms.containsKey(key))
		{
			log.warn("Form " + form.getFileName() + " ignored; " + forms.get(key).getFileName() + " has the same name.");
			return;
		}
		forms.put(key, form);
		if (thermalLabel)
			thermalLabelForms.add(key);
	}

	/**
	 * The image's bytes, or null when the file is missing or unreadable.
	 */
	private static byte[] readPreview(File folder, String fileName)
	{
		// The name is trimmed so that "preview.jpg " still finds the file.
		File file = new File(folder, fileName.trim());
		if (!file.isFile())
			return null;
		try
		{
			return SUtility.readFileFromDisk(file.getAbsolutePath());
		}
		catch (IOException e)
		{
			log.warn("Unable to read preview " + file, e);
			return null;
		}
	}

	/**
	 * The comma separated, trimmed, non-empty names of a list key, at most
	 * JasperForm.MAX_CUSTOM_FIELDS of them.
	 */
	private static String[] readList(Properties p, String listKey, File descriptor)
	{
		ArrayList<String> names = new ArrayList<String>();
		// Splitting an absent key's empty default gives one empty piece, which the test below
		// drops, so no key means an empty array; "a, ,b" gives {"a", "b"}.
		for (String name : p.getProperty(listKey, "").split(","))
		{
			if (name.trim().length() > 0)
				names.add(name.trim());
		}
		// With the five fields the class comment allows, a list of seven names keeps only the
		// first five.
		if (names.size() > JasperForm.MAX_CUSTOM_FIELDS)
		{
			log.warn(descriptor + ": only the first " + JasperForm.MAX_CUSTOM_FIELDS + " " + listKey + " are used.");
			// The kept names are copied into a new list instead of keeping the subList view.
			names = new ArrayList<String>(names.subList(0, JasperForm.MAX_CUSTOM_FIELDS));
		}
		return names.toArray(new String[names.size()]);
	}

	private static String key(String name)
	{
		// Locale.ENGLISH keeps keys the same whatever the default locale is; under a Turkish
		// locale, "I" would otherwise lower-case to a dotless i.
		return name.toLowerCase(Locale.ENGLISH);
	}
}

/*
 * Holds a setting's JSON-side name, internal name and flag string, and derives whichever name is
 * missing when built.
 */
package com.selsavio.config;

import com.selsavio.util.SUtility;

public class FileSettingKey {
	public String externalName;
	public String internalName;
	/**
	 * Never null after construction; an empty string means no flag.
	 */
	public String flags = "";

	public FileSettingKey(String externalName, String internalName,
			String flags) {
		super();
		this.externalName = externalName;
		this.internalName = internalName;
		this.flags = flags == null ? "" : flags;
		if (externalName == null) makeFileName();
		else if (internalName == null) makeNormalName();
	}

	/**
	 * Maps the name with the replacement pairs shown, which double each slash, before appending
	 * "/flags", so a single slash marks the flag.
	 */
	private void makeFileName() {
		externalName = SUtility.stringMap(internalName, new String[][] { { "-", "_" }, {
				"_", "-" }, { "/", "//" } });
		if (flags.length() > 0)
			externalName += "/" + flags;
	}

	private void makeNormalName() {
		internalName = SUtility.stringMap(externalName,
				new String[][] { { "-", "_" }, { "_", "-" } });
		for (String flag : SUtility.toString(SettingType.values()))
			if (internalName.replaceAll("//", "").endsWith("/" + flag)) {
				flags = flag.toUpperCase();
				internalName = internalName.substring(0, internalName.length()
						- flag.length() - 1);
			}
		internalName = internalName.replaceAll("//", "/");
	}
}

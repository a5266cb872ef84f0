/*
 * Reads an edition id and version from type.json in the application folder, once, through a lazily
 * created synchronized singleton. If the file is missing or fails to parse, the id stays empty and
 * the version stays 1.
 */
package com.selsavio.config;

import com.selsavio.base.Application;
import com.selsavio.util.SUtility;

import java.io.File;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class TypeSetting {
	private static Logger log = Logger.getLogger(TypeSetting.class);
	private static TypeSetting instance;

	private String targetId;
	private int targetVersion;

	private TypeSetting() {
		targetId = "";
		targetVersion = 1;

		File typeFile = new File(Application.getPath() + File.separator + "type.json");
		if (typeFile.exists()) {
			try {
				JSONObject jsonSource = new JSONObject(SUtility.readStringFromFile(typeFile.getAbsolutePath()));

				// The id is assigned before the version is read, so if version parsing fails the
				// id from the file is kept while the version stays 1.
				targetId = jsonSource.getJSONObject("target").getString("id");
				targetVersion = jsonSource.getJSONObject("target").getInt("version");
			} catch (Exception e) {
				log.error("Unable to load type settings.", e);
			}
		}
	}
		
	public static synchronized TypeSetting getInstance() {
		if (instance == null) {
			instance = new TypeSetting();
		}
		return instance;
	}
	
	public static boolean isExpress1Edition() {
		// The comparison is exact and case-sensitive, so the default empty id gives false.
		return getInstance().targetId.equals("Express 1");
	}

	public String getTargetId() {
		return targetId;
	}

	public int getTargetVersion() {
		return targetVersion;
	}
	
	
}

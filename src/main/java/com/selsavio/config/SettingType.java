package com.selsavio.config;

enum SettingType {
	/** Base64 GZIP Serialized Object **/
	BASE64_GZIP_SERIALIZED("BGS"),
	/** DBString Data Type **/
	DBSTRING("DBS");

	String id;

	SettingType(String id) { this.id = id; }

	/**
	 * Returns the short id, such as "BGS", instead of the constant name.
	 */
	public String toString() { return id; }
}

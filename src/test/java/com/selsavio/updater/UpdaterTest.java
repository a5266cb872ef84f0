/*
 * Writes an old preferences.dat and license.dat into the native preferences folder under a
 * temporary home, then runs the update check twice with calledByStartup set to false. The first
 * check must run the pending built-in update without any message and move preferences.dat into
 * Application's preferences folder. The second check must find nothing and say so in a message.
 */
package com.selsavio.updater;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

import com.selsavio.base.Application;
import com.selsavio.config.Preferences;
import com.selsavio.ui.NativeDialogs;
import com.selsavio.util.Native;

/**
 * Help > Check for Updates… with the built-in update tasks of the stage this process is in (early
 * start: no modules loaded yet).
 */
public class UpdaterTest extends TestCase {

	public void testCheckRunsThePendingBuiltInUpdateThenFindsNone() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Preferences.initializeTestMode();
		File oldPreferences = new File(Native.getPreferencesFolder(), "preferences.dat");
		Files.write(oldPreferences.toPath(), "old preferences".getBytes());
		Files.write(new File(Native.getPreferencesFolder(), "license.dat").toPath(), "old licence file".getBytes());

		// Has NativeDialogs answer the next message with OK, so a dialog doesn't hold up the test.
		NativeDialogs.okNextMessage();
		Updater.calledByStartup = false;
		Updater.getInstance().checkForAndPerformUpdates();
		// The first check must show no message at all.
		assertNull(NativeDialogs.lastMessage);
		assertFalse(oldPreferences.exists());
		assertEquals("old preferences",
				new String(Files.readAllBytes(new File(Application.getPreferencesFolder(), "preferences.dat").toPath())));

		Updater.getInstance().checkForAndPerformUpdates();
		// The second check's message can come later, so it is awaited for up to 100 × 100 ms.
		for (int i = 0; i < 100 && NativeDialogs.lastMessage == null; i++)
			Thread.sleep(100);
		assertEquals("No updates were found.", NativeDialogs.lastMessage);
	}
}

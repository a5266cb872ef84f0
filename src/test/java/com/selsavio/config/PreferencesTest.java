package com.selsavio.config;

import java.util.Arrays;

import junit.framework.TestCase;

import org.jmock.Mockery;
import org.jmock.lib.legacy.ClassImposteriser;

import com.selsavio.events.EventManager;
import com.selsavio.util.Base64;

/**
 * Loading and saving preferences through their settings file, which is mocked here.
 */
public class PreferencesTest extends TestCase {

	final Mockery context = new Mockery() {{
		setImposteriser(ClassImposteriser.INSTANCE);
	}};
	final FileSettings fileSettings = context.mock(FileSettings.class, "fileSettings");

	@Override
	protected void setUp() {
		EventManager.reset();
		EventManager.useEventThread = false;
		// Loading also stores a table sort order through the singleton; keep that off the disk.
		Preferences.initializeTestMode();
	}

	@Override
	protected void tearDown() {
		EventManager.reset();
		EventManager.useEventThread = true;
	}

	private Preferences loaded() {
		context.checking(new LoadExpectations(this));
		Preferences p = new Preferences(fileSettings);
		p.load();
		p.setAutoSave(true);
		pumpAll();
		return p;
	}

	private static void pumpAll() {
		while (EventManager.getInstance().pump()) {
		}
	}

	public void testLoadReadsTheFileOnceAndLeavesNothingToSave() throws Exception {
		Preferences p = loaded();
		p.save();
		context.assertIsSatisfied();
	}

	public void testChangeIsAutoSavedOnceInTheKeysType() throws Exception {
		Preferences p = loaded();
		context.checking(new SaveExpectations(this));
		p.setValue(RegistryKey.CREATE_ORDER_NUMBER, 7);
		pumpAll();
		p.save();
		context.assertIsSatisfied();
		assertEquals(Long.valueOf(7), p.getValue(RegistryKey.CREATE_ORDER_NUMBER));
	}

	public void testValueOfAnotherTypeIsRefusedAndNotSaved() throws Exception {
		Preferences p = loaded();
		try {
			p.setValue(RegistryKey.CONTAINER_DIALOG_PROMPT, "no");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		pumpAll();
		p.save();
		context.assertIsSatisfied();
		assertEquals(Boolean.TRUE, p.getValue(RegistryKey.CONTAINER_DIALOG_PROMPT));
	}

	public void testLogoComesFromTheSavedCopyElseTheDefault() {
		Preferences p = Preferences.getInstance();
		byte[] saved = { 1, 2, 3 };
		p.setValue(RegistryKey.SETTINGS_LOGO_CACHE, Base64.base64Encode(saved));
		assertTrue(Arrays.equals(saved, p.getOptionsCachedLogo()));

		p.setValue(RegistryKey.SETTINGS_LOGO_CACHE, null);
		p.clearOptionsCachedLogo();
		byte[] logo = p.getOptionsCachedLogo();
		// A JPEG starts with FF D8.
		assertEquals((byte) 0xFF, logo[0]);
		assertEquals((byte) 0xD8, logo[1]);
	}
}

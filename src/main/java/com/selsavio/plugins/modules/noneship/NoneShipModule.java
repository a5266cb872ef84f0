/*
 * Implements a shipping module that skips every carrier step: verification and shipping always
 * succeed, weights are optional, and each label is a blank image. Queue building goes to the
 * general queue builder and update thread, which are created lazily together under the module's
 * lock and torn down together in deinitialize.
 */
package com.selsavio.plugins.modules.noneship;

import com.selsavio.orders.Order;
import com.selsavio.orders.ShipType;
import com.selsavio.plugins.GeneralShippingQueueBuilder;
import com.selsavio.plugins.GeneralShippingUpdateThread;
import com.selsavio.plugins.IncompleteDataException;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.plugins.ShippingModuleQueueBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The "Form Only" shipper: no carrier is contacted and no label is made. Shipping an order through
 * it only marks the order shipped, so its forms print. PluginManager always puts this module first
 * and requires it to be loaded. Its jar names this class in the PluginClassName manifest attribute.
 */
public class NoneShipModule extends ShippingModule {

	/**
	 * Used for both the module name and the ship name, so the two always match.
	 */
	public static final String SHIP_NAME = "Form Only";

	/**
	 * Created and started on the first getQueueBuilder() call, and stopped by deinitialize().
	 */
	private GeneralShippingUpdateThread updateThread;
	private GeneralShippingQueueBuilder queueBuilder;

	@Override
	public String getDebugName() {
		return "Form Only Shipping Module V1";
	}

	@Override
	public String getName() {
		return SHIP_NAME;
	}

	@Override
	public String getDescription() {
		return "Ships orders without a carrier: the order is marked shipped and its forms print, "
				+ "but no label is made.";
	}

	@Override
	public String getShipName() {
		return SHIP_NAME;
	}

	/**
	 * A single "Default" ship type, the same name ShipHandler offers when an order has no module.
	 */
	@Override
	public ShipType[] getAllShipTypes() {
		// A new array and ShipType on each call, so callers may keep or change what they receive.
		return new ShipType[] { new ShipType("Default") };
	}

	@Override
	public synchronized ShippingModuleQueueBuilder getQueueBuilder() {
		// Synchronized with deinitialize so the thread and the builder are created or cleared as a
		// pair; after deinitialize, the next call starts a fresh thread.
		if (queueBuilder == null) {
			updateThread = new GeneralShippingUpdateThread(this);
			updateThread.start();
			queueBuilder = new GeneralShippingQueueBuilder(this, updateThread);
		}
		return queueBuilder;
	}

	@Override
	public synchronized void deinitialize() {
		// Nothing to stop when getQueueBuilder was never called.
		if (updateThread != null) {
			updateThread.shutdown();
			updateThread = null;
			// Cleared together with the thread, so a later getQueueBuilder never hands out a
			// builder bound to a stopped thread.
			queueBuilder = null;
		}
		// Base cleanup runs whether or not a queue builder was ever made.
		super.deinitialize();
	}

	/**
	 * There is no carrier label, so every box gets a blank 1x1 white JPEG, which the forms scale
	 * like any other label.
	 */
	@Override
	public byte[] makeLabel(Order o, int labelOption) throws IncompleteDataException {
		// An RGB image without alpha, a type the standard JPEG writer accepts.
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, 1, 1);
		g2.dispose();

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "JPEG", bout);
		} catch (IOException e) {
			// Turned into an unchecked Error, so callers only handle IncompleteDataException,
			// which this method itself never throws.
			throw new Error("Image generation failure in makeLabel.", e);
		}
		return bout.toByteArray();
	}

	/**
	 * Nothing is sent to a carrier, so any order can be shipped.
	 */
	@Override
	public boolean verifyAndMakeWarnings(Order o) {
		// No order is ever rejected here, so no warnings are produced.
		return true;
	}

	/**
	 * Always succeeds; the caller then marks the order shipped and queues its forms for printing.
	 */
	@Override
	public boolean shipImpl(Order o) {
		return true;
	}

	/**
	 * No carrier rates by weight, so items need no weight.
	 */
	@Override
	public boolean isWeightRequired() {
		// Returning false lets orders without item weights through this module.
		return false;
	}
}

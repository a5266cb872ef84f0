package com.selsavio.util;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scale's manufacturer, product and weight, held in decimilligrams.
 */
public class ScaleReadout {
	private static Logger log = Logger.getLogger(ScaleReadout.class);
	private static Logger trace = Logger.getLogger("trace");

	private static String scalePath;
	private static boolean disabled = false;
	
	/**
	 * Reads the current weight of every attached scale.
	 */
	public static synchronized ScaleReadout[] pollScales() {
		// Once warmup has disabled scales, this returns an empty array and never launches the
		// helper again.
		if (disabled) return new ScaleReadout[0];

		try {
			return _pollScales();
		} catch (Exception e) {
			AssertionError ae = new AssertionError();
			ae.initCause(e);
			throw ae;
		}
	}
	
	private static synchronized ScaleReadout[] _pollScales() throws IOException, InterruptedException, JSONException {
		// The first poll sets the helper path. warmup sets the path before polling, so this does
		// not recurse twice.
		if (scalePath == null)
			warmup();
		if (disabled) return new ScaleReadout[0];
		SUtility.tick();

		// Only Mac and Windows have a helper; elsewhere there are never any readings.
		if (!Native.isMac() && !Native.isWindows())
			return new ScaleReadout[0];
		Process child = Runtime.getRuntime().exec(new String[] {scalePath});
		// Closing stdin keeps the helper from waiting for input.
		child.getOutputStream().close();
		String[] lines = SUtility.readLinesToArray(child.getInputStream());
		SUtility.tock("scale_dump run");

		// There should be one JSON array printed out
		String line = "";
		for (String inLine : lines)
			line += inLine;
		// Anything shorter than "[]" cannot be a JSON array and counts as a failed poll.
		if (line.length() < 2) {
			log.error("Unexpected scale output: " + Debug.dump(lines));
			throw new AssertionError("Scale poll failed.");
		}
		trace.debug("Scale output: '" + line + "'");
		JSONArray json;
		try {
			json = new JSONArray(line);
		} catch (JSONException e) {
			log.error("Unable to parse scale readout", e);
			trace.error("Unexpected scale readout: " + line);
			// Unparseable output yields no readings rather than an error.
			return new ScaleReadout[0];
		}
		
		ArrayList<ScaleReadout> scales = new ArrayList<ScaleReadout>();
		polls:
		for (int i = 0; i < json.length(); i++) {
			JSONObject pollPiece = json.getJSONObject(i);
			JSONArray elements = pollPiece.getJSONArray("elements");
			long raw_weight = 0;
			final int kHIDPage_WeighingDevice = 0x8D;
			final int kHIDUsage_WD_DataWeight = 0x40;
			final int kHIDUsage_WD_DataScaling = 0x41;
			final int kHIDUsage_WD_WeightUnit = 0x50;			//The units used for the weight report. Unlike the kHIDUsage_WD_ScalingFactor, which is provided seperately, the weight unit reported by a device is an absolute value that is ready to be used to display the weight to the user. A HID-compliant weighing scale device can indicate that it supports any one of the following units.
			final int kHIDUsage_WD_WeightUnitMilligram = 0x51;	//Milligrams
			final int kHIDUsage_WD_WeightUnitGram = 0x52;			//Grams
			final int kHIDUsage_WD_WeightUnitKilogram = 0x53;		//Kilograms
			final int kHIDUsage_WD_WeightUnitCarats = 0x54;		//Carats
			final int kHIDUsage_WD_WeightUnitTaels = 0x55;		//Taels (Asian weight measurement)
			final int kHIDUsage_WD_WeightUnitGrains = 0x56;		//Grains
			final int kHIDUsage_WD_WeightUnitPennyweights = 0x57;	//Pennyweights
			final int kHIDUsage_WD_WeightUnitMetricTon = 0x58;	//Metric tons
			final int kHIDUsage_WD_WeightUnitAvoirTon = 0x59;		//Avoirdupois tons (also known as long tons)
			final int kHIDUsage_WD_WeightUnitTroyOunce = 0x5A;	//Troy ounces
			final int kHIDUsage_WD_WeightUnitOunce = 0x5B;		//Ounces,
			final int kHIDUsage_WD_WeightUnitPound = 0x5C;		//Pounds
			final int kHIDUsage_WD_ScaleStatus = 0x70;
			final int kHIDUsage_WD_ScaleStatusFault = 0x71;		//Error detected refer to status details.
			final int kHIDUsage_WD_ScaleStatusStableAtZero = 0x72;	//Value at user specified zero.
			final int kHIDUsage_WD_ScaleStatusInMotion = 0x73;	//Weight value is still changing and outside of the timeout range.
			final int kHIDUsage_WD_ScaleStatusWeightStable = 0x74;	//Weight value is stable and outside of the timeout range.
			final int kHIDUsage_WD_ScaleStatusUnderZero = 0x75;
			final int kHIDUsage_WD_ScaleStatusOverWeightLimit = 0x76;
			final int kHIDUsage_WD_ScaleStatusRequiresCalibration = 0x77;
			final int kHIDUsage_WD_ScaleStatusRequiresRezeroing = 0x78;
			int unit_multiplier = 0;
			int unit_exponent = 0;
			for (int j = 0; j < elements.length(); j++) {
				JSONObject element;
				element = elements.getJSONObject(j);
				int reportId = element.getInt("report");
				// Only elements from report 3 are read.
				if (reportId == 3) {
					int usagePage = element.getInt("usagePage");
					int usage = element.getInt("usage");
					// On the weighing page, unit usages with value 0 and status usages 0x71 to
					// 0x78 are ignored. Any other usage not handled below drops the whole scale.
					if (usagePage == kHIDPage_WeighingDevice && !((usage>kHIDUsage_WD_WeightUnit && usage<=kHIDUsage_WD_WeightUnitPound)&&element.getInt("value")==0) && !(usage>kHIDUsage_WD_ScaleStatus && usage<=kHIDUsage_WD_ScaleStatusRequiresRezeroing))
						switch (usage) {
						case kHIDUsage_WD_DataWeight:
							raw_weight = element.getLong("value");
							break;
						case kHIDUsage_WD_DataScaling:
							unit_exponent = element.getInt("value");
							break;
						case kHIDUsage_WD_WeightUnitPound:
							// 453.5924 g times 10000 decimilligrams per gram.
							unit_multiplier = 4535924; // decimilligrams per pound
							break;
						case kHIDUsage_WD_WeightUnitOunce:
							// 28.3495 g per ounce, in decimilligrams.
							unit_multiplier = 283495;
							break;
						default:
							// Unknown usage: skip this scale
							log.warn(String.format("Scale %s %s reported usage: 0x%X, value: %d", pollPiece.getString("manufacturer"), pollPiece.getString("product"), usage, element.getLong("value")));
							// Skips the rest of this scale; it gets no readout.
							continue polls;
						}
				}
			}
			// A scale that reports no pound or ounce unit is logged and left out.
			if (unit_multiplier == 0) {
				log.warn("Scale " + pollPiece.getString("manufacturer") + pollPiece.getString("product") + " indicated no unit.");
			} else {
				// The exponent scales the per-unit factor, truncated to int. For example, pounds
				// at exponent -1 give 453592, and a raw 25 gives 11339800 dmg, which is 1133.98 g.
				unit_multiplier = (int)(unit_multiplier * Math.pow(10, unit_exponent));
				long dmg = raw_weight*unit_multiplier; 
				ScaleReadout readout = new ScaleReadout(pollPiece.getString("manufacturer"), pollPiece.getString("product"), dmg);
				scales.add(readout);
				trace.info(readout.toString());
			}
		}
		return scales.toArray(new ScaleReadout[0]);
	}
	
	/**
	 * Resolves the helper next to the application and polls once. On failure it shows an error and
	 * disables scales for the rest of the run.
	 */
	public static void warmup() {
		if (Native.isWindows())
			scalePath = Application.getPath() + "dump_scales.exe";
		else
			scalePath = Application.getPath() + "../../MacOS/dump_scales";
		
		try {
			pollScales();
		} catch (AssertionError e) {
			log.error(e, e);
			MainFrame.displayErrorDialog("The scale driver could not be loaded. Scale support has been disabled.", false);
			disabled = true;
		}
	}
	
	private ScaleReadout(String manufacturer, String product, long dmg) {
		this.manufacturer = manufacturer;
		this.product = product;
		weight = new DBWeight(new DBDecimal(dmg), DBWeight.Unit.DMG);
	}
	
	@Override
	public String toString() {
		return getManufacturer() + " " + getProduct() + ": " + getWeight().toStringForce(DBWeight.Unit.G) + " g";
	}
	
	public String getProduct() {
		return product;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public DBWeight getWeight() {
		return weight;
	}

	private final String manufacturer;
	private final String product;
	private final DBWeight weight;
}

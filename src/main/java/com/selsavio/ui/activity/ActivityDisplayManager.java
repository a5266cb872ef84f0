package com.selsavio.ui.activity;

import com.selsavio.util.MemoryEfficientLinkedBlockingQueue;

import org.eclipse.swt.graphics.Image;

/**
 * Activity Display Manager
 * 
 * Manages the display of the processing shown on the activity display.
 * 
 */
public class ActivityDisplayManager {

	/** the instance for the singleton */
	private static ActivityDisplayManager instance = null;
	
	/** defines the images used for each type of activity */
	public enum ActivityType {
		/**
		 * Classpath resource paths. drawActivity loads each into icon on first use, and all
		 * handles of that type share it.
		 */
		PRINTING("/com/selsavio/images/icons/Print30.png"),
		SHIPPING("/com/selsavio/images/icons/Globe30.png");
		
		/** the path to the icon source */
		public final String iconSource;
		
		/** the actual icon, set only once an image is needed */
		public Image icon = null;
		
		/**
		 * constructor
		 */
		private ActivityType(String iconSource) {
			this.iconSource = iconSource;
		}
	}
	
	/**
	 * private constructor to enforce singleton
	 */
	private ActivityDisplayManager() {
	}
	
	/**
	 * 
	 * @return The single instance for this class.
	 */
	public static ActivityDisplayManager getInstance() {
		// Created on the first call; every later call returns that same object.
		if (instance == null)
			instance = new ActivityDisplayManager();
		return instance;
	}

	/* *****************************************
	 * 	Internal implementation
	 * ****************************************/
	
	/** next handle number, necessary since we can have 2+ of any type of activity */
	private int lowestHandle = 0;
	
	/** the actual queue */
	protected MemoryEfficientLinkedBlockingQueue<ActivityHandle> activitiesQueue =
		new MemoryEfficientLinkedBlockingQueue<ActivityHandle>();
	
	/**
	 * Registers an activity start within this manager. This is like a constructor
	 * of ActivityHandle that increments the handle number automatically. Only use this
	 * to get ActivityHandles.
	 */
	public ActivityHandle registerActivityStart(ActivityType type, String message) {
		// Handle numbers start at 0 and go up by one per call, so two activities of the same type
		// still get different numbers. The handle is queued before it is returned, so the view
		// thread may show it at once.
		ActivityHandle ah = new ActivityHandle(lowestHandle++, type, message);
		activitiesQueue.add(ah);
		return ah;
	}
}

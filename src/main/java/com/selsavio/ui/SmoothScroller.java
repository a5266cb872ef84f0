/*
 * Cycles the content of a ScrolledComposite one screen at a time. After a pause, it moves the
 * content up one pixel per timer tick until a full viewport height has passed, and after the last
 * screen it scrolls back down to the top. The state objects drive this through Display.timerExec:
 * each state's enter schedules its work, its leave cancels that work, and transitionTo switches
 * between them. Resize and Move listeners keep the viewport height, content height and origin
 * current, and updateScreens derives the screen count and the current screen from them.
 */
package com.selsavio.ui;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Display;

/**
 * Does smooth scrolling of sidebar composite area in 1 pixel increments when
 * necessary. A State design pattern is being used.
 */
public class SmoothScroller {
	
	private ScrolledComposite scrolledComposite;
	/**
	 * Milliseconds between one-pixel steps; the next field is the pause on each screen before
	 * scrolling starts.
	 */
	private int pixelScrollDelay = 50;
	private int oneScreenDelay = 5000;
	private boolean running = true;
	private Thread rotateThread;
	private int scrolledCompositeHeight = 1;
	private int contentHeight = 1;
	/**
	 * Vertical origin of the ScrolledComposite, kept current by the content Move listener; it
	 * grows as the content moves up.
	 */
	private int originY;
	private int currentScreen = 1;

	/**
	 * Some default state which do nothing.
	 */
	private class State {
		public void leave() { }
		public void enter() { }
	}

	private class Initial extends State {
		@Override
		public void enter() {
			// Shows the first screen asynchronously, then either starts scrolling or stays in the
			// idle base State when everything fits on one screen.
			if (display.isDisposed()) return;
			display.asyncExec(new Runnable() { public void run() { showFirstScreen(); } } );
			if (screens > 1) { // several screens
				transitionTo( new ScrollToTheNextScreen() );
			} else { // one screen: do nothing
				transitionTo( new State() );
			}
		}	
	}

	private class ScrollToTheNextScreen extends State {
		private Scroll scrollUp;

		/**
		 * Runs after the one-screen pause, scrolls exactly one viewport height, then calls end by
		 * name through Callback.
		 */
		Runnable delayedScroll = new Runnable () {
			public void run() {
				scrollUp = new Scroll(
					new Callback(SmoothScroller.this, "scrollOnePixelUp"), // pixel by pixel
					scrolledCompositeHeight, // one screen higher
					new Callback(ScrollToTheNextScreen.this, "end") // when finished
				);
				scrollUp.setTimer();
			}
		};
		
		@Override
		public void enter() {
			if (display.isDisposed()) return;
			display.timerExec(oneScreenDelay, delayedScroll);
		}
		
		/**
		 * Picks the next state from currentScreen, which the Move listener updated during the
		 * scroll.
		 */
		public void end() {
			if (isCurrentScreenLast()) {
				transitionTo(new ScrollToTheBeginning());
			} else {
				transitionTo(new ScrollToTheNextScreen());
			}
		}

		@Override
		public void leave() {
			if (display.isDisposed()) return;
			// A timerExec delay of -1 cancels the pending pause, and cancelling the Scroll stops
			// any queued pixel step, so leaving mid-scroll halts the motion.
			display.timerExec(-1, delayedScroll);
			if (scrollUp != null) {
				scrollUp.cancel();
			}
		}		
	}
	
	private class ScrollToTheBeginning extends State {
		private Scroll scrollDown;
		
		Runnable delayedScroll = new Runnable () {
			public void run() {
				scrollDown.setTimer();
			}
		};

		@Override
		public void enter() {
			// The step count is originY at entry, so moving down that many pixels brings the
			// content back to the top, e.g. origin 200 gives 200 steps.
			scrollDown = new Scroll(
				new Callback(SmoothScroller.this, "scrollOnePixelDown"), // pixelbypixel -- note different direction
				originY, // as far as the current origin
				new Callback(ScrollToTheBeginning.this, "end") // when finished
			);
			if (display.isDisposed()) return;
			display.timerExec(oneScreenDelay, delayedScroll);
		}
		
		protected void end() {
			transitionTo(new ScrollToTheNextScreen());
		}

		@Override
		public void leave() {
			if (display.isDisposed()) return;
			display.timerExec(-1, delayedScroll);
			if (scrollDown != null) {
				scrollDown.cancel();
			}
		}	
	}

	/**
	 * An action that is done at every pixelScrollDelay Milliseconds for given number of
	 * steps. Call CallBack object scroll when running and call Callback onFinish
	 * when process ends. 
	 */
	private class Scroll implements Runnable {
		/**
		 * Remaining ticks; run moves once before checking, so a count of zero or one still moves
		 * one pixel before onFinish runs.
		 */
		private int steps;
		private Callback scroll;
		private Callback onFinish;
		
		public Scroll(Callback scroll, int steps, Callback onFinish) {
			this.scroll = scroll;
			this.onFinish = onFinish;
			this.steps = steps;
		}

		/**
		 * Each tick reschedules itself until steps reaches zero, so only one timer is pending per
		 * Scroll.
		 */
		public void run() {
			scroll.run();
			steps--;
			if (steps > 0) {
				setTimer();
			} else {
				onFinish.run();
			}
		}
		
		public void setTimer() {
			if (display.isDisposed()) return;
			display.timerExec(pixelScrollDelay, this);
		}
		
		public void cancel() {
			if (display.isDisposed()) return;
			display.timerExec(-1, this);
		}
	}

	private State state = new State();
	
	private Thread scrollingThread;
	private boolean doScrolling;
	private int screens = 1;
	private Display display;

	/**
	 * Does smooth scrolling of the contents of a ScrolledComposite. Operates
	 * using a runnable (non-busy waiting) best suited for use with timer routines
	 * within SWT.
	 * 
	 * @param scrolledComposite Composite to do smooth scrolling for.
	 */
	public SmoothScroller(final ScrolledComposite scrolledComposite) {
		this.scrolledComposite = scrolledComposite;
		
		display = scrolledComposite.getDisplay();
		
		updateScrolledCompositeHeight();		
		// These update methods are called by name through Callback on each resize or move, so
		// renaming them breaks the wiring.
		Callback.add(scrolledComposite, SWT.Resize, this, "updateScrolledCompositeHeight");
		
		updateContentHeight();
		Callback.add(scrolledComposite.getContent(), SWT.Resize, this, "updateContentHeight");
		
		updateContentLocation();
		Callback.add(scrolledComposite.getContent(), SWT.Move, this, "updateContentLocation");
	}

	/**
	 * leave runs before the new state's enter, so the old state's timers are cancelled before new
	 * ones are scheduled.
	 */
	private void transitionTo(State newState) {
		state.leave();
		state = newState;
		state.enter();
	}

	private void updateScreens() {
		// Screens are the content height divided by the viewport height, rounded up, and the
		// current screen counts from 1. For example, content 250 and viewport 100 give 3 screens,
		// and origin 200 gives screen 3, the last. Math.max avoids division by zero when the
		// viewport has no height.
		screens = contentHeight / Math.max(scrolledCompositeHeight,1);
		if (contentHeight % Math.max(scrolledCompositeHeight,1) != 0) screens ++;
		currentScreen = originY/Math.max(scrolledCompositeHeight,1) + 1;
	}
	
	public void updateContentLocation() {
		originY = scrolledComposite.getOrigin().y;
		updateScreens();
	}

	public void updateContentHeight() {
		contentHeight = scrolledComposite.getContent().getBounds().height;
		updateScreens();
	}

	public void updateScrolledCompositeHeight() {
		scrolledCompositeHeight = scrolledComposite.getBounds().height;
		updateScreens();
	}	

	/**
	 * Entry point for the state-based rotation; call it on the display thread, since entering the
	 * scrolling states calls Display.timerExec.
	 */
	public void rotateFoverer() {
		rotateForeverWithStates();
	}
	
	private void rotateForeverWithStates() {
		transitionTo(new Initial());
	}
	
	private void rotateForeverWithThreads() {
		this.running = true;

		showFirstScreen();
		rotateThread = new Thread() {
			public void run() {
				while(running) {

					try {
						sleep(oneScreenDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!running) break;
					
					boolean isOnlyOneScreen = screens == 1;
					boolean isLastScreen = isCurrentScreenLast();
					
					if (isOnlyOneScreen) {
						if (display.isDisposed()) return;
						display.asyncExec(new Runnable() { public void run() { showFirstScreen(); } } ); 
					} else if (isLastScreen) {
						scrollOneScreenUpOrDown(false, originY);
					} else {
						scrollOneScreenUpOrDown(true, scrolledCompositeHeight+1);
					}
				}
			}
		};
		rotateThread.start();
	}

	private void scrollOneScreenUpOrDown(final boolean scrollUp, final int scrollLength) {
		scrollingThread = new Thread() {
			public void run() {
				doScrolling = true;
				int i=0;
				while (i<scrollLength && running && doScrolling) {
					i++;
					if (display.isDisposed()) return;
					display.asyncExec( new Runnable() { 
						public void run() {
							if (scrollUp) {
								scrollOnePixelUp();
							} else {
								scrollOnePixelDown();
							}
						} 
					} ); 
					
					try {
						sleep(pixelScrollDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				doScrolling = false;
			}
		};
		scrollingThread.start();
		try {
			scrollingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	protected void showBeforeFirstScreen() {
		if (scrolledComposite.isDisposed()) return;
		scrolledComposite.getContent().setLocation(0, scrolledCompositeHeight+1);		
	}

	private void showFirstScreen() {
		if (scrolledComposite.isDisposed()) return;
		scrolledComposite.getContent().setLocation(0, 0);		
	}
	
	/**
	 * Called by name through Callback from Scroll; moving the content raises a Move event that
	 * updates originY and currentScreen.
	 */
	public void scrollOnePixelUp() {
		if (scrolledComposite.isDisposed()) return;
		scrolledComposite.getContent().setLocation(0, scrolledComposite.getContent().getLocation().y - 1);		
	}
	
	public void scrollOnePixelDown() {
		if (scrolledComposite.isDisposed()) return;
		scrolledComposite.getContent().setLocation(0, scrolledComposite.getContent().getLocation().y + 1);		
	}

	/**
	 * True on the last screen, including when there is only one screen.
	 */
	private boolean isCurrentScreenLast() {
		return currentScreen == screens;
	}

	/**
	 * Stops the thread-based rotation.
	 */
	public void finish() {
		running  = false;
	}

	/**
	 * transitionTo leaves the current state first and cancels its pending timers, so a reset in
	 * the middle of a scroll does not leave two timer chains running.
	 */
	public void reset() {
		this.doScrolling = false;
		showFirstScreen();
		transitionTo( new Initial());
	}
	
}

package com.selsavio.util.gui;

import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Utility enum to be used for keyboard shortcuts, because those are handled
 * different on Windows and MAC, including the possibility that its the same
 * keys!
 */
public enum KeyboardShortcut {
	
	SELECT_ALL(new Condition() {
		
		@Override
		public boolean matches(Event e, int key, int mods) {
			// SELECT_ALL matches only on Mac or Windows. Mac tests the raw character with Command;
			// Windows tests the normalized key with Ctrl.
			return // Check if XOR, otherwise would get twice on differenct machines!
			( // Mac...
				Native.isMac() &&
				((e.stateMask & SWT.COMMAND) != 0) &&
				(e.character == 'a' || e.character == 'A')
			) || ( // Windows...
				Native.isWindows() &&
				((mods & SWT.CTRL) != 0) &&
				(key == 'a' || key == 'A')
			);
		}
	}),
	
	DELETE(new Condition() {
		
		@Override
		public boolean matches(Event e, int key, int mods) {
			return e.keyCode == SWT.DEL ||
				// On Mac the backspace key also counts as delete
				(Native.isMac() && e.keyCode == 8);
		}
	});
	
	private interface Condition {
		public boolean matches(Event e, int key, int mods);
	}
	
	private Condition condition;
	
	private KeyboardShortcut(Condition condition) {
		this.condition = condition;
	}
	
	/**
	 * The key is normalized first: keyCode is used when there is no character, and control
	 * characters typed with Ctrl are mapped back to letters. For example, Ctrl+A gives 1, and 1 +
	 * 'A' - 1 = 'A'. Lowercase letters are uppercased.
	 */
	public boolean matches(Event e) {
		int key = e.character;
		if(key == 0) {
			key = e.keyCode;
		} else if(0 <= key && key <= 31) {
			// SWT puts out this and completely ignores the stupid shift key
			// if you hit it. So get back to a decent character though...
			if((e.stateMask & SWT.CTRL) != 0)
				key += 'A' - 1;
		} else if('a' <= key && key <= 'z') {
			// Make uppercase!
			key -= 'a'; key += 'A';
		}
		// Only modifier bits are passed on; other stateMask bits are dropped.
		int mods = e.stateMask & SWT.MODIFIER_MASK;
		return condition.matches(e, key, mods);
	}
}

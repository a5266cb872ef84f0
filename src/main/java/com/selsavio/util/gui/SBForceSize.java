package com.selsavio.util.gui;

import buoy.widget.ExplicitContainer;
import buoy.widget.Widget;
import buoy.xml.WidgetEncoder;
import buoy.xml.delegate.IndexedContainerDelegate;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A widget that forces a specific size on a child, clipping any
 * overhang the child might have!
 */
public class SBForceSize extends ExplicitContainer {

  static {
    // Registers how the buoy XML encoder persists this container: each child together with its
    // bounds.
    WidgetEncoder.setPersistenceDelegate(SBForceSize.class, new IndexedContainerDelegate(
        new String[] {"getChild", "getChildBounds"}));
  }

  public SBForceSize() {
	  // default!
  }

  /**
   * The child is pinned at 0,0 with exactly the given size. Not opaque, so the parent shows
   * through around it.
   */
  public SBForceSize(Widget contents, Dimension size) {
	  setOpaque(false);
	  add(contents, new Rectangle(0, 0, size.width, size.height));
  }
}

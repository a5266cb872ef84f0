/*
 * Stand-in for the Buoy GUI toolkit (buoy.*), which no package registry serves: only what
 * ui/SMenuWrapper reads of a Buoy menu handed in by a plug-in.
 */
package buoy.widget;

/** A widget that can stand in a Buoy menu. */
public interface MenuWidget {
}

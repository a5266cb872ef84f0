/*
 * Stand-in for the Buoy GUI toolkit (buoy.*), which no package registry serves: the event
 * type that a menu item's command answers.
 */
package buoy.event;

public class CommandEvent {
}

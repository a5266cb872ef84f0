/*
 * Signals program shutdown, carrying only its source.
 */
package com.selsavio.events;

public class ProgramShutdownEvent extends Event {
   
   public ProgramShutdownEvent(Object source) {
      super(source);
   }

}

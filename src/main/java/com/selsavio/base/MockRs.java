/*
 * Replaces the Rs singleton when constructed, so getTimeNow returns the settable timeNow field
 * instead of the system clock.
 */
package com.selsavio.base;

import org.joda.time.DateTime;

public class MockRs extends Rs {
    
    public DateTime timeNow = new DateTime();

    public MockRs() {
        instance = this;
    }

    @Override
    public DateTime getTimeNow() {
        return timeNow;
    }
    
}

/*
 * Stand-in for log4j's contributed LoggingOutputStream, which no package registry serves:
 * an OutputStream that logs each completed line to a Logger at a fixed Level.
 */
package org.apache.log4j.contrib;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LoggingOutputStream extends OutputStream {

    private final Logger logger;
    private final Level level;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LoggingOutputStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    /**
     * Logs only when a newline arrives, and flush never logs, unlike log4j's class, so an
     * unterminated last line stays unlogged.
     */
    public synchronized void write(int b) {
        if (b == '\n') {
            String text = line.toString();
            line.reset();
            if (text.endsWith("\r")) text = text.substring(0, text.length() - 1);
            logger.log(level, text);
        } else {
            line.write(b);
        }
    }
}

/*
 * Logs each handled throwable with its stack trace, then shows an error dialog with the title and
 * the message, skipped when the message equals "Hack Dialog" ignoring case.
 */
package com.selsavio.base;

import com.selsavio.util.gui.SStandardDialog;

import org.apache.log4j.Logger;

public class ErrorMessageDialogExceptionHandler implements ExceptionHandler {

    private static final Logger log = Logger.getLogger(ErrorMessageDialogExceptionHandler.class);
    private String messageTitle;

    public ErrorMessageDialogExceptionHandler(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    
    
    public void handleException(final Throwable e) {
        log.error(e, e);
        // A null message never matches, so the dialog still appears.
        if (!"Hack Dialog".equalsIgnoreCase(e.getMessage()))
            SStandardDialog.displayErrorDialog(messageTitle + "\n" + e.getMessage(), true);
    }

}

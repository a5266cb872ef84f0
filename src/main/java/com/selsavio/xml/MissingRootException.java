package com.selsavio.xml;

/** An exception thrown when a root node could not be found.
 */
@SuppressWarnings("serial")
public class MissingRootException extends Exception {

}

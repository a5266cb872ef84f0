/*
 * A checked exception that adds nothing to Exception; code that throws it must declare or catch
 * it.
 */
package com.selsavio.util.gui;

public class SThreadCancelledException extends Exception {

}

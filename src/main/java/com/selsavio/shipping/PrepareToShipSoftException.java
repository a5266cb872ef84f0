/*
 * Checked exception with no fields, told apart from the hard one only by type.
 */
package com.selsavio.shipping;

public class PrepareToShipSoftException extends Exception {
}

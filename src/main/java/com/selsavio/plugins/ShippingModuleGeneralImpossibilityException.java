package com.selsavio.plugins;

/** Tells you that you weren't able to do the thing you set out to
 *  do for some reason or other. */
public class ShippingModuleGeneralImpossibilityException extends Exception {

}

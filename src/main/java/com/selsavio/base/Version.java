/*
 * Static build identification: one compile-time flag and mutable branch, version, build-time and
 * build-number fields.
 */
package com.selsavio.base;

public class Version {
    public static final boolean READY_SHIPPER = true;
    public static String branchTag = "L";
    public static String buildVersion = "6.0.5";
    public static String buildTime = "February 22 2011 at 2058";
    public static int buildNumber = 294;
}

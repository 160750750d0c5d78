/*
 * Plain stand-in for Google Analytics' tracker (its package is not served by the registries
 * reached here): it sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
}

package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's Policy.
 */
public interface d {
}

package org.ixvito.sdk.plugins;

/**
 * Custom dimensions of a hit; Track only creates it.
 */
public class CustomDimensions {
}

/*
 * Stand-in for the ad SDK's banner size (com.google.ads.AdSize); it carries nothing.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}

// Stand-in for the e-ink display controller of Nook readers (outside code that drives a device).
// This host has no e-ink panel, so switching the panel to its GL16 refresh mode does nothing.
package com.ty.apparbiter.activity;

public final class N2EpdController {
	public static void setGL16Mode() {
	}
}

/*
 * Holds the version, download URL and size parsed from the update descriptor, shared statically.
 */
package com.ty.apparbiter.pojo;

public final class DownLoadObj {
	public static String version;
	public static String downloadurl;
	public static String size;
}

/*
 * Provides a logging facade whose four methods have empty bodies, so every call does nothing.
 */
package com.selnelix.volumemanager.base;

public class Log {

	public static final String LOGTAG = "VolumeManager";
	public static final boolean LOGV = false;

	public static void v(String logMe) {
	}

	public static void e(String logMe) {
	}

	public static void d(String logMe) {
	}

	public static void e(String logMe, Exception ex) {
	}

}

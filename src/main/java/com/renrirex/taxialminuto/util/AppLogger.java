/*
 * Static logging entry points whose bodies are all empty, so every call does nothing. The private
 * constructor prevents instances.
 */
package com.renrirex.taxialminuto.util;

public final class AppLogger {

	/**
	 * Tag utilizado para los mensajes de log.
	 */
	private static final String LOG_TAG = "molina";
	/**
	 * Indica si el log esta habilitado o no.
	 */
	private static final boolean IS_ENABLED = false;


	private AppLogger() {}

	public static void logError(final String errorMessage) {  }

	public static void logException(final Exception ex) {
	}


	public static void logWebService(final String url) {
	}

	public static void logWithTag(final String tag, final String message) {
	}
}

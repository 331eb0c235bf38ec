/*
 * Holds the logging settings as constants: severity levels, configuration key names, log file
 * naming, size limits and the identifiers of messages written to the log.
 */
package com.renrevia.log;

public interface ILogConstants {
	/**
	 * Severities rise from 0 for errors to 4 for debug, so a level check can compare the numbers
	 * directly, and the default of 2 is the info level.
	 */
	public static final int ERROR_MSG = 0;
	public static final int WARN_MSG = 1;
	public static final int INFO_MSG = 2;
	public static final int VERBOSE_MSG = 3;
	public static final int DEBUG_MSG = 4;
	public static final int DEFAULT_SEVERITY = INFO_MSG;
	
	public static final String VERBOSITY = "verbosity";
	public static final String QUEUE_SIZE = "queueSize";
	public static final String LISTENERS = "listeners";
	/**
	 * PLAYBACK_LISTENERS and DIRECTORY begin with a dot, so they read as suffixes added to another
	 * key name rather than as complete keys.
	 */
	public static final String PLAYBACK_LISTENERS = ".playback.listeners";
	public static final String DIRECTORY = ".directory";
	public static final String USER_LOCALE = "locale";
	/**
	 * The product is computed in int arithmetic as 20971520 bytes, well below the int limit, and
	 * is then widened to long.
	 */
	public static final long MAX_FILE_SIZE = 20 * 1024 * 1024; //20 MB
	public static final long MAX_ROTATIONS = 2;
	public static final int MAX_FILES_PER_DIRECTORY = 10;
	
	public static final String BASE_SUB_DIRECTORY_NAME = "logDir";
	public static final String BASE_FILE_NAME = "iqrt";
	public static final String FILE_EXTENSION = ".log";
	public static final String INDEX_FILE_NAME = "index.dat";
	public static final String LANGUAGE = "language";
	public static final String COUNTRY = "country";
	public static final String LOCALE = "locale";
	public static final String CONFIG_BASEURL = "ui.baseURL";
	public static final String BASEURL = "baseURL";
	public static final String UNKNOWN_ID = "NO_SUCH_ID";
	public static final String EXCEPTION_CONSEQUENCE="EXCEPTION_CONSEQUENCE";
	public static final String UNKNOWN_ID_CALLED_WITH = "NO_SUCH_ID_CALLED_WITH";
	public static final String LOGFILE_CREATETIME_ID = "LOGFILE_CREATETIME";
	/**
	 * LOGFILE_VERSION_INFO_ID and LOGFILE_VERSION_INFO hold the same string, as do LOCALE and
	 * USER_LOCALE, so both constants in each pair give the same key.
	 */
	public static final String LOGFILE_VERSION_INFO_ID = "LOGFILE_VERSION_INFO";
	public static final String LOGFILE_VERSION_INFO = "LOGFILE_VERSION_INFO";
	public static final String LOGFILE_CLOSETIME_ID = "LOGFILE_CLOSETIME";
	public static final String LOG_SERVICE_START = "LOG_SERVICE_START";
	public static final String BAD_CUSTOM_RESOURCE_BUNDLE = "BAD_CUSTOM_RESOURCE_BUNDLE";
	public static final String TRANSACTION_ENTERED_JVM = "TRANSACTION_ENTERED_JVM";
	public static final String TRANSACTION_LEFT_JVM = "TRANSACTION_LEFT_JVM";
	public static final String TRANSACTION_ASSIGNED_JVM = "TRANSACTION_ASSIGNED_JVM";
	public static final String TRANSACTION_CREATED_JVM = "TRANSACTION_CREATED_JVM";
	public static final String TRANSACTION_FAILED_JVM = "TRANSACTION_FAILED_JVM";
	public static final String TRANSACTION_ENDED_JVM = "TRANSACTION_ENDED_JVM";
	public static final String TRANSACTION_SENT_JVM = "TRANSACTION_SENT_JVM";
	public static final String TRANSACTION_RETURNED_JVM = "TRANSACTION_RETURNED_JVM";
	public static final String TRANSACTION_RETURNED_IN_ERROR_JVM = "TRANSACTION_RETURNED_IN_ERROR_JVM";
	public static final String TRANSACTION_EXCEPTION_JVM = "TRANSACTION_EXCEPTION_JVM";
	/**
	 * 3 * 1024 evaluates to 3072.
	 */
	public static final int MAX_LOG_MESSAGE_LENGTH = 3*1024;
	public static final String NULL_VALUE = "NULL_VALUE";

}

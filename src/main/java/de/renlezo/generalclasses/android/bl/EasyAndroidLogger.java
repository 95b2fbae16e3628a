package de.renlezo.generalclasses.android.bl;

import android.util.Log;

import de.renlezo.generalclasses.bl.EasyFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Use this class for logging.
 * It will put output into android.util.Log and writes it to a log file if one is set.
 * The log file is set via setLogFile.
 *
 */
public class EasyAndroidLogger {
	/** format of the timestamp written in front of each line in the log file */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss");
	
	/**
	 * Both fields are static, so the level and the log file are shared by all callers in the
	 * process.
	 */
	private static LogLevel logLevel = LogLevel.DEBUG;
	private static File logFile = null;
	
	/**
	 * sets the file that log messages are appended to. null means no log file.
	 * 
	 * @param logFile
	 *            - log file
	 */
	public static void setLogFile(File logFile) {
		EasyAndroidLogger.logFile = logFile;
	}
	
	private static void logAndGenerateLocation(LogLevel logLevel, String message) {
        StackTraceElement[] ste = new Exception().getStackTrace();
        // With fewer than three frames, no caller frame exists. The "?" placeholders are used, and
        // the line number 0 is left out by log().
        if (ste.length < 3) {
            log(logLevel, "?", "?", 0, message);
        } else {
            // Index 2 is the caller of debug/info/warn/error, because index 0 is this method and
            // index 1 is the public level method. Every public entry point must call this method
            // directly, or the reported location shifts by one frame.
            StackTraceElement e = ste[2]; // 1. Index: ingnore this method, 
            //2. Index: ignore error, warn, info, ...
            if (e != null) {
                String fileName = e.getFileName();
                String useFileName = null;
                if (fileName == null) {
                	//no file name available: derive it from the stack trace element
	                useFileName = "" + ste[2];
	                int lastDotIndex = useFileName.lastIndexOf(".");
	                if (lastDotIndex >= 0) {
	                	useFileName = useFileName.substring(0, lastDotIndex);
	                }
                } else {
	                // Drops a ".java" suffix, so "Foo.java" becomes
	                // "Foo". Other names are kept whole.
	                if (fileName.endsWith(".java")) {
	                    useFileName = fileName.substring(0, fileName.length() - 5); //.java
	                } else {
	                    useFileName = fileName;
	                }
                }
                log(logLevel, useFileName, e.getMethodName(), e.getLineNumber(), message);
            } else {
                log(logLevel, "???", "???", -1, message);
            }
        }
    }
	
	/**
	 * Ranks levels by severity: DEBUG 1 up to ERROR 4. A null level ranks 0, and any other value
	 * ranks 5.
	 */
	private static int getLogLevelNumber(LogLevel logLevel) {
	    if (logLevel == null) {
	        return 0;
	    }
	    if (logLevel == LogLevel.DEBUG) {
	        return 1;
	    }
	    if (logLevel == LogLevel.INFO) {
            return 2;
        }
	    if (logLevel == LogLevel.WARNING) {
            return 3;
        }
	    if (logLevel == LogLevel.ERROR) {
            return 4;
        }
	    return 5;
	}
	
	private static void log(LogLevel logLevel, String callingClass, String methodName, int lineNumber, String message) {
		String lineNumberString = "";
		// Line numbers of zero or below are left out of the combined message.
		if (lineNumber > 0) {
			lineNumberString = ":" + lineNumber;
		}
		// A message is emitted only if its level number is at least that of the configured level.
		// With the default DEBUG (1), all four levels pass.
		if (getLogLevelNumber(EasyAndroidLogger.logLevel) <= getLogLevelNumber(logLevel)) {
			String useCallingClass = callingClass;
			// Strips a ".java" suffix if the caller name still has one.
			if (useCallingClass.endsWith(".java")) {
				useCallingClass = useCallingClass.substring(0, useCallingClass.length() - 5);
			}
			String combinedMessage = useCallingClass + "." + methodName + lineNumberString + ">" + message;
			String tagName = "EasyAndroidLogger";
			if (logLevel == LogLevel.WARNING) {
				Log.w(tagName, combinedMessage);
			} else if (logLevel == LogLevel.DEBUG) {
				Log.d(tagName, combinedMessage);
			} else if (logLevel == LogLevel.INFO) {
				Log.i(tagName, combinedMessage);
			} else if (logLevel == LogLevel.ERROR) {
				Log.e(tagName, combinedMessage);
			}
			
			// The file is written only after the Log output. A write failure is reported via Log.e
			// and swallowed, so logging never throws because of the file.
			if (logFile != null) {
				//append
				try {
					String timestamp;
					synchronized (TIME_FORMAT) {
						timestamp = TIME_FORMAT.format(new Date());
					}
					EasyFile.addLineToFile(logFile.getAbsolutePath(), timestamp + ":" + combinedMessage);
				} catch (Exception e) {
				    Log.e(tagName, EasyAndroidUtil.toStringAndroidBugfix(new Exception("Could not write to log file '" + logFile.getAbsolutePath() + "'", e)));
				}
			}
		}
	}
	

	/**
	 * logs the given message with DEBUG level
	 * 
	 * @param message
	 *            = message
	 */
	public static void debug(String message) {
		logAndGenerateLocation(LogLevel.DEBUG, message);
	}

	/**
	 * logs the given message with INFO level
	 * 
	 * @param message
	 *            = message
	 */
	public static void info(String message) {
		logAndGenerateLocation(LogLevel.INFO, message);
	}

	/**
	 * logs the given message with WARN level
	 * 
	 * @param message
	 *            = message
	 */
	public static void warn(String message) {
	    logAndGenerateLocation(LogLevel.WARNING, message);
	}

	/**
	 * logs the given message with ERROR level
	 * 
	 * @param message
	 *            = message
	 */
	public static void error(String message) {
	    logAndGenerateLocation(LogLevel.ERROR, message);
	}

	/**
     * logs the given message with ERROR level
     * 
     * @param exception
     *            = exception
     */
	public static void error(Throwable exception) {
        // The exception is turned into text first, so it goes through the same caller-location
        // logic as plain messages.
        logAndGenerateLocation(LogLevel.ERROR, EasyAndroidUtil.toStringAndroidBugfix(exception));
    }
	
	/**
	 * Log level enum
	 *
	 */
	public enum LogLevel {
		DEBUG, INFO, WARNING, ERROR 
	}
}

/*
 * Static logging front end that sends each call to the Logger set by setLogger. While no logger is
 * set, every call is dropped without output. All callers share the one static logger.
 */
package com.fensalix.bfolders.base;

public class LogFacade {

    private static Logger logger;
    
    public static void setLogger(Logger logger) {
        LogFacade.logger = logger;
    }
    
    public static void logError(String message, Throwable e) {
        if (logger != null) logger.error(message, e);
    }
    
    public static void logInfo(String message) {
        if (logger != null) logger.info(message);
    }
    
    public static void logWarning(String message) {
        if (logger != null) logger.warn(message);
    }    
    
    public static void logDebug(String message) {
        if (logger != null) logger.debug(message);
    }    
}

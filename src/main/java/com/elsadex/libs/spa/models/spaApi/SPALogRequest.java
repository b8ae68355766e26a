/*
 * Log entry model that callers hand to a log queue, with static helpers that map field names to
 * capitalized keys and rank severity strings.
 */
package com.elsadex.libs.spa.models.spaApi;

import java.lang.reflect.Field;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SPALogRequest {

    public String errorLevel;
    public String stackTrace;
    public String message;
    // The upload code in this library passes 0 here.
    public int lineNumber;
    public String fileName;

    public SPALogRequest(String errorLevel, String stackTrace, String message, int lineNumber, String fileName) {
        this.errorLevel = errorLevel;
        this.stackTrace = stackTrace;
        this.message = message;
        this.lineNumber = lineNumber;
        this.fileName = fileName;
        Thread.currentThread().getStackTrace()[2].getLineNumber();
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    // Takes a reflected Field and returns its key. Each of the six known names maps to its
    // capitalized form, e.g. lineNumber becomes LineNumber, and any other name is returned
    // unchanged.
    public static String translateName(Field f) {
        switch (f.getName()) {
            case "fileName":
                return "FileName";
            case "columnNumber":
                return "ColumnNumber";
            case "lineNumber":
                return "LineNumber";
            case "message":
                return "Message";
            case "errorLevel":
                return "ErrorLevel";
            case "stackTrace":
                return "StackTrace";
            default:
                return f.getName();
        }
    }

    // Ranks a severity string without regard to case, from TRACE=1 up to FATAL=6, so a higher
    // number means more severe. For example "Error" is upper-cased to ERROR and returns 5. Null
    // and unknown strings, such as "Error " with a trailing space, get 99, which ranks above every
    // known level.
    public static int getLogLevel(String level) {
        if (level == null) return 99;
        switch (level.toUpperCase()) {
            case "TRACE":
                return 1;
            case "DEBUG":
                return 2;
            case "INFO":
                return 3;
            case "WARN":
                return 4;
            case "ERROR":
                return 5;
            case "FATAL":
                return 6;
            default:
                return 99;
        }
    }

}

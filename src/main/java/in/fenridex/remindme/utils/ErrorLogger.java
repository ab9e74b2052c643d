package in.fenridex.remindme.utils;

/** Logs exceptions **/
public class ErrorLogger {

    /** Print log **/
    public static void logException(Exception e) {
        // Prints to standard error only. The exception is neither rethrown nor reported elsewhere.
        e.printStackTrace();
    }
}

/*
 * A callback that hands a caught Throwable and a message on for error reporting.
 */
package reporting;

public interface ErrorReporter {
    void reportError(Throwable e, String message);
}

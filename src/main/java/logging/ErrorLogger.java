/*
 * A callback that hands a caught Throwable and a message to whatever records errors.
 */
package logging;

public interface ErrorLogger {
    void reportError(Throwable e, String message);
}

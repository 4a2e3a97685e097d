package de.pelrarix.spidermysql.customclasses;

/**
 * Interface, that will be used for handling exceptions.
 */
public interface SpiderExceptionHandler {

    /**
     * Handles the given exception.
     *
     * @param exception Exception that occured.
     * @param fatal Fatal error?
     */
    void handleException(final Exception exception, final boolean fatal);

}

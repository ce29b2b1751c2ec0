package report;

/**
 * Sends an old log (as the JSON built by LogCleaner) somewhere; the cleaner keeps the file when
 * this fails.
 */
public interface LogReporter {

    /**
     * Reports the log described by the JSON text; true when it was delivered.
     */
    boolean report(String json);
}

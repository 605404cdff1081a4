package lib.comm;

/**
 * Thrown when a step of a connect script fails.
 */
public class VBICommScriptExecutionException extends Exception {
    /**
     * Serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param as_message progress error message of the step
     */
    public VBICommScriptExecutionException(final String as_message) {
        super(as_message);
    }
}

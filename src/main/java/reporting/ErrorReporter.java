/*
 * One shared instance hands every reported throwable straight to S0.e_2.a().b.
 */
package reporting;

/** Sends non-fatal errors to the crash reporter. */
public final class ErrorReporter {
    /**
     * Created eagerly when the class loads.
     */
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable throwable) {
        S0.e_2.a().b(throwable);
    }
}

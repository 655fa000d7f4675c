/*
 * Creates two static values when the class loads: an rr key named ValidateMark that describes v48,
 * and the ku3.a result for the DefaultResponseValidation name.
 */
package unnamed;

public abstract class ResponseValidationPlugin {
    public static final rr validateMark;
    public static final la4 defaultResponseValidation;

    static {
        lm3 markClass = e96.a.b(v48.class);
        fo3 markType = null;
        // A failure here is swallowed so that class loading still succeeds, with a null type.
        try {
            markType = e96.b(v48.class);
        } catch (Throwable ignored) {
            // the type stays null when it cannot be resolved
        }
        validateMark = new rr("ValidateMark", new j18(markClass, false, markType));
        defaultResponseValidation = ku3.a("io.ktor.client.plugins.DefaultResponseValidation");
    }
}

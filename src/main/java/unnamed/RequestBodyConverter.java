/*
 * A request parameter handler that turns one method argument into the request body. The value must
 * be non-null; it is passed through the converter, and the resulting payload replaces the
 * assembler's body. Errors report the method and the parameter index.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Method;

public final class RequestBodyConverter extends RequestParameterHandler {

    public final Method method;
    public final int parameterIndex;
    public final PayloadConverter converter;

    public RequestBodyConverter(Method method, int parameterIndex, PayloadConverter converter) {
        this.method = method;
        this.parameterIndex = parameterIndex;
        this.converter = converter;
    }

    @Override
    public final void apply(RequestAssembler assembler, Object value) {
        int i = this.parameterIndex;
        Method method = this.method;
        if (value == null) {
            // A null value is rejected before conversion, so the converter never receives null.
            throw ServiceMethodErrors.parameterError(method, i, "Body parameter value must not be null.");
        }
        try {
            // lets the IOException handler compile although convert declares no checked exception
            if (false) {
                throw (IOException) null;
            }
            RequestPayload payload = (RequestPayload) this.converter.convert(value);
            assembler.body = payload;
        } catch (IOException e) {
            // An IOException from conversion is wrapped together with the value's string form and
            // the parameter position.
            throw ServiceMethodErrors.parameterErrorWithCause(method, e, i, "Unable to convert " + value + " to RequestBody");
        }
    }
}

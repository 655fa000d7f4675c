/*
 * A transformer that maps a value to a new value within a given scope.
 */
package unnamed;

public interface ValueTransformer extends BaseTransformer {
    Object transform(TransformScope scope, Object value);
}

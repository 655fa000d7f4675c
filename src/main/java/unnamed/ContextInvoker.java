/*
 * Resolves a type on demand. When invoked, it passes the stored request to the scope's type
 * resolver together with a copy of the stored attributes. That copy carries the owner's classifier
 * default type, or null if the owner has no classifier, and is marked visited with the options
 * descriptor. The resolver's result is returned unchanged.
 */
package unnamed;

public final class ContextInvoker implements Function0 {

    public final ResolverContext scope;
    public final SourceType request;
    public final TypeAttributes params;
    public final TypeOwner owner;
    public final TypeParameterRef options;

    public ContextInvoker(ResolverContext scope, SourceType request, TypeAttributes params, TypeOwner owner, TypeParameterRef options) {
        this.scope = scope;
        this.request = request;
        this.params = params;
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final Object invoke() {
        TypeResolver service;
        service = (TypeResolver) this.scope.typeResolver;
        Classifier classifier = this.owner.classifier();

        TypeAttributes attributes = TypeAttributes.copy(this.params, null, false, null, (classifier != null ? classifier.defaultType() : null), 31).withVisited(this.options.descriptor());
        return service.resolveType(this.request, attributes);
    }
}

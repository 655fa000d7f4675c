package unnamed;

public abstract class ExtensionRegistryProbe {
    /**
     * Null when the protobuf ExtensionRegistry class cannot be loaded, so check before use.
     */
    public static final Class EXTENSION_REGISTRY_CLASS;

    static {
        Class registryClass = null;

        try {
            registryClass = Class.forName("com.google.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException e) {
            // Class is not on the classpath; leave it null.
        }

        EXTENSION_REGISTRY_CLASS = registryClass;
    }
}

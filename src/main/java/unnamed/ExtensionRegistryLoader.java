/*
 * Looks up protobuf's ExtensionRegistry class once, when this class loads.
 * EXTENSION_REGISTRY_CLASS is null if that class is absent at runtime, so readers must check for
 * null.
 */
package unnamed;

public final class ExtensionRegistryLoader {
    
    public static final Class<?> EXTENSION_REGISTRY_CLASS;

    static {
	Class<?> registryClass;
	try {
	    registryClass = Class.forName("com.google.protobuf.ExtensionRegistry");
	} catch (ClassNotFoundException e) {
	    registryClass = null;
	}
	EXTENSION_REGISTRY_CLASS = registryClass;
    }
}

/*
 * Declares the rendering timeout flag, which defaults to 60000 ms, one minute.
 */
package unnamed;

public final class GadsTimeoutFlags {
    public static final FlagDefinition<Long> renderingTimeout;

    static {
        renderingTimeout = FlagDefinition.create("gads:rendering:timeout_ms", 60000L);
    }
}

/*
 * Returns a new UxHelper on each get. The module is only null-checked and is not otherwise used.
 */
package unnamed;

import java.util.Objects;

public final class UxProvider implements DependencyProvider {

    public final AppModule module;

    public UxProvider(AppModule appModule) {
        module = appModule;
    }

    @Override
    public Object get() {
        AppModule appModule = module;
        Objects.requireNonNull(appModule);
        return new UxHelper();
    }
}

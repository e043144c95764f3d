/*
 * Provides the Application held by an AppModule; get fails with a NullPointerException when the
 * module holds none.
 */
package unnamed;

import android.app.Application;

import java.util.Objects;

public final class ApplicationProvider implements Provider {
    public final AppModule module;

    @Override
    public final Object get() {
        Application application = this.module.application;
        Objects.requireNonNull(application, "Cannot return null from a non-@Nullable @Provides method");
        return application;
    }

    public ApplicationProvider(AppModule application) {
        this.module = application;
    }
}

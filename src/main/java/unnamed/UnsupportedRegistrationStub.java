/*
 * An instance can be created and held as a MessageRegistration, but any call to getCount,
 * isEnabled or getConfig ends with an Error, which ordinary catch (Exception) blocks do not catch.
 */
package unnamed;

/**
 * Every member throws NoSuchMethodError, so no caller may use this registration.
 */
public final class UnsupportedRegistrationStub implements MessageRegistration {
    @Override
    public final int getCount() {
        throw new NoSuchMethodError();
    }

    @Override
    public final boolean isEnabled() {
        throw new NoSuchMethodError();
    }

    @Override
    public final s36 getConfig() {
        throw new NoSuchMethodError();
    }
}

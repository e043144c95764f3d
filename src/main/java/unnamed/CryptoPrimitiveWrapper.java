package unnamed;

import java.util.logging.Logger;

public final class CryptoPrimitiveWrapper implements WrapperFactory {
    static {
        Logger.getLogger(CryptoPrimitiveWrapper.class.getName());
    }

    @Override
    public final Class<CryptoPrimitive> getOutputClass() {
        return CryptoPrimitive.class;
    }

    @Override
    public final Object wrap(PrimitiveCollection primitives) {
        return new WrappedPrimitive(primitives);
    }

    @Override
    public final Class<CryptoPrimitive> getInputClass() {
        return CryptoPrimitive.class;
    }
}

package unnamed;

import java.security.GeneralSecurityException;

/**
 * {@link KeyPrimitiveFactory} that builds a {@link KeyedPrimitive} from a key message.
 */
public final class PrimitiveFactory
		extends KeyPrimitiveFactory {
	public PrimitiveFactory(Class klass) {
		super(klass);
	}

	@Override
	public final Object getPrimitive(Object key) throws GeneralSecurityException {
		// key must be a KeyMessage, otherwise the cast throws ClassCastException.
		KeyMessage pubKey = (KeyMessage) key;
		KeyMaterial keyMaterial;
		// The key bytes and the params size together build the primitive.
		keyMaterial = new KeyMaterial(pubKey.getKeyValue().toByteArray());

		return new KeyedPrimitive(keyMaterial,
				pubKey.getParams().getSize());
	}
}

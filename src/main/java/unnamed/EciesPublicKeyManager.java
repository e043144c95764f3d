/*
 * Key type manager for ECIES public keys. It reports the key type URL, parses serialized keys, and
 * validates a parsed key by checking its version against 0 and then its parameters. getVersion
 * reports 5.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class EciesPublicKeyManager extends AbstractKeyTypeManager {
    public EciesPublicKeyManager() {
        super(EciesPublicKeyProto.class, new ProtoKeyFactory(EciesPrivateKeyProto.class));
    }

    @Override
    public final String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.EciesAeadHkdfPublicKey";
    }

    @Override
    public final ProtoMessage parseKey(ByteReader bytes) {
        return EciesPublicKeyProto.parseFrom(bytes, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public final void validateKey(ProtoMessage message) throws GeneralSecurityException {
        EciesPublicKeyProto eciesPublicKeyProto = (EciesPublicKeyProto) message;
        Validate.validateVersion(eciesPublicKeyProto.getVersion(), 0);
        AdLog.validateParams(eciesPublicKeyProto.getParams());
    }

    @Override
    public final int getVersion() {
        return 5;
    }
}

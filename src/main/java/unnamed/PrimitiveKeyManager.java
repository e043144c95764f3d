/*
 * Key manager typed by primitive, private-key proto and public-key proto. It adds no behaviour of
 * its own and builds KeyManagerBase from the private key handler and the primitive class.
 */
package unnamed;

public final class PrimitiveKeyManager<PrimitiveT, KeyProtoT extends ProtoMessage, PublicKeyProtoT extends ProtoMessage> extends KeyManagerBase<PrimitiveT, KeyProtoT> implements PayloadMarker<PrimitiveT> {
    
    public PrimitiveKeyManager(PrivateKeyHandler<KeyProtoT, PublicKeyProtoT> privateKeyHandler, AbstractKeyTypeManager<PublicKeyProtoT> publicKeyManager, Class<PrimitiveT> primitiveClass) {
	super(privateKeyHandler, primitiveClass);
    }
}

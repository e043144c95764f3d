/*
 * Encoder used when no other encoder matches a value: encode always throws an EncoderError that
 * names the value's class.
 */
package unnamed;

public final class FallbackEncoder implements ValueEncoder {
    public static final ValueEncoder INSTANCE = new FallbackEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        EncodingContext context = (EncodingContext) obj2;
        ValueEncoder<Object> fallback = EncoderDefaults.fallback;
        // getCanonicalName returns null for anonymous and local classes, and String.valueOf turns
        // that into the text null; a null obj throws NullPointerException here first.
        String typeName = String.valueOf(obj.getClass().getCanonicalName());
        throw new EncoderError(typeName.length() != 0 ? "Couldn't find encoder for type ".concat(typeName) : new String("Couldn't find encoder for type "));
    }
}

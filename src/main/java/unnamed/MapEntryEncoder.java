/*
 * Encodes a Map.Entry through the given EncoderContext as two fields: the key under KEY_FIELD and
 * the value under VALUE_FIELD. INSTANCE is a shared instance.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ValueEncoder {

	@Override
	public final void encode(final Object obj, final Object objectEncoderContext) throws IOException {
		final Map.Entry entry = (Map.Entry) obj;
		final EncoderContext objectEncoderContext1 = (EncoderContext) objectEncoderContext;
		objectEncoderContext1.add(MapEntryDescriptors.KEY_FIELD, entry.getKey());
		objectEncoderContext1.add(MapEntryDescriptors.VALUE_FIELD, entry.getValue());
	}

	public static final ValueEncoder INSTANCE = new MapEntryEncoder();
}

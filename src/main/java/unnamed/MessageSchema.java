/*
 * Declares the schema operations over messages: sizing a numbered field, reading map fields and
 * their entry metadata, freezing and merging.
 */
package unnamed;

import java.util.Map;

public interface MessageSchema {
  int computeFieldSize(int number, Object object1, Object object2);

  Map<?, ?> getMapField(Object msg);

  MessageInfo<?, ?> getMapEntryMetadata(Object mapEntryDefaultInstance);

  Object toImmutable(Object msg);

  Object mergeFrom(Object paramObject1, Object paramObject2);
}

/*
 * Abstract contract for sizing, writing, reading and clearing message extension data, keyed by a
 * self-referencing extension descriptor type; subclasses supply every operation.
 */
package unnamed;

import java.util.Map;

/** Handles the extension fields of messages. */
public abstract class FieldValueSchema<T extends ExtensionDescriptor<T> > {
  public abstract int computeEntrySize(Map.Entry<?, ?> entry);
  public abstract void serializeEntry(CodedWriter writer, Map.Entry<?, ?> entry);
  public abstract ExtensionEntry<T> getMutableExtension(Object messageDefaultInstance);

  public abstract ExtensionEntry<T> getExtension(Object extResponse);
  public abstract boolean hasExtensions(FieldDescriptor type);
  public abstract void clearExtension(Object messageDefaultInstance);
}

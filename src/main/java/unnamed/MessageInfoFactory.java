/*
 * Resolves metadata for classes derived from GeneratedMessageLite. supports tells whether a class
 * qualifies; getRegistration takes that class's default instance and asks it, through
 * dynamicMethod, for its MessageRegistration.
 */
package unnamed;

/** Supplies message info for generated message classes. */
public final class MessageInfoFactory implements TypeResolver {
  public static final MessageInfoFactory INSTANCE = new MessageInfoFactory();

  @Override
  public final boolean supports(Class<?> clazz) {
    return GeneratedMessageLite.class.isAssignableFrom(clazz);
  }

  @Override
  public final MessageRegistration getRegistration(Class<?> clazz) {
    // A class that is not a message fails at once with IllegalArgumentException naming the class.
    if (!GeneratedMessageLite.class.isAssignableFrom(clazz)) {
      String valueOf = String.valueOf(clazz.getName());
      throw new IllegalArgumentException(valueOf.length() != 0 ? "Unsupported message type: ".concat(valueOf) : new String("Unsupported message type: "));
    }
    try {
      return (MessageRegistration) GeneratedMessageLite.getDefaultInstance(clazz.asSubclass(GeneratedMessageLite.class)).dynamicMethod(3, null, null);
    } catch (Exception e) {
      String valueOf2 = String.valueOf(clazz.getName());
      throw new RuntimeException(valueOf2.length() != 0 ? "Unable to get message info for ".concat(valueOf2) : new String("Unable to get message info for "), e);
    }
  }
}

/*
 * IllegalArgumentException whose message is built from the position of an unpaired surrogate and
 * the text length.
 */
package unnamed;

public final class UnpairedSurrogateException extends IllegalArgumentException {

  public UnpairedSurrogateException(int index, int length) {
    super(ErrorLogger.concat(54, "Unpaired surrogate at index ", index, "", length));
  }
}

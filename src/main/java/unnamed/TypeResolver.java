/*
 * Contract for testing whether a class is handled and for looking up its MessageRegistration.
 */
package unnamed;

public interface TypeResolver {
    boolean supports(Class<?> clazz);

    MessageRegistration getRegistration(Class<?> clazz);
}

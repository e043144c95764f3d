/*
 * Implements BaseCallback without adding any members or overrides.
 */
package unnamed;

public final class EmptyCallback implements BaseCallback {}

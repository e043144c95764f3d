/*
 * Contract implementation that declares no state or members beyond an empty constructor.
 */
package unnamed;

public final class NoOpImpl implements Contract {

    public NoOpImpl() {
	
    }
}

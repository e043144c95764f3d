package unnamed;

public class TransformHelper {

    public void configure(final TransformTarget event, final float x, final float y, final float z) {
        // Every call throws NullPointerException, and no transform is ever applied.
        throw null;
    }
}

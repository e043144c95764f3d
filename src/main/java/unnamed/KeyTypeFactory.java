/*
 * Reports g25 as both class types and, when b is called, wraps the given a35 in an n35.
 */
package unnamed;

import java.util.logging.Logger;

public final class KeyTypeFactory implements b35 {

    static {
        Logger.getLogger(KeyTypeFactory.class.getName());
    }


    @Override
    public final Class<g25> a() {
        return g25.class;
    }


    @Override
    public final Object b(a35 primitives) {
        return new n35(primitives);
    }


    @Override
    public final Class<g25> c() {
        return g25.class;
    }
}

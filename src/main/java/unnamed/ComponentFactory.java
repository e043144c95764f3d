/*
 * Abstract factory whose single create method builds an AppDatabase from a module, a context and
 * params.
 */
package unnamed;

public abstract class ComponentFactory implements TypedFactory<BuiltComponent> {

    public abstract AppDatabase create(AdapterModule module, ComponentContext context, ComponentParams params);
}

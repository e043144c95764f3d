/*
 * A self-bounded comparable contract for numeric values, with combine and merge steps plus type,
 * representation, sign, zero and precision queries.
 */
package unnamed;

public interface NumericValue<T extends NumericValue<T>>
        extends Comparable<T> {
    ValueHolder combine(ValueHolder value, ValueHolder other);
    ValueBuilder merge(ValueBuilder builder, FieldDescriptor field);
    ValueType getType();
    ValueRepresentation getRepresentation();
    boolean isZero();
    boolean isNegative();
    int getPrecision();
}

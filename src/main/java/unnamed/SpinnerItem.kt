/*
 * An ArrayAdapter shows each item's toString, so the dropdown lists the names.
 */
package unnamed

/** An entry of a dropdown: the id it stands for and the name it shows. */
class SpinnerItem(@JvmField val id: Int, @JvmField val name: String) {
    override fun toString(): String = name
}

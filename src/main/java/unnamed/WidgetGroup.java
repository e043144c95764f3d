/*
 * Constraint widget that holds child widgets. clear empties the child list before clearing the
 * widget's own state. addToSolver adds the group's own constraints first, then each child's
 * constraints in list order.
 */
package unnamed;

import java.util.ArrayList;

public class WidgetGroup extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    @Override
    public void clear() {
        children.clear();
        super.clear();
    }

    @Override
    public void addToSolver(LinearSystem system) {
        super.addToSolver(system);
        // The size is read once, before the loop starts.
        int size = children.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = children.get(i);
            widget.addToSolver(system);
        }
    }

    public void resolveChildren() {
        if (children == null) return;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = children.get(i);
            if (widget instanceof WidgetGroup) {
                ((WidgetGroup) widget).resolveChildren();
            }
        }
    }
}

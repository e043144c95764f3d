/*
 * An animation property that reads and writes an ImageView's image matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property<ImageView, Matrix> {
    public final Matrix matrix = new Matrix();

    @Override // android.util.Property
    public Matrix get(ImageView object) {
        // The image matrix is copied into one reused Matrix, so every call returns the same
        // instance, and callers must copy it to keep its value.
        this.matrix.set(object.getImageMatrix());
        return this.matrix;
    }

    @Override // android.util.Property
    public void set(ImageView object, Matrix value) {
        object.setImageMatrix(value);
    }

    public ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");
    }
}

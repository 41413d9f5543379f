/*
 * Stand-in for android.databinding.DataBindingUtil (com.android.databinding:library), which no
 * registry here serves; not the real library. There is no binding compiler: the root view's
 * android:tag names the binding class, which has a (View) constructor that finds its views.
 */
package android.databinding;

import android.view.View;

/**
 * Binds an inflated layout to its binding class.
 */
public class DataBindingUtil {

    /**
     * Returns a new instance of the binding class named by the root's tag, built on that root.
     */
    @SuppressWarnings("unchecked")
    public static <T> T bind(View root) {
        try {
            return (T) Class.forName((String) root.getTag()).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binding class for tag " + root.getTag(), e);
        }
    }
}

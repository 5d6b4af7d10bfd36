package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the androidx data binding runtime's base class of generated bindings, which no
 * registry serves: a binding holds the root view of the layout it binds.
 */
public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}

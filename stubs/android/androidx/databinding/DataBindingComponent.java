package androidx.databinding;

/**
 * Stand-in for the androidx data binding runtime's binding-component type, which no registry
 * serves; no binding adapters are generated, so it has no members.
 */
public interface DataBindingComponent {
}

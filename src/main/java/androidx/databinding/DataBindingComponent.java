package androidx.databinding;

/**
 * The project's own copy of the interface that data binding's code generator writes; no artifact
 * ships it. The app's bindings use no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}

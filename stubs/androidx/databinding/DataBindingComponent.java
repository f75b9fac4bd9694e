/*
 * Stand-in for androidx.databinding's DataBindingComponent (databinding-runtime is not served by
 * the registries here). The app declares no binding adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}

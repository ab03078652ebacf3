package androidx.databinding;

/**
 * Normally written by the data binding compiler, which this build does not run. The app's layouts
 * use no binding adapters, so the component has no members.
 */
public interface DataBindingComponent {
}

package androidx.databinding;

/**
 * The app's binding component. The data binding compiler writes it for each app with a getter for
 * every class whose binding adapters are instance methods; this app's adapters are all static, so
 * it has none.
 */
public interface DataBindingComponent {
}

package androidx.databinding;

/**
 * What the Android build generates for an app with data binding: the component interface that
 * carries binding adapters. This app declares none, so it is empty.
 */
public interface DataBindingComponent {
}

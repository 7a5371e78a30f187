/*
 * Abstract AndroidX Fragment subclass that adds no behavior of its own.
 */
package app.search;

public abstract class BaseSearchFragment extends androidx.fragment.app.Fragment {
}

/*
 * Common abstract base for the app's AndroidX fragments; it adds no members.
 */
package app.ui;

public abstract class BaseFragment extends androidx.fragment.app.Fragment {
}

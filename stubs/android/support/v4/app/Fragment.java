package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment: AndPermission.with has an overload that names this
 * type, so javac needs it to resolve the call. Nothing in the app uses it.
 */
public class Fragment {
}

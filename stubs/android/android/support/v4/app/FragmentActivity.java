package android.support.v4.app;

/**
 * Stand-in for the old support library's FragmentActivity, which is not served here: ACRA 4.9.2's
 * crash dialog extends it. The work is androidx's FragmentActivity.
 */
public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}

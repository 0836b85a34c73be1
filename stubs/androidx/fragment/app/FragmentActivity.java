package androidx.fragment.app;

import android.app.Activity;

/**
 * Plain stand-in for androidx.fragment's FragmentActivity, whose chain of AndroidX AARs doesn't
 * resolve here. The real Tasks API only asks whether an activity is one, when a listener is bound
 * to an activity; no activity of this program is.
 */
public class FragmentActivity extends Activity
{
}

package org.qtproject.qt.android.bindings.qtside;

import org.qtproject.qt.android.bindings.MyAnalytics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Qt side's receiver of MyAnalytics' native method (a Robolectric shadow).
 */
@Implements(MyAnalytics.class)
public class QtSideAnalytics
{
    @Implementation
    protected static void setFetchRemoteConfigReady(String b)
    {
        QtSide.receive("setFetchRemoteConfigReady", b);
    }
}

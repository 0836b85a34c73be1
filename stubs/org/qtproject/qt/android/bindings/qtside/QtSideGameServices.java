/*
 * Replaces the native methods; save results reach QtSide only, never C++.
 */
package org.qtproject.qt.android.bindings.qtside;

import org.qtproject.qt.android.bindings.MyGooglePlayGameServices;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Qt side's receivers of MyGooglePlayGameServices' native methods (a Robolectric
 * shadow).
 */
@Implements(MyGooglePlayGameServices.class)
public class QtSideGameServices
{
    @Implementation
    protected static void setFetchSaveReady(String key, String value)
    {
        QtSide.receive("setFetchSaveReady", key, value);
    }

    @Implementation
    protected static void setPushSaveReady(String key, boolean success)
    {
        QtSide.receive("setPushSaveReady", key, success);
    }
}

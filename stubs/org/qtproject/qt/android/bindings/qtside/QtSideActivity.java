/*
 * Robolectric runs these in place of MyQtActivity's native methods, so nothing reaches C++; each
 * call only goes to QtSide's record.
 */
package org.qtproject.qt.android.bindings.qtside;

import org.qtproject.qt.android.bindings.MyQtActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the Qt side's receivers of MyQtActivity's native methods (a Robolectric shadow).
 */
@Implements(MyQtActivity.class)
public class QtSideActivity extends ShadowActivity
{
    @Implementation
    protected static void setAppProperty_Bool(String theKey, boolean myValue)
    {
        QtSide.property("setAppProperty_Bool", theKey, myValue);
    }

    @Implementation
    protected static void setAppProperty_Int(String theKey, int myValue)
    {
        QtSide.property("setAppProperty_Int", theKey, myValue);
    }

    @Implementation
    protected static void setAppProperty_Float(String theKey, float myValue)
    {
        QtSide.property("setAppProperty_Float", theKey, myValue);
    }

    @Implementation
    protected static void setAdBannerClicked()
    {
        QtSide.receive("setAdBannerClicked");
    }

    @Implementation
    protected static void setAdRewardedCompleted()
    {
        QtSide.receive("setAdRewardedCompleted");
    }

    @Implementation
    protected static void setShowOkDialogFor(String iTitle, String iContent, String iDialogID)
    {
        QtSide.receive("setShowOkDialogFor", iTitle, iContent, iDialogID);
    }
}

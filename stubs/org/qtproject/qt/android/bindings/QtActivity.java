package org.qtproject.qt.android.bindings;

import android.app.Activity;

/**
 * Stand-in for Qt's QtActivity, the Qt host's activity base that MyQtActivity extends. The real
 * one loads the Qt libraries and shows the game's surface; that host is not here, so this is a
 * plain Activity and the game's window stays empty.
 */
public class QtActivity extends Activity
{
}

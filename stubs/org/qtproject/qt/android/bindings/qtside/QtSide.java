package org.qtproject.qt.android.bindings.qtside;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's Qt/C++ side, which receives the native methods of the bindings. The
 * shadows in this package hand every call here: it is recorded in order with its arguments, the
 * last value of each app property is kept, and the call is printed.
 */
public final class QtSide
{
    /** Each call as "name(arg, arg)", in the order received. */
    public static final List<String> calls = new ArrayList<>();
    /** The last value of each app property (setAppProperty_Bool, _Int, _Float). */
    public static final Map<String, Object> properties = new HashMap<>();

    static void receive(String name, Object... args)
    {
        String call = name + "(" + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
        calls.add(call);
        System.out.println("Qt <- " + call);
    }

    static void property(String name, String key, Object value)
    {
        properties.put(key, value);
        receive(name, key, value);
    }

    /** Forgets every call and property. */
    public static void clear()
    {
        calls.clear();
        properties.clear();
    }
}

package com.google.firebase.remoteconfig;

/**
 * Part of the small working replacement for Firebase Remote Config: one active value.
 */
public final class FirebaseRemoteConfigValue
{
    /**
     * Held as a string only, without Firebase's other typed getters.
     */
    private final String value;

    FirebaseRemoteConfigValue(String value)
    {
        this.value = value;
    }

    public String asString()
    {
        return value;
    }
}

package com.google.android.ump;

/**
 * Plain stand-in for UMP's form error. The stand-in never reports one.
 */
public class FormError
{
    public String getMessage()
    {
        // Fixed in this stub; UMP returns the error's text.
        return "";
    }
}

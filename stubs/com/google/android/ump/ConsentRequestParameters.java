package com.google.android.ump;

/**
 * Plain stand-in for UMP's consent request parameters (none are set).
 */
public class ConsentRequestParameters
{
    public static class Builder
    {
        /**
         * Takes no settings, unlike UMP's builder.
         */
        public ConsentRequestParameters build()
        {
            return new ConsentRequestParameters();
        }
    }
}

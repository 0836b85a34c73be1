package com.android.billingclient.api;

/**
 * Plain stand-in for Play Billing's result of a request: its response code.
 */
public class BillingResult
{
    /**
     * No debug message here, unlike Play Billing's result.
     */
    private final int responseCode;

    BillingResult(int responseCode)
    {
        this.responseCode = responseCode;
    }

    public int getResponseCode()
    {
        return responseCode;
    }
}

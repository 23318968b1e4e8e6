/** Stand-in for the Flexion SDK's BillingError (not the real SDK): why a billing call failed. */
package com.flexionmobile.sdk.billing;

public class BillingError {
    public enum ResponseType {
        /** The item is owned already and cannot be bought again. */
        ITEM_ALREADY_OWNED,
        /** The call or the stand-in's settings are wrong. */
        DEVELOPER_ERROR
    }

    private final ResponseType responseType;
    private final String description;

    public BillingError(ResponseType responseType, String description) {
        this.responseType = responseType;
        this.description = description;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public String getDescription() {
        return description;
    }
}

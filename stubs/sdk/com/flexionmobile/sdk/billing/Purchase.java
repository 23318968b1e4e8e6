/** Stand-in for the Flexion SDK's Purchase (not the real SDK): a paid item, its token, payload and signature. */
package com.flexionmobile.sdk.billing;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Purchase {
    private final String itemId;
    private final String token;
    private final String developerPayload;
    private final String signature;

    public Purchase(String itemId, String token, String developerPayload, String signature) {
        this.itemId = itemId;
        this.token = token;
        this.developerPayload = developerPayload;
        this.signature = signature;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }

    /** The signed data: {"itemId":..., "token":..., "developerPayload":...}. */
    public String toJson() {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("itemId", itemId);
        fields.put("token", token);
        fields.put("developerPayload", developerPayload);
        return new JSONObject(fields).toString();
    }
}

/** Stand-in for the Flexion SDK's ItemType (not the real SDK). */
package com.flexionmobile.sdk.billing;

public enum ItemType {
    IN_APP,
    SUBSCRIPTION
}

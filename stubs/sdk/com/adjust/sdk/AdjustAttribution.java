/** Stand-in for the Adjust SDK's AdjustAttribution (not the real SDK): the data a listener receives. */
package com.adjust.sdk;

public class AdjustAttribution {
}

/** Stand-in for the Adjust SDK's AdjustEventFailure (not the real SDK): the data a listener receives. */
package com.adjust.sdk;

public class AdjustEventFailure {
}

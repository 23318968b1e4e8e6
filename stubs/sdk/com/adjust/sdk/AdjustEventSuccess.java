/** Stand-in for the Adjust SDK's AdjustEventSuccess (not the real SDK): the data a listener receives. */
package com.adjust.sdk;

public class AdjustEventSuccess {
}

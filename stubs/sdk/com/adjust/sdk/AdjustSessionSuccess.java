/** Stand-in for the Adjust SDK's AdjustSessionSuccess (not the real SDK): the data a listener receives. */
package com.adjust.sdk;

public class AdjustSessionSuccess {
}

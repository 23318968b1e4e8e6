/** Stand-in for the Facebook SDK's ShareContent (not the real SDK): what a ShareDialog shares. */
package com.facebook.share.model;

public abstract class ShareContent {
}

/** Stand-in for the Facebook SDK's ShareVideoContent (not the real SDK): the stand-in dialog cannot share videos. */
package com.facebook.share.model;

public class ShareVideoContent extends ShareContent {
}

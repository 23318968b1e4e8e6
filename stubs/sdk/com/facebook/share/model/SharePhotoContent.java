/** Stand-in for the Facebook SDK's SharePhotoContent (not the real SDK): the stand-in dialog cannot share photos. */
package com.facebook.share.model;

public class SharePhotoContent extends ShareContent {
}

// Stand-in for the Facebook Android SDK's ShareContent (not served by any registry here): base of what is shared.
package com.facebook.share.model;

public abstract class ShareContent {
}

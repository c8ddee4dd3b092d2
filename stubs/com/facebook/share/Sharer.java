/* Stand-in for the Facebook SDK's Sharer (the SDK is not served here): only its Result type is used. */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}

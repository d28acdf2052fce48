/* Stand-in for Play in-app review, which can't be had here. There is no review service, so a
 * review request completes unsuccessfully and the app shows its own dialog. */
package com.google.android.play.core.review;

public class ReviewInfo {
}

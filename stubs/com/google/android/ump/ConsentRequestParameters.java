/* Stand-in for the User Messaging Platform consent SDK, which can't be had here: consent is
 * required, with a form, until a shown form is dismissed; then it is obtained and kept. */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

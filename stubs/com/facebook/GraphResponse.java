// Stand-in for Facebook's com.facebook.GraphResponse.
package com.facebook;

public final class GraphResponse {
    private final FacebookRequestError mError;

    GraphResponse(FacebookRequestError error) {
        mError = error;
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return mError;
    }
}

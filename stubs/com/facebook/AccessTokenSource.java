/*
 * Stand-in for the Facebook SDK's AccessTokenSource (the SDK is a sign-in service that reaches
 * only Facebook's servers): the one source that the app names.
 */
package com.facebook;

public enum AccessTokenSource {
    FACEBOOK_APPLICATION_NATIVE
}

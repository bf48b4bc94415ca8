/*
 * Stand-in for the Facebook SDK's HttpMethod: the verbs that the app sends to the stand-in graph.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}

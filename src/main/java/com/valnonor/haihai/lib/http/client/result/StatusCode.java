package com.valnonor.haihai.lib.http.client.result;

/**
 * Outcome of a request as a whole.
 */
public enum StatusCode {
    SUCCESS, FAILURE
}

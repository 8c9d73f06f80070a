package com.valnonor.haihai.lib.http.asynchronousHttp;

/**
 * The app's HTTP client: loopj's asynchronous client under the app's own package, so that the API
 * clients depend on this package only.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}

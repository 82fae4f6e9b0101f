package com.linktop.API;

/** Stand-in for the maker's cloud SDK callback type (the app only passes it on). */
public interface HttpAsyncCallBack {
}

package com.linktop.API;

/** Stand-in for the maker's cloud SDK result: an HTTP-like status and the reply body. */
public class CSSResult<K, V> {
    private final K status;
    private final V resp;

    CSSResult(K status, V resp) {
        this.status = status;
        this.resp = resp;
    }

    public K getStatus() {
        return status;
    }

    public V getResp() {
        return resp;
    }
}

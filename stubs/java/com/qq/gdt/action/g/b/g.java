package com.qq.gdt.action.g.b;

/**
 * Stand-in for the GDT SDK's request: e() is its method, a() its address.
 */
public class g {
    private final String method;
    private final String url;

    public g(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String e() {
        return method;
    }

    public String a() {
        return url;
    }
}

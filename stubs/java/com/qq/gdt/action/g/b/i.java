package com.qq.gdt.action.g.b;

/**
 * Stand-in for the GDT SDK's response: a() its request, c() the status code, e() the body.
 */
public class i {
    private final g request;
    private final int code;
    private final j body;

    public i(g request, int code, j body) {
        this.request = request;
        this.code = code;
        this.body = body;
    }

    public g a() {
        return request;
    }

    public int c() {
        return code;
    }

    public j e() {
        return body;
    }
}

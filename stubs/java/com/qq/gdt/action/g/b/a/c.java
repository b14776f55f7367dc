package com.qq.gdt.action.g.b.a;

import com.qq.gdt.action.g.b.g;
import com.qq.gdt.action.g.b.i;

import java.io.IOException;

/**
 * Stand-in for the GDT SDK's request interceptor type, written from the calls of e.
 */
public interface c {
    i a(a chain) throws IOException;

    /**
     * The chain: a() is the request, a(g) proceeds with it.
     */
    interface a {
        g a();

        i a(g request) throws IOException;
    }
}

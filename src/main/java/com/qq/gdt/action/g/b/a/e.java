/*
 * Times one pass of a request through the chain and emits a message before sending and another
 * after the response arrives.
 */
package com.qq.gdt.action.g.b.a;

import com.qq.gdt.action.g.b.g;
import com.qq.gdt.action.g.b.i;
import com.qq.gdt.action.k.j;
import com.qq.gdt.action.k.k;
import com.qq.gdt.action.k.r;

import java.io.IOException;

// Logs each request and its response together with the elapsed time in milliseconds.
public class e implements c {
    @Override
    public i a(c.a chain) throws IOException {
        g request = chain.a();
        long nanoTime = System.nanoTime();
        k.a(r.a("Sending request %s %s", new Object[]{request.e(), request.a()}), new Object[0]);
        i response = chain.a(request);
        long endNanoTime = System.nanoTime();
        // Converts nanoseconds to milliseconds, for example 2,500,000 ns gives 2.5, printed with
        // one decimal as "2.5ms".
        double elapsedMillis = (endNanoTime - nanoTime) / 1.0E6d;
        k.a(r.a("Received response for %s in %.1fms (http status code %d)%n%s",
                new Object[]{response.a().a(), elapsedMillis, response.c(), j.a(response.e().c())}), new Object[0]);
        // Returns the chain's response unchanged after the second message.
        return response;
    }
}

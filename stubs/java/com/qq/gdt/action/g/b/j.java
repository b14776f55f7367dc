package com.qq.gdt.action.g.b;

/**
 * Stand-in for the GDT SDK's response body: c() gives its bytes.
 */
public class j {
    private final byte[] bytes;

    public j(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] c() {
        return bytes;
    }
}

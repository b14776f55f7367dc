package com.qq.gdt.action.k;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the GDT SDK's text helper: a(bytes) is their UTF-8 text.
 */
public class j {
    public static String a(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }
}

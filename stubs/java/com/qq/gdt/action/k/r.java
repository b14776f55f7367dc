package com.qq.gdt.action.k;

/**
 * Stand-in for the GDT SDK's formatter.
 */
public class r {
    public static String a(String format, Object[] args) {
        return String.format(format, args);
    }
}

package com.zennedor.fglawstaff.nim;

/**
 * Holds the IM account that is signed in, for this process only.
 */
public class DemoCache {

    private static String account;

    public static void setAccount(String account) {
        DemoCache.account = account;
    }
}

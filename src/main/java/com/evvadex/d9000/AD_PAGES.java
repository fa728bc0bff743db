/*
 * Holds two public, non-final static URL strings that other code can read or reassign.
 */
package com.evvadex.d9000;

public class AD_PAGES {

    // DCC5313
    public static String TAOBAO_DCC5313_BASE = "https://shop.example/item.htm?id=dcc5313";

    public static String TAOBAO_SHOP = "https://shop.example/";

}

/*
 * Empty Gson-mapped type that station JSON "section" entries map to.
 */
package com.evvadex.d9000.layout.json;

public class DXJSONSection {
}

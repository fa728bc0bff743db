/*
 * Declares a public class with no members, usable only as a type name.
 */
package com.evvadex.d9000.base;

public class DIALOG_EVENT {
}

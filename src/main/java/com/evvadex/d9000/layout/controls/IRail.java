/*
 * Declares only constants, each implicitly public static final and zero.
 */
package com.evvadex.d9000.layout.controls;

public interface IRail {
    int row = 0;
    int column = 0;
    int rail_type = 0;
}

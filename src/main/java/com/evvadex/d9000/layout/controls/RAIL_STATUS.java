package com.evvadex.d9000.layout.controls;

/**
 * Chooses the rail colour when the rail has no error.
 */
public enum RAIL_STATUS {
    //正常
    NORMAL,
    //区段占用
    BLOCK,
    //区段封锁
    LOCK
}

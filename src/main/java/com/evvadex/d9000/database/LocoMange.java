/*
 * Declares an empty class in the database package with no members.
 */
package com.evvadex.d9000.database;

public class LocoMange {
}

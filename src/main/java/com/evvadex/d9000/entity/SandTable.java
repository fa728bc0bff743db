/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.evvadex.d9000.entity;

public class SandTable {
	
}

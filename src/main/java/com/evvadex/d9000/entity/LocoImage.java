/*
 * Holds an id, an rid value and a name, each assigned by the constructor.
 */
package com.evvadex.d9000.entity;

public class LocoImage {

	//icon
	public int id = 0;
	public int rid = 0;
	public String name = "";
	
	public LocoImage(int inID, int inRID, String inName){
		id = inID;
		rid = inRID;
		name = inName;
	}
}

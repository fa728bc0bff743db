/*
 * Plain record of four public fields, defaulting to zero or empty text.
 */
package evvadex.webservice.data;

public class dbLocoFunction {
	public int add = 0;
	public int icon = 0;
	public String name = "";
	public int mode = 0;
}

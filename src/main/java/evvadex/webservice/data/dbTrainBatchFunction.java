/*
 * Gson-mapped entry of five int fields, each serialized under its own field name, so a missing key
 * leaves that field at 0.
 */
package evvadex.webservice.data;

import com.google.gson.annotations.SerializedName;

public class dbTrainBatchFunction{
	@SerializedName("l_id")
	public int l_id = 0;
	@SerializedName("l_add")
	public int l_add = 0;
	@SerializedName("f_posi")
	public int f_posi = 0;
	@SerializedName("f_sw")
	public int f_sw = 0;
	@SerializedName("f_sort")
	public int f_sort = 0;
}

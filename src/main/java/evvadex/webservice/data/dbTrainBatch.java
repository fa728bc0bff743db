/*
 * Gson-mapped batch with a name, a sort order and its list of function entries.
 */
package evvadex.webservice.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class dbTrainBatch {
	@SerializedName("batch_name")
	public String batch_name = "";
	@SerializedName("batch_sort")
	public int batch_sort = 0;

	/**
	 * Has no default, so it stays null when the JSON omits batch_functions.
	 */
	@SerializedName("batch_functions")
	public List<dbTrainBatchFunction> batch_functions;
}

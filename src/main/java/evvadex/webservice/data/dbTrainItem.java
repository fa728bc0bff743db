/*
 * Gson-mapped pair of item ID and sort order, nested in dbTrainData.train_items.
 */
package evvadex.webservice.data;

import com.google.gson.annotations.SerializedName;

public class dbTrainItem {
	@SerializedName("item_id")
	public int item_id				= 0;		// 车队Item
	@SerializedName("item_sort")
	public int item_sort			= 0;		// 排序
}

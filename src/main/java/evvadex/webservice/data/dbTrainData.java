/*
 * Gson-mapped train record that nests lists of dbTrainItem and dbTrainBatch, with serialized names
 * matching the field names.
 */
package evvadex.webservice.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class dbTrainData {
	/**
	 * transient keeps this local key out of Gson serialization and deserialization, so it is never
	 * written to or read from JSON.
	 */
	transient public int _id		= 0;		// 本地自增主键(服务器端不可操作)
	@SerializedName("trainid")
	public int trainid				= 0;		// 车队ID
	@SerializedName("userid")
	public int userid				= 0;		// 用户ID
	@SerializedName("train_name")
	public String train_name		= "";		// 车队名称
	@SerializedName("train_active")
	public boolean train_active		= false;	// Active
	@SerializedName("train_sort")
	public int train_sort			= 0;		// 排序
	@SerializedName("train_time")
	public Date train_time			= null;		// 修改时间
	@SerializedName("train_items")
	public List<dbTrainItem> train_items	= null;		// 车队 items 对象数组
	@SerializedName("train_batches")
	public List<dbTrainBatch> train_batches	= null;
}

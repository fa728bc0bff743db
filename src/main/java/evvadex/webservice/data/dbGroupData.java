/*
 * Plain record pairing a group ID and name with its owning user.
 */
package evvadex.webservice.data;

public class dbGroupData {
	public int groupid					= 0;		// 分组ID
	public int userid					= 0;		// 用户ID
	public String group_name			= "";		// 分组名称
}

package evvadex.webservice;

/** WebService返回值 */
public class DxdcServieReturn {
	/** 邮箱已存在 */
	public static String EMAIL_REGISTERED = "EMAIL_REGISTERED";
	/** 邮箱不存在 */
	public static String EMAIL_NOTEXISTS = "EMAIL_NOTEXISTS";
	/** 邮箱格式错 */
	public static String EMAIL_ILLEGAL = "EMAIL_ILLEGAL";
	/** 邮件发送错误 */
	public static String EMAIL_SENDERR = "EMAIL_SENDERR";
	/** 邮箱密码错误 */
	public static String EMAIL_PASSERR = "EMAIL_PASSERR";
	/** 邮箱验证码错误 */
	public static String EMAIL_CODEERR = "EMAIL_CODEERR";
	/** 邮箱发送太频繁 */
	public static String EMAIL_DELAY = "EMAIL_DELAY";

	/** 微信账号已存在 */
	public static String WECHAT_ISEXISTS = "WECHAT_ISEXISTS";
	/** 微信登录失败 */
	public static String WECHAT_LOGINFAILED = "WECHAT_LOGINFAILED";
	/** 微信注册失败 */
	public static String WECHAT_REGFAILED = "WECHAT_REGFAILED";

	/** 用户手机号已存在 */
	public static String PHONE_REGISTERED = "PHONE_REGISTERED";

	/** 用户手机号不存在 */
	public static String PHONE_NOTEXISTS = "PHONE_NOTEXISTS";

	/** 手机号格式错误 */
	public static String PHONE_ILLEGAL = "PHONE_ILLEGAL";

	/** 手机密码错误 */
	public static String PHONE_PASSERR = "PHONE_PASSERR";

	/** 手机验证码不正确 */
	public static String PHONE_CODEERR = "PHONE_CODEERR";

	/** 验证码调用太频繁 */
	public static String PHONE_DELAY = "PHONE_DELAY";

	/** 短信发送错误 */
	public static String PHONE_SENDERR = "PHONE_SENDERR";

	/** 用户登录密码错误 */
	public static String USER_PASSERROR = "USER_PASSERROR";

	/** 用户不存在 */
	public static String USER_NOTEXISTS = "USER_NOTEXISTS";

	/** 设备不存在 */
	public static String EQUIP_NOTEXISTS = "EQUIP_NOTEXISTS";
	/** 设备未绑定 */
	public static String EQUIP_ISNOTBOUND = "EQUIP_ISNOTBOUND";
	/** 设备已绑定 */
	public static String EQUIP_ISBOUND = "EQUIP_ISBOUND";
	/** 设备不属于用户 */
	public static String EQUIP_NOTBELONG = "EQUIP_NOTBELONG";
	/** 设备已属于用户 */
	public static String EQUIP_ISBELONG = "EQUIP_ISBELONG";
	/** 访问被拒绝 */
	public static String ACCESS_DENIED = "ACCESS_DENIED";
	/** 访问被允许 */
	public static String ACCESS_PERMIT = "ACCESS_PERMIT";

	/** 用户注册成功 */
	public static String REG_SUCCESS = "REG_SUCCESS";

	/** 用户注册失败 */
	public static String REG_FAILED = "REG_FAILED";

	/** 执行成功 */
	public static String EXECUTE_SUCESS = "EXECUTE_SUCESS";

	/** 执行失败 */
	public static String EXECUTE_FAILED = "EXECUTE_FAILED";
}

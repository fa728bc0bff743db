/*
 * Client-side wrappers for the user-account operations of a SOAP web service: logins,
 * registration, password change and recovery, phone and WeChat binding, profile edits and
 * deletion. Every request is built as two parallel lists, parameter names and their string values
 * in the same order. Those lists go with an operation name to the private getSoapXMLData, which
 * adds the user-info service name and forwards to the inherited four-argument overload. The reply
 * is then read by DxdcFormat using that same operation name. The five phone-code getters share
 * getPhoneMessageCode, and registerByPhone alone decrypts its extracted result itself.
 */
package evvadex.webservice;

import evvadex.libcrypt.Crypt;
import evvadex.webservice.data.dbUserinfo;

import java.util.ArrayList;

/**
 * Holds no fields of its own; it relies only on the inherited SERVICE_USERINFO constant and the
 * inherited getSoapXMLData overload.
 */
public class DxdcServiceUserInfo extends DxdcService {
	/**
	 * Adds no setup; any configuration the requests need comes from the DxdcService constructor.
	 */
	public DxdcServiceUserInfo() {
		super();
	}

	// region for userinfo methods
	/** 微信登录 */
	public String loginByWechat(String wechatid, String openid) {
		// The two lists are positional pairs: the value at index i is sent under the name at index
		// i, so the add calls must keep matching order and count.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("wechatid");
		namelist.add("openid");

		valuelist.add(wechatid);
		valuelist.add(openid);

		// This operation name must equal the one passed to DxdcFormat below, since it picks both
		// the server action and the response element that is read back.
		String xmlstring = getSoapXMLData("loginByWechat", namelist, valuelist);

		// The extracted string is returned unchanged; callers decide what it means.
		return DxdcFormat.getStringFromXMLDEC(xmlstring, "loginByWechat");
	}

	/** 获取用户信息(按微信标识) */
	public dbUserinfo getUserInfoByWechat(String wechatid) {
		// A single-parameter lookup whose reply is parsed into a dbUserinfo object rather than a
		// string.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("wechatid");
		valuelist.add(wechatid);

		String xmlstring = getSoapXMLData("getUserInfoByWechat", namelist, valuelist);

		return DxdcFormat.getUserinfoFromXML(xmlstring, "getUserInfoByWechat");
	}

	/** 绑定微信 */
	public String bindWechat(int userid, String wechatid, String openid) {
		// No login credential is sent here, only the user id and the two WeChat identifiers.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		namelist.add("wechatid");
		namelist.add("openid");

		// The numeric id travels as decimal text, e.g. userid 1024 becomes "1024".
		valuelist.add(String.valueOf(userid));
		valuelist.add(wechatid);
		valuelist.add(openid);

		String xmlstring = getSoapXMLData("bindWechat", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "bindWechat");
	}

	/** 手机验证码登录 */
	public String loginByPhoneCode(String area, String phoneno, String code) {
		// Same area and phoneno pair as the phone-code requests, plus the code the user received.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("area");
		namelist.add("phoneno");
		namelist.add("code");

		valuelist.add(area);
		valuelist.add(phoneno);
		valuelist.add(code);

		String xmlstring = getSoapXMLData("loginByPhoneCode", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "loginByPhoneCode");
	}

	/** 手机密码登录 */
	public String loginByPhonePassword(String area, String phoneno, String password) {
		// Differs from loginByPhoneCode only in sending password in the third slot instead of
		// code.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("area");
		namelist.add("phoneno");
		namelist.add("password");

		valuelist.add(area);
		valuelist.add(phoneno);
		valuelist.add(password);

		String xmlstring = getSoapXMLData("loginByPhonePassword", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "loginByPhonePassword");
	}

	/** 获取用户信息 */
	public dbUserinfo getUserInfo(int userid) {
		// Lookup by numeric id; getUserInfoByWechat and getUserInfoByPhone use the same DxdcFormat
		// parser under their own operation names.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		valuelist.add(String.valueOf(userid));

		String xmlstring = getSoapXMLData("getUserInfo", namelist, valuelist);

		return DxdcFormat.getUserinfoFromXML(xmlstring, "getUserInfo");
	}

	/** 手机获取用户信息 */
	public dbUserinfo getUserInfoByPhone(String area, String phoneno) {
		// The account is selected by area and phone number together, with no user id.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("area");
		namelist.add("phoneno");

		valuelist.add(area);
		valuelist.add(phoneno);

		String xmlstring = getSoapXMLData("getUserInfoByPhone", namelist, valuelist);

		return DxdcFormat.getUserinfoFromXML(xmlstring, "getUserInfoByPhone");
	}

	/** 修改用户信息 */
	public String editUserInfo(int userid, String mail) {
		// Only the user id and mail are sent; no other profile field is part of this request.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		namelist.add("mail");

		valuelist.add(String.valueOf(userid));
		valuelist.add(mail);

		String xmlstring = getSoapXMLData("editUserInfo", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "editUserInfo");
	}

	/** 修改用户头像文件 */
	public String editUserHead(int userid, String file) {
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		// The value goes out under the name imagefile; the Java argument name file never reaches
		// the request.
		namelist.add("imagefile");

		valuelist.add(String.valueOf(userid));
		valuelist.add(file);

		String xmlstring = getSoapXMLData("editUserHead", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "editUserHead");
	}

	/** 修改用户头像地址 */
	public String editUserHeadURL(int userid, String url) {
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		// Sent under the name imageurl, unlike editUserHead, which uses imagefile.
		namelist.add("imageurl");

		valuelist.add(String.valueOf(userid));
		valuelist.add(url);

		String xmlstring = getSoapXMLData("editUserHeadURL", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "editUserHeadURL");
	}

	/** 使用原密码修改用户密码 */
	public String editUserPasswordSimple(int userid, String oldpass, String password) {
		// Authorises the change with the old password, where editUserPassword uses a phone
		// verification code instead.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		namelist.add("oldpass");
		namelist.add("password");

		valuelist.add(String.valueOf(userid));
		valuelist.add(oldpass);
		valuelist.add(password);

		String xmlstring = getSoapXMLData("editUserPasswordSimple", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "editUserPasswordSimple");
	}

	/** 使用验证码修改用户密码 */
	public String editUserPassword(int userid, String area, String phoneno, String code, String password) {
		// Order on the wire is userid (as text), area, phoneno, code, then the new password.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		namelist.add("area");
		namelist.add("phoneno");
		namelist.add("code");
		namelist.add("password");

		valuelist.add(String.valueOf(userid));
		valuelist.add(area);
		valuelist.add(phoneno);
		valuelist.add(code);
		valuelist.add(password);

		String xmlstring = getSoapXMLData("editUserPassword", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "editUserPassword");
	}

	/** 获取用户更改密码的验证码 */
	public String getPhoneChangePasswordCode(String area, String phoneno) {
		// Reuses getPhoneMessageCode with its own operation name, so only the server action
		// differs from the other code getters.
		return getPhoneMessageCode(area, phoneno, "getPhoneChangePasswordCode");
	}

	/** 手机找回密码验证 */
	public String getBackPassword(String area, String phoneno, String code, String password) {
		// No user id is sent; the account is chosen by area and phone number and authorised by the
		// code.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("area");
		namelist.add("phoneno");
		namelist.add("code");
		namelist.add("password");

		valuelist.add(area);
		valuelist.add(phoneno);
		valuelist.add(code);
		valuelist.add(password);

		String xmlstring = getSoapXMLData("getBackPassword", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "getBackPassword");
	}

	/** 获取找回密码的验证码 */
	public String getPhoneGetbackCode(String area, String phoneno) {
		// Same area/phoneno request as the other code getters, sent under the getPhoneGetbackCode
		// operation.
		return getPhoneMessageCode(area, phoneno, "getPhoneGetbackCode");
	}

	/** 绑定手机号 */
	public String bindPhone(int userid, String area, String phoneno, String code, String password) {
		// Sends the same five fields as editUserPassword, in the same order, but under the
		// bindPhone operation.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		namelist.add("area");
		namelist.add("phoneno");
		namelist.add("code");
		namelist.add("password");

		valuelist.add(String.valueOf(userid));
		valuelist.add(area);
		valuelist.add(phoneno);
		valuelist.add(code);
		valuelist.add(password);

		String xmlstring = getSoapXMLData("bindPhone", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "bindPhone");
	}

	/** 获取绑定手机号的验证码 */
	public String getPhoneBindCode(String area, String phoneno) {
		// Requests the code that bindPhone later expects in its code slot.
		return getPhoneMessageCode(area, phoneno, "getPhoneBindCode");
	}

	/** 手机注册 */
	public String registerByPhone(String area, String phoneno, String code, String password) {
		// Same four fields as getBackPassword, in the same order, sent under the registerByPhone
		// operation.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("area");
		namelist.add("phoneno");
		namelist.add("code");
		namelist.add("password");

		valuelist.add(area);
		valuelist.add(phoneno);
		valuelist.add(code);
		valuelist.add(password);

		String xmlstring = getSoapXMLData("registerByPhone", namelist, valuelist);

		// Unlike the other calls, extraction and decryption are separate steps here:
		// getStringFromXML takes the element text and Crypt.Decrypt produces the result.
		xmlstring = DxdcFormat.getStringFromXML(xmlstring, "registerByPhone");
		try {
			xmlstring = Crypt.Decrypt(xmlstring);
		} catch (Exception e) {
			e.printStackTrace();
			xmlstring = null;
		}

		return xmlstring;
	}

	/** 获取手机注册的验证码 */
	public String getPhoneRegisterCode(String area, String phoneno) {
		// Requests the code that registerByPhone later sends in its code slot.
		return getPhoneMessageCode(area, phoneno, "getPhoneRegisterCode");
	}

	/** 获取手机登录验证码 */
	public String getPhoneLoginCode(String area, String phoneno) {
		// Requests the code that loginByPhoneCode later sends.
		return getPhoneMessageCode(area, phoneno, "getPhoneLoginCode");
	}

	/** 标记用户Android软件 */
	public String markUserAndroid(int userid, int version) {
		// Both integers are sent as decimal text, e.g. userid 7 and version 12 go out as "7" and
		// "12".
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		namelist.add("version");

		valuelist.add(String.valueOf(userid));
		valuelist.add(String.valueOf(version));

		String xmlstring = getSoapXMLData("markUserAndroid", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "markUserAndroid");
	}

	/** 邮箱密码登录 */
	public String loginByEmailPassword(String email, String password) {
		// The email address alone identifies the account; no area or phone field is sent.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("email");
		namelist.add("password");

		valuelist.add(email);
		valuelist.add(password);

		String xmlstring = getSoapXMLData("loginByEmailPassword", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "loginByEmailPassword");
	}

	/** 获取邮箱注册的校验码 */
	public String getEMailRegisterCode(String email) {
		// Builds its own single-parameter list instead of using getPhoneMessageCode, which always
		// sends area and phoneno.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("email");

		valuelist.add(email);

		String xmlstring = getSoapXMLData("getEMailRegisterCode", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "getEMailRegisterCode");
	}

	/** 获取邮箱找回密码的校验码 */
	public String getEMailGetbackCode(String email) {
		// Same single-field request as getEMailRegisterCode, differing only in the operation name.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("email");

		valuelist.add(email);

		String xmlstring = getSoapXMLData("getEMailGetbackCode", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "getEMailGetbackCode");
	}

	/** 邮箱找回密码 */
	public String getBackPasswordEmail(String email, String code, String password) {
		// Email counterpart of getBackPassword: the code and new password are paired with the
		// address instead of a phone number.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("email");
		namelist.add("code");
		namelist.add("password");

		valuelist.add(email);
		valuelist.add(code);
		valuelist.add(password);

		String xmlstring = getSoapXMLData("getBackPasswordEmail", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "getBackPasswordEmail");
	}

	/** 邮箱注册 */
	public String registerByEMail(String email, String code, String password) {
		// Sends email, code and password, in that order.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("email");
		namelist.add("code");
		namelist.add("password");

		valuelist.add(email);
		valuelist.add(code);
		valuelist.add(password);

		String xmlstring = getSoapXMLData("registerByEMail", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "registerByEMail");
	}

	/** 删除用户 */
	public String DeleteUser(int userid) {
		// The capitalised name is used verbatim as both the operation and the response element, so
		// that exact spelling must be kept.
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("userid");
		valuelist.add(String.valueOf(userid));

		String xmlstring = getSoapXMLData("DeleteUser", namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, "DeleteUser");
	}

	/**
	 * Shared by the five phone-code getters; methodname acts as both the operation and the
	 * response element, so each caller picks a different server action with identical parameters.
	 */
	private String getPhoneMessageCode(String area, String phoneno, String methodname) {
		ArrayList<String> namelist = new ArrayList<String>();
		ArrayList<String> valuelist = new ArrayList<String>();

		namelist.add("area");
		namelist.add("phoneno");

		valuelist.add(area);
		valuelist.add(phoneno);

		String xmlstring = getSoapXMLData(methodname, namelist, valuelist);

		return DxdcFormat.getStringFromXMLDEC(xmlstring, methodname);
	}

	/**
	 * Fixes every call in this class to SERVICE_USERINFO, so the public methods pass only the
	 * operation name and their lists.
	 */
	private String getSoapXMLData(String methodname, ArrayList<String> namelist, ArrayList<String> valuelist) {
		return getSoapXMLData(SERVICE_USERINFO, methodname, namelist, valuelist);
	}

	// endregion for userinfo methods
}

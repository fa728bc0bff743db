/*
 * Signs a user in through WeChat OAuth: an authorization code is exchanged for an access token and
 * openid, and these then fetch the user's profile as a map of ten string fields. The exchange
 * exists twice with the same steps, once over HttpsURLConnection (getWechatUserHttps then
 * getHttpsUserinfo) and once over Apache HttpClient (getWechatUserHttp then getUserinfoHttp). The
 * app id and secret are kept as constants and passed through Crypt.Decrypt each time they are
 * used. Every network call blocks, and a failure at any step, including an errcode reply, a
 * non-200 status or a missing JSON field, yields null.
 */
package com.evvadex.d9000;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import evvadex.libcrypt.Crypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Wechat{
	
	/**
	 * Kept in encoded form; every use goes through Crypt.Decrypt, never the raw text.
	 */
	public static final String WX_APPID = "phJZr5goAap+tANBiJpoLZWLS761q/RJ";
	public static final String WX_APPSecret = "SI8KxY4vUjM9M5L8+RjYWUh79zv/3HZA1yFkN7mF2B3Om4kl2NcRxo==";
	public static final String SendAuthScope = "snsapi_userinfo";
	public static final String SendAuthState = "d9000_wx_login";
	
	public static final String BroadcastAuthName = "WECHAT_AUTH";
	public static final String BroadcastUserData = "GET_USER_DATA";
	
	/**
	 * 获得微信实例
	 * @param activity
	 * @return
	 */
	public static IWXAPI getWechatAPI(Activity activity) {
		IWXAPI wx_api = null;
		// Returns null instead of throwing when decryption or API creation fails, so callers must
		// check for null.
		try {
			wx_api = WXAPIFactory.createWXAPI(activity, Crypt.Decrypt(WX_APPID), true);
		} catch (Exception e) {
			e.printStackTrace();
			wx_api = null;
		}
		return wx_api;
	}
	
	//拼接getaccess_token字符串
	private static String getHttpTokenUrl(String codeConn) {
		
		// If either decryption throws, the URL is the empty string, and getWechatUserHttps then
		// fails at new URL and returns null.
		try {
			// 获取access_token的url格式
			String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" 
					+ Crypt.Decrypt(WX_APPID) + "&" + "secret=" 
					+ Crypt.Decrypt(WX_APPSecret) + "&code=" 
					+ codeConn + "&grant_type=authorization_code";
			return url;
		} catch (Exception e) {
			return "";
		}
 
	}
	
	public static HashMap<String,String> getWechatUserHttps(String code) {
		
		try {
			
			// 拼接url
			String url = getHttpTokenUrl(code);
			// 获取URL
			URL reqURL = new URL(url);
			HttpsURLConnection httpsConn = (HttpsURLConnection) reqURL
					.openConnection();
			// 设置参数
			httpsConn.setAllowUserInteraction(false);
			httpsConn.setInstanceFollowRedirects(true);
			httpsConn.setRequestMethod("GET");
			// 开启连接
			httpsConn.connect();
			// 如果返回结果状态码等于200 通讯成功 进行下一步数据处理
			if (200 == httpsConn.getResponseCode()) {
				InputStream is = httpsConn.getInputStream();
				// The token reply is decoded as ISO-8859-1 with an 8-char buffer, while the
				// profile reply is decoded as UTF-8.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = in.readLine()) != null) {
					sb.append(line).append("\n");
				}
				// 关闭流
				is.close();
				// 解析json数据
				JSONObject jsonObj = new JSONObject(sb.toString().trim());
				// Any errcode key ends the exchange with null before other fields are read.
				if (jsonObj.has("errcode")) {
					return null;

				} else {
					// 获取数据，缺少字段时抛出异常
					String access_token = jsonObj.getString("access_token");
					String openid = jsonObj.getString("openid");
					jsonObj.getString("refresh_token");
					jsonObj.getLong("expires_in");

					// The token and openid go straight into the profile request and are not stored
					// anywhere.
					return getHttpsUserinfo(access_token, openid);
				}
			}

		} catch (Exception e) {

		}

		return null;
	}
	
	private static HashMap<String,String> getHttpsUserinfo(String access_token, String openid) {
		// 拼接url
		String REQ_USERINFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token="
				+ access_token + "&openid=" + openid;
		// access_token and openid are appended to the query string without URL encoding.
		try {
			// 获取URL
			URL reqURL = new URL(REQ_USERINFO_URL);
			HttpsURLConnection httpsConn = (HttpsURLConnection) reqURL
					.openConnection();
			// 设置参数
			httpsConn.setAllowUserInteraction(false);
			httpsConn.setInstanceFollowRedirects(true);
			httpsConn.setRequestMethod("GET");
			// 开启连接
			httpsConn.connect();
			// 如果返回结果状态码等于200 通讯成功 进行下一步数据处理
			if (200 == httpsConn.getResponseCode()) {
				InputStream is = httpsConn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = in.readLine()) != null) {
					sb.append(line).append("\n");
				}
				// 关闭流
				is.close();
				// 解析json数据
				System.out.println(sb.toString());
				JSONObject jsonObj = new JSONObject(sb.toString().trim());

				// 获取数据
				String OPENID = jsonObj.getString("openid");
				String nickname = jsonObj.getString("nickname");
				String sex = jsonObj.getString("sex");
				String language = jsonObj.getString("language");
				String city = jsonObj.getString("city");
				String province = jsonObj.getString("province");
				String country = jsonObj.getString("country");
				String headimgurl = jsonObj.getString("headimgurl");
				String privilege = jsonObj.getString("privilege");

				
				// Every field, unionid included, is required: one missing key makes the whole call
				// return null.
				String unionid = jsonObj.getString("unionid");
				
				// 获取图片
				if (headimgurl != null && !headimgurl.equals("")) {
					getBitmapFromURL(headimgurl);
				}
				
				// Keys keep this exact casing, with OPENID in upper case and the rest as in the
				// reply, so code reading the map must use these strings.
				HashMap<String,String> data = new HashMap<String,String>();
				data.put("OPENID", OPENID);
				data.put("nickname", nickname);
				data.put("sex", sex);
				data.put("language", language);
				data.put("city", city);
				data.put("province", province);
				data.put("country", country);
				data.put("headimgurl", headimgurl);
				data.put("privilege", privilege);
				data.put("unionid", unionid);
				return data;
				
			}

		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Same exchange as getWechatUserHttps but over Apache HttpClient; response lines are joined
	 * without newlines, and failures print a stack trace before returning null.
	 */
	public static HashMap<String,String> getWechatUserHttp(String code) {
		// 拼接url
		String url = getHttpTokenUrl(code);
		// 创建请求
		URI uri = URI.create(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(uri);
		HttpResponse response = null;
		
		try {
			// 获得信息 json格式
			response = httpClient.execute(httpGet);
 
			// 判断若果返回200 获得信息
			if (response.getStatusLine().getStatusCode() == 200) {
 
				// 得到信息
				HttpEntity entity = response.getEntity();
 
				// 将信息流放入缓冲区
				BufferedReader in = new BufferedReader(new InputStreamReader(
						entity.getContent(), "UTF-8"));
				// 缓冲区数据
				StringBuilder sb = new StringBuilder();
 
				String line = null;
				// 循环取出数据
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
 
				// 解析json数据
				JSONObject jsonObj = new JSONObject(sb.toString().trim());
 
				// As in the HTTPS path, an errcode reply or a missing field returns null.
				if (jsonObj.has("errcode")) {
					return null;
				} else {
 
					// 获得相应的数据
					// access_token 调用接口凭证
					String access_token = jsonObj.getString("access_token");
					// openid 普通用户的唯一标识
					String openid = jsonObj.getString("openid");
					// refresh_token 用户刷新access_token
					jsonObj.getString("refresh_token");
 
					// expires_in access_token接口调用凭证超时时间，单位（秒）
					jsonObj.getLong("expires_in");
					return getUserinfoHttp(access_token, openid);
				}
 
			}
 
		} catch (Exception e) {
			e.printStackTrace();
		}
 
		return null;
	}

	/**
	 * Mirrors getHttpsUserinfo over HttpClient without the console print; the same ten keys are
	 * required and returned.
	 */
	private static HashMap<String,String> getUserinfoHttp(String access_token, String openid) {
		// 拼接url
		String userUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
				+ access_token + "&openid=" + openid;
		// 拼接请求url 获得用户的唯一信息
		URI reqURI = URI.create(userUrl);
 
		HttpClient client = new DefaultHttpClient();
		HttpGet getReq = new HttpGet(reqURI);
		HttpResponse response;
		try {
			response = client.execute(getReq);
 
			if (response.getStatusLine().getStatusCode() == 200) {
 
				// 得到信息
				HttpEntity entity = response.getEntity();
 
				// 将信息流放入缓冲区
				BufferedReader in = new BufferedReader(new InputStreamReader(
						entity.getContent(), "UTF-8"));
				// 缓冲区数据
				StringBuilder sb = new StringBuilder();
 
				String line = null;
				// 循环取出数据
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
 
				// 解析json数据
				JSONObject jsonObj = new JSONObject(sb.toString().trim());
 
				// 获取数据
				String OPENID = jsonObj.getString("openid");
				String nickname = jsonObj.getString("nickname");
				String sex = jsonObj.getString("sex");
				String language = jsonObj.getString("language");
				String city = jsonObj.getString("city");
				String province = jsonObj.getString("province");
				String country = jsonObj.getString("country");
				String headimgurl = jsonObj.getString("headimgurl");
				String privilege = jsonObj.getString("privilege");

				
				String unionid = jsonObj.getString("unionid");
				// 获取图片
				if (headimgurl != null && !headimgurl.equals("")) {
					getBitmapFromURL(headimgurl);
				}
				
				HashMap<String,String> data = new HashMap<String,String>();
				data.put("OPENID", OPENID);
				data.put("nickname", nickname);
				data.put("sex", sex);
				data.put("language", language);
				data.put("city", city);
				data.put("province", province);
				data.put("country", country);
				data.put("headimgurl", headimgurl);
				data.put("privilege", privilege);
				data.put("unionid", unionid);
				return data;
			}
 
		} catch (Exception e) {
		}
 
		return null;
	}

	/**
	 * Fetches and decodes an image synchronously; returns null on IOException, and
	 * BitmapFactory.decodeStream also yields null when the bytes are not a decodable image.
	 */
	public static Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}

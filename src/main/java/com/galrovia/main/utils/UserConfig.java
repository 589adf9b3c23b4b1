/*
 * Keeps the signed-in user's session. It holds a CMUser plus WeChat and Weibo profile beans, each
 * in a memory field and mirrored as Gson JSON in the default preference store; the user id, access
 * token and two display names are kept under keys of their own. Getters return the cached object
 * or lazily parse the stored JSON, so state survives a restart. A shared instance comes from
 * getConfig. saveObject and getObject add plain Java serialization to app-private files.
 */
package com.galrovia.main.utils;

import android.content.Context;

import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.RegUserBean;
import com.galrovia.main.retbean.WxRetBean;
import com.google.gson.Gson;
import com.sina.weibo.sdk.openapi.models.User;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 用户session，主要用于保存CMUser等用户信息
 * 
 */
public class UserConfig {
	private PreferenceWrapper spf;
	private WxRetBean wxUsr;
	private User wbUsr;
	private CMUser User;
	private Context ctx;
	/**
	 * Process-wide instance built by getConfig; the constructor stays public, so other instances
	 * can exist beside it.
	 */
	private static UserConfig config;

	/**
	 * Preference keys; KEY_SIGNATURE and KEY_EMAIL are only removed by clear and are never written
	 * by this class.
	 */
	private String KEY_USR_WX = "user_wx";
	private String KEY_SIGNATURE = "signature";
	private String KEY_EMAIL = "email";
	private String KEY_TOKEN = "access_token";
	private String KEY_UID = "userid";
	private String KEY_USR_WB = "user_wb";
	private String KEY_UESR = "uesr";
	private String USER_WBNAME = "wbname";
	private String USER_WXNAME = "wxname";

	public UserConfig(Context context) {
		ctx = context;
		spf = PreferenceWrapper.getDefault(context);
	}

	/**
	 * Synchronized lazy singleton: the first caller's context is kept, and contexts passed on
	 * later calls are ignored.
	 */
	public synchronized static UserConfig getConfig(Context context) {
		if (config == null) {
			config = new UserConfig(context);
		}
		return config;
	}

	public void setWbName(String wbname) {
		PreferenceWrapper.EditorWrapper w = spf.edit();
		w.putString(USER_WBNAME, wbname);
		w.apply();
	}

	public String getWbName() {
		return spf.getString(USER_WBNAME, "");
	}

	public void setWxName(String wxname) {
		PreferenceWrapper.EditorWrapper w = spf.edit();
		w.putString(USER_WXNAME, wxname);
		w.apply();
	}

	public String getWxName() {
		return spf.getString(USER_WXNAME, "");
	}

	public void setUesr(CMUser bean) {
		// The cache is replaced even for null, but a null bean writes nothing, so a later getUesr
		// reloads the previously stored JSON.
		this.User = bean;
		if (bean != null) {
			PreferenceWrapper.EditorWrapper w = spf.edit();
			// The JSON is written before the id fix-up below, so the stored copy keeps the bean's
			// original pUID.
			w.putString(KEY_UESR, new Gson().toJson(bean).toString());
			if (User.pUID != 0) {
				w.putInt(KEY_UID, User.pUID);
			}

			// A non-zero pUIDLogin wins over pUID in the store and is also copied into the bean.
			// With pUID 5 and pUIDLogin 9, KEY_UID ends up 9 and the bean's pUID becomes 9, while
			// its stored JSON still says 5.
			if (User.pUIDLogin != 0) {
				User.pUID = User.pUIDLogin;
				w.putInt(KEY_UID, User.pUIDLogin);
			}

			// A null or empty token leaves any previously stored token in place.
			if (User.pAccessToken != null && !User.pAccessToken.equals("")) {
				w.putString(KEY_TOKEN, User.pAccessToken);
			}

			// apply() writes asynchronously, while clear() uses commit() and finishes its write
			// before returning.
			w.apply();
		}
	}

	/**
	 * Returns the cached user, or else parses the stored JSON once and caches it; returns null
	 * when neither exists.
	 */
	public CMUser getUesr() {
		if (User == null) {
			String str_usr = spf.getString(KEY_UESR, null);
			if (str_usr != null) {
				User = new Gson().fromJson(str_usr, CMUser.class);
				return this.User;
			}
		}
		return this.User;
	}

	/**
	 * 旧版界面读取的用户：同一份保存的用户 JSON，按 RegUserBean 解析；未登录时为 null。
	 */
	public RegUserBean getRegUsr() {
		String str_usr = spf.getString(KEY_UESR, null);
		return str_usr == null ? null : new Gson().fromJson(str_usr, RegUserBean.class);
	}

	/**
	 * The stored id takes precedence over the cached user's pUID; 0 means no id is known.
	 */
	public int getUID() {
		if (spf.contains(KEY_UID)) {
			return spf.getInt(KEY_UID, 0);
		} else if (User != null) {
			return this.User.pUID;
		}
		return 0;
	}

	/**
	 * Checks the stored token first, then the cached user's token (which may be null), and
	 * otherwise returns an empty string.
	 */
	public String getUserToken() {
		if (spf.contains(KEY_TOKEN)) {
			return spf.getString(KEY_TOKEN, "");
		}
		if (User != null) {
			return this.User.pAccessToken;
		}
		return "";
	}

	/**
	 * Removes the main user keys synchronously, but leaves the stored WeChat and Weibo beans and
	 * their cached fields untouched.
	 */
	public void clear() {
		this.User = null;
		spf.edit().remove(KEY_SIGNATURE).remove(KEY_EMAIL).remove(KEY_UID)
				.remove(KEY_TOKEN).remove(KEY_UESR).remove(USER_WBNAME)
				.remove(USER_WXNAME).commit();
	}

	/**
	 * Same cache-then-store pattern as setUesr; a null bean only clears the cached field.
	 */
	public void setWxUsr(WxRetBean bean) {
		this.wxUsr = bean;
		if (bean != null) {
			PreferenceWrapper.EditorWrapper w = spf.edit();
			w.putString(KEY_USR_WX, new Gson().toJson(bean).toString());
			w.apply();
		}
	}

	public WxRetBean getWxUsr() {
		if (wxUsr == null) {
			String str_usr = spf.getString(KEY_USR_WX, null);
			if (str_usr != null) {
				wxUsr = new Gson().fromJson(str_usr, WxRetBean.class);
				return this.wxUsr;
			}
		}
		return this.wxUsr;
	}

	public void setWbUsr(User bean) {
		this.wbUsr = bean;
		if (bean != null) {
			PreferenceWrapper.EditorWrapper w = spf.edit();
			w.putString(KEY_USR_WB, new Gson().toJson(bean).toString());
			w.apply();
		}
	}

	/**
	 * Lazy load from KEY_USR_WB, in the same way getWxUsr loads the WeChat bean.
	 */
	public User getWbUsr() {
		if (wbUsr == null) {
			String str_usr = spf.getString(KEY_USR_WB, null);
			if (str_usr != null) {
				wbUsr = new Gson().fromJson(str_usr, User.class);
				return this.wbUsr;
			}
		}
		return this.wbUsr;
	}

	/**
	 * Writes the object with Java serialization to an app-private file, replacing its content.
	 * Every exception is printed and swallowed, so a caller cannot tell whether the write
	 * succeeded.
	 */
	public void saveObject(String fileName, Serializable object) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads back an object written by saveObject and leaves the cast to the caller. Returns null
	 * when the file is missing or when any read or class lookup fails.
	 */
	public Object getObject(String fileName) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = ctx.openFileInput(fileName);
			ois = new ObjectInputStream(fis);

			Object object = ois.readObject();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

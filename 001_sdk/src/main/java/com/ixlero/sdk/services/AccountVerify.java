/*
 * Logs a user in and out of a remote HTTP service by building a semicolon-separated key=value
 * request, Base32-encoding it and posting it as one unnamed form field. Login trims and checks its
 * inputs and derives an MD5 password hash, an escaped user name and an MD5 check value of name,
 * hash and id. It keeps these on the single shared instance, then decodes the Base32 reply and
 * copies the fields it recognises into state that the getters read. Logout rebuilds the check
 * value from the stored fields and posts only when it matches the one Login saved, so a Login that
 * gets past input checking must come first.
 */
package com.ixlero.sdk.services;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AccountVerify {

	private AccountVerify() {
	}

	/**
	 * Created eagerly; with the constructor private, every caller shares this one instance and its
	 * login state.
	 */
	private static final AccountVerify accountVerify = new AccountVerify();

	public static AccountVerify getInstance() {
		return accountVerify;
	}

	// 判断是否已经登录
	private boolean bLogin = false;

	private String m_strUserName;
	/**
	 * Escaped form of the user name from Encode; it is sent as name= by both Login and Logout.
	 */
	private String m_strEncUserName;
	private String m_strPassMD5;
	private String m_strCID;
	/**
	 * Uppercase hex MD5 of user name + password MD5 + CID, saved by Login and compared again in
	 * Logout.
	 */
	private String m_strPrivateKey;
	private String m_strUID = null;

	private String m_strSecond = null; // 循环校验间隔
	private String m_strLevel = null;
	private String m_strDisplayName = null;
	private String m_strFace = null;
	private String m_strOpt = null;
	private String m_strDay = null; // VIP天数
	private String m_vipGift = "0"; // 是否时vipGift。0：不是

	private String m_strPPSDou;
	private String m_strNickName;

	// 登陆返回错误码
	public static final int LOGIN_SUCC = 0;// 登陆成功
	/**
	 * Login treats both 0 and 1 as success and returns the code as it is.
	 */
	public static final int LOGIN_SUCC_DOMAIN = 1;// 一登陆成功
	public static final int LOGIN_ERR_NOUSER = 101;// 用户不存在
	public static final int LOGIN_ERR_PASS = 102;// 密码不合法
	public static final int LOGIN_ERR_DOUBLE = 103;// 一帐号在不同IP登陆
	public static final int LOGIN_ERR_IP = 104;// IP校验错误
	public static final int LOGIN_ERR_ULOCK = 105;// 帐号已锁定
	public static final int LOGIN_ERR_INNER = 106;// 内部错误
	/**
	 * Codes 107 to 109 have no case in Login's switch, so a reply of ret=108 ends in the default
	 * branch and returns LOGIN_ERR_GENERIC.
	 */
	public static final int LOGIN_ERR_OVERTIME = 107;// 校验时间错误
	public static final int LOGIN_ERR_CRCCHANGE = 108;// 校验值有效变更
	public static final int LOGIN_ERR_EMPTYINFO = 109;// 提交信息为空
	public static final int LOGIN_ERR_GENERIC = 500;// 普通错误

	/**
	 * Blocks on a network request. It returns the server code for 0, 1 and 101 to 106, and
	 * LOGIN_ERR_GENERIC for bad input, an empty body or another code. It returns 2 for a non-200
	 * status, a missing or non-numeric ret, or any exception. Reply fields are stored even when
	 * the login fails.
	 */
	public int Login(String strUserName, String strPassword, String strCID) {
		// Trimming comes before the empty check, so a name of only spaces is rejected; the CID is
		// not trimmed.
		if (strUserName != null) strUserName = strUserName.trim();
		if (strPassword != null) strPassword = strPassword.trim();
		if (strUserName == null || strUserName.equals("") || strPassword == null
				|| strPassword.equals("") || strCID == null || strCID.equals("")) {
			Log.d("verify", "用户名或者密码或者ID为null或者为空");
			return LOGIN_ERR_GENERIC; // 普通错误
		}
		// Stored before the request is sent, so these fields are replaced even when the login
		// later fails.
		this.m_strUserName = strUserName;
		this.m_strCID = strCID;

		// 计算密码md5值
		String strPassMD5 = calcMd5(strPassword);
		this.m_strPassMD5 = strPassMD5;
		// 编码帐号名
		String strTmpUserName = strUserName;
		strTmpUserName = this.Encode(strTmpUserName);
		this.m_strEncUserName = strTmpUserName;
		// 私有校验值
		String strPrivateKey = EncodePrivateKey(strUserName, strPassMD5, strCID);
		if (strPrivateKey == null) {
			Log.d("verify", "用户名或者密码MD值或者ID为空或者为null");
			return LOGIN_ERR_GENERIC; // 普通错误
		}
		this.m_strPrivateKey = strPrivateKey;
		// 计算设备key
		String strKey;// 设备key
		// The device key is the MD5 of private key + fixed salt + "android" + fixed app string,
		// sent as devkey.
		strKey = this.m_strPrivateKey + "DEVICE_KEY_SALT";
		String strOpt = "android";
		String strDevkey;// 将strOpt等拼接后计算md5
		strDevkey = strKey + strOpt + "APP_ID_PLACEHOLDER";
		String strDevkeyEnc = calcMd5(strDevkey);

		String strContent = "";
		// uid is left empty and isplaying is fixed at 0. name carries the escaped user name, while
		// crc was computed from the raw trimmed name.
		strContent = String
				.format("uid=;name=%s;pwd=%s;cid=%s;crc=%s;isplaying=%d;dev=android;devkey=%s",
						strTmpUserName, strPassMD5, strCID, strPrivateKey, 0,
						strDevkeyEnc);

		// 编码内容
		int nEncodeLen = EncodeLengthBase32(strContent.length());
		// The buffer size from EncodeLengthBase32 is an upper bound: for 10 chars it gives 10*8/5
		// + 0 + 1 = 17 slots, and 16 are used.
		strContent = EncodeBase32(strContent.getBytes(), strContent.length(),
				nEncodeLen);

		HttpPost request = new HttpPost(siteLogin);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The only pair has an empty name, so the form body is "=" followed by the Base32 text;
		// A-Z and 2-7 need no URL escaping.
		params.add(new BasicNameValuePair("", strContent));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 发出http申请
			HttpResponse response = new DefaultHttpClient().execute(request);

			// 解析返回状态
			if (response.getStatusLine().getStatusCode() == 200) {
				String strRetStr = EntityUtils.toString(response.getEntity());
				if (strRetStr.length() <= 0) {
					return LOGIN_ERR_GENERIC; // 普通错误
				}
				// 对返回值进行base32解码
				int iDecodeLen = DecodeLengthBase32(strRetStr.length());
				strRetStr = DecodeBase32(strRetStr, strRetStr.length(),
						iDecodeLen);

				// 解析返回信息
				String[] sOutLines = strRetStr.split("\\;");
				// If no ret line arrives, this stays null, parseInt throws NumberFormatException
				// and Login returns 2.
				String strRet = null; // 返回错误码为string型的
				for (String sLine : sOutLines) {
					String[] arrLine4 = sLine.split("=");
					String strName = "";
					String strValue = "";
					if (arrLine4.length > 0) {
						strName = arrLine4[0];
						if (arrLine4.length > 1) {
							strValue = arrLine4[1];
						}
					}

					if (strName.equals("ret")) { // 返回错误码
						strRet = strValue;
					} else if (strName.equals("sec")) { // 下次校验时间
						setRepeatInterval(strValue);
					} else if (strName.equals("uid")) { // 用户id
						m_strUID = strValue;
					} else if (strName.equals("level")) { // 用户等级
						// The raw level string goes through calcUserLevel first; a malformed one
						// throws and falls to the outer catch.
						strValue = calcUserLevel(strValue);
						setUserLevel(strValue);
					} else if (strName.equals("name")) { // 用户或UDB帐号
						setDisplayName(strValue);
					} else if (strName.equals("face")) { // 脸谱URL
						setFaceUrl(strValue);
					} else if (strName.equals("opt")) { // 用户VIP等级类型
						setLevelOpt(strValue);
					} else if (strName.equals("day")) { // VIP天数
						setVipDay(strValue);
					} else if (strName.equals("ipad")) { // 是否vipGift
						setVipGift(strValue);
					} else if (strName.equals("pps_dou")) {
						setM_strPPSDou(strValue);
					} else if (strName.equals("nick_name")) {
						setM_strNickName(strValue);
					}
				}
				int iMsg;
				try {
					iMsg = Integer.parseInt(strRet);
				} catch (NumberFormatException e) {
					return 2;
				}
				switch (iMsg) {
				case LOGIN_SUCC:
				case LOGIN_SUCC_DOMAIN: {
					setLogin(true);
					return iMsg;
				}
				case LOGIN_ERR_NOUSER:
				case LOGIN_ERR_PASS:
				case LOGIN_ERR_DOUBLE:
				case LOGIN_ERR_IP:
				case LOGIN_ERR_ULOCK:
				case LOGIN_ERR_INNER: {
					setLogin(false);
					Log.v("verify", "登录异常" + strRet);
					return iMsg;
				}
				default: {
					setLogin(false);
					return LOGIN_ERR_GENERIC; // 普通错误
				}
				}
			} else {
				return 2;// 登录post请求异常错误
			}
		} catch (Exception e) {
			// Catches any failure in building, sending or reading the request, including parse
			// errors thrown inside the try.
			Log.v("verify", "登录post请求异常信息:" + e.getMessage());
			e.printStackTrace();
			return 2;
		}
	}

	/**
	 * Clears the login flag first, so isLogin is false even when no request is sent. Before any
	 * Login the stored fields are null, EncodePrivateKey returns null and the method returns at
	 * once.
	 */
	public void Logout() {
		setLogin(false);
		String strCrc = EncodePrivateKey(m_strUserName, m_strPassMD5, m_strCID);
		if (strCrc == null || !strCrc.equals(m_strPrivateKey)) {
			Log.d("verify", "注销开始私有key和开始登录私有key不相同");
			return;
		}
		String strContent = "";
		// Unlike Login, uid carries the id the server returned and no device fields are sent.
		strContent = String
				.format("uid=%s;name=%s;pwd=%s;cid=%s;crc=%s", m_strUID,
						m_strEncUserName, m_strPassMD5, m_strCID,
						m_strPrivateKey);

		// 编码内容
		int nEncodeLen = EncodeLengthBase32(strContent.length());
		strContent = EncodeBase32(strContent.getBytes(), strContent.length(),
				nEncodeLen);

		HttpPost request = new HttpPost(siteLogout);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("", strContent));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 发出http申请
			HttpResponse response = new DefaultHttpClient().execute(request);

			// 无需解析返回内容
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is read and thrown away, and Logout reports no result.
				EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Alphabet used for 5-bit values 0 to 31; EncodeBase32 adds no padding characters.
	 */
	static final String base32Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	private static int EncodeLengthBase32(int nLen) {
		// Bits over five rounded up, plus one: 3 bytes give 24/5 = 4, plus 1 for the remainder,
		// plus 1, so 6, while 5 characters are written.
		return (nLen * 8 / 5 + ((nLen % 5) != 0 ? 1 : 0)) + 1;
	}

	// base32编码
	private static String EncodeBase32(byte[] buf, int nBufLen, int nEncodeLen) {
		// index is the bit offset already used inside buf[i]; each pass takes the next 5 bits and
		// writes one alphabet character.
		short w;
		byte[] szTmp;
		int i = 0, index = 0, nTmpPos = 0;

		szTmp = new byte[nEncodeLen];

		for (i = 0; i < nEncodeLen; i++)
			szTmp[i] = 0;

		i = 0;
		while (i < nBufLen) {
			// With more than 3 bits used, the group spans two bytes. At index 5, the low 3 bits of
			// buf[i] are shifted left 2 and the top 2 bits of buf[i+1] are OR'd in.
			if (index > 3) {
				/* first 3 bits of char in this buf, last 2+ bits in next buf */
				w = (short) (buf[i] & (0xFF >> index));
				index = (index + 5) % 8;
				w <<= index;
				// At the last byte there is no next byte, so the missing low bits stay zero.
				if (i < nBufLen - 1)
					w |= buf[i + 1] >> (8 - index);
				i++;
			} else {
				/* 5 bits in this buf */
				w = (short) ((buf[i] >> (8 - (index + 5))) & 0x1F);
				index = (index + 5) % 8;
				// The byte is used up only when the offset wraps exactly to 0, as when going from
				// 3 to 0.
				if (index == 0)
					i++;
			}
			szTmp[nTmpPos++] = (byte) base32Chars.charAt((int) (w));
		}

		// Only the written characters are returned; the spare slots are dropped.
		return new String(szTmp, 0, nTmpPos);
	}

	// base32解码转换表
	static final int BASE32_LOOKUP_MAX = ('Z' - '0' + 1);
	/**
	 * Indexed by character minus '0', from '0' through 'Z' (43 rows); 0xFF marks characters
	 * outside the alphabet.
	 */
	static final byte[][] base32Lookup = { { '0', (byte) 0xFF },
			{ '1', (byte) 0xFF }, { '2', 26 }, { '3', 27 }, { '4', 28 },
			{ '5', 29 }, { '6', 30 }, { '7', 31 }, { '8', (byte) 0xFF },
			{ '9', (byte) 0xFF }, { ':', (byte) 0xFF }, { ';', (byte) 0xFF },
			{ '<', (byte) 0xFF }, { '=', (byte) 0xFF }, { '>', (byte) 0xFF },
			{ '?', (byte) 0xFF }, { '@', (byte) 0xFF }, { 'A', 0 },
			{ 'B', 1 }, { 'C', 2 }, { 'D', 3 }, { 'E', 4 }, { 'F', 5 },
			{ 'G', 6 }, { 'H', 7 }, { 'I', 8 }, { 'J', 9 }, { 'K', 10 },
			{ 'L', 11 }, { 'M', 12 }, { 'N', 13 }, { 'O', 14 }, { 'P', 15 },
			{ 'Q', 16 }, { 'R', 17 }, { 'S', 18 }, { 'T', 19 }, { 'U', 20 },
			{ 'V', 21 }, { 'W', 22 }, { 'X', 23 }, { 'Y', 24 }, { 'Z', 25 } };

	private static int DecodeLengthBase32(int nLen) {
		// Leftover bits are dropped: 5 characters carry 25 bits and give 3 bytes.
		return (nLen * 5) / 8;
	}

	// base32解码函数
	private static String DecodeBase32(String strEnc, int nEncLen, int nDecLen) {
		// index counts bits already filled in szTmp[nTmpPos]; each valid character adds 5 bits.
		byte[] szTmp;
		byte w;
		int i = 0, index = 0, nTmpPos = 0;

		// One extra slot, because the spanning branch writes into the byte after the one it
		// completes.
		szTmp = new byte[nDecLen + 1];
		for (i = 0; i < (nDecLen + 1); i++)
			szTmp[i] = 0;
		for (i = 0, index = 0, nTmpPos = 0; i < strEnc.length(); i++) {
			/* 转为大写后以'0'为起点在查找表中取值 */
			int lookup = Character.toUpperCase(strEnc.charAt(i)) - '0';
			if (lookup >= 0 && lookup < BASE32_LOOKUP_MAX)
				w = base32Lookup[lookup][1];
			else
				w = (byte) 0xFF;

			// Characters that map to 0xFF, such as '=' or ';', are skipped without moving the bit
			// offset.
			if (w == (byte) 0xFF) /* ignore invalid chars */
				continue;

			// The 5 bits fit in the current byte: at offset 0, w lands in bits 7 to 3.
			if (index <= 3) {
				index = (index + 5) % 8;
				if (index == 0)
					szTmp[nTmpPos++] |= w;
				else
					szTmp[nTmpPos] |= w << (8 - index);
			} else {
				// At offset 6 the new offset is 3: w >> 3 fills the last 2 bits of this byte, and
				// w << 5 starts the next byte with the low 3 bits.
				index = (index + 5) % 8;
				szTmp[nTmpPos++] |= w >> index;
				szTmp[nTmpPos] |= w << (8 - index);
			}
		}

		// A partly filled last byte is left out; the bytes become a String in the platform default
		// charset.
		return new String(szTmp, 0, nTmpPos);
	}

	/*
	 * 将int转为高字节在前，低字节在后的byte数组
	 */
	public static byte[] int2Byte(int n) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// High byte first: 0x01020304 gives {1, 2, 3, 4}.
			b[i] = (byte) (n >> (24 - i * 8) & 0xFF);
		}
		return b;
	}

	public static byte[] byte2Byte(byte n) {
		// Wraps one byte so that toHexString can format it.
		byte[] b = new byte[1];
		b[0] = n;
		return b;
	}

	// 编码帐号名
	public static String Encode(String str) {
		if (str == null)
			return null;

		String szTmp = "";
		String szItem = "";

		byte[] byStr = null;
		int iCount = 0;
		byte c;
		try {
			// GBK turns each Chinese character into two bytes, both with the high bit set, so both
			// are escaped below.
			byStr = str.getBytes("gbk");
			iCount = byStr.length;
		} catch (UnsupportedEncodingException e) {
			Log.e("verify", "Encode(): " + e);
			e.printStackTrace();
		}
		for (int i = 0; i < iCount; i++) {
			c = byStr[i];
			long l = c & 0xFF;
			if (c == '\'') {// 单引号输出其数值
				// Appending a byte writes its decimal value, so a single quote becomes "39".
				szTmp += c;
				continue;
			} else if ((l & 0x80) != 0 || c == '\\' || c == '/' || c == ':'
					|| c == '*' || c == '?' || c == '<' || c == '>' || c == '%'
					|| c == '&' || c == '|' || c == ' ' || c == '+' || c == ';'
					|| c == '=' || c == '[' || c == ']' || c == '{' || c == '}'
					|| c == '^' || c == '~' || c == '`' || c == '@' || c == '!'
					|| c == '$' || c == '\'' || c == '\"' || c == ','
					|| c == '-' || c == '#' || c == ')' || c == '(') {
				// Written as % and two uppercase hex digits: a space gives %20 and '@' gives %40.
				szTmp += "%";
				szItem = toHexString(byte2Byte((byte) l), "");
				szTmp += szItem;
			} else {
				// All other ASCII bytes are copied as characters.
				szTmp += (char) c;
			}
		}

		return szTmp;
	}

	// 计算私有校验值
	private static String EncodePrivateKey(String strUsername,
			String strPassMD5, String strCID) {
		// Null for any null or empty part; Login and Logout both treat null as failure.
		if (strUsername == null || strPassMD5 == null || strCID == null)
			return null;
		if (strUsername.equals("") || strPassMD5.equals("")
				|| strCID.equals(""))
			return null;
		String strTmp = strUsername + strPassMD5 + strCID;

		// The three values are joined with no separator before hashing.
		return calcMd5(strTmp);
	}

	// 计算字符串的MD5值，返回32位大写十六进制字符串
	public static String calcMd5(String buffer) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			// getBytes() uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			md5.update(buffer.getBytes());
			byte[] b = md5.digest();
			return toHexString(b, "");
		} catch (NoSuchAlgorithmException e) {
			Log.v("verify", "toMd5(): " + e);
			// Rethrown unchecked, so callers do not declare it.
			throw new RuntimeException(e);
		}
	}

	private static String toHexString(byte[] b, String seperator) {
		StringBuilder sb = new StringBuilder();
		char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		/*
		 * 每个字节转为两位十六进制字符，先高4位后低4位；seperator未使用
		 */
		for (byte b2 : b) {
			// The mask drops sign extension. For 0xAB, -85 >> 4 is -6, and -6 & 0x0f is 10, giving
			// 'A'; the low nibble 11 gives 'B'.
			sb.append(hexChar[(b2 >> 4) & 0x0f]);
			sb.append(hexChar[(b2 & 0x0f)]);
		}
		return sb.toString();
	}

	/**
	 * Reads six two-digit fields MMDDGG and returns MM*360 + DD*30 + GG: "020315" gives 720 + 90 +
	 * 15 = 825. A shorter or non-digit string throws.
	 */
	private static String calcUserLevel(String szLevel) {
		if (szLevel == null || szLevel.equals(""))
			return "";
		String szMon = szLevel.substring(0, 2);
		int iMon = Integer.parseInt(szMon);

		String szDay = szLevel.substring(2, 4);
		int iDay = Integer.parseInt(szDay);

		String szGrade = szLevel.substring(4, 6);
		int iGrade = Integer.parseInt(szGrade);

		int level = iMon * 12 * 30 + iDay * 30 + iGrade;
		String szLevel1 = Integer.toString(level);
		return szLevel1;
	}

	// 是否已经登陆
	private void setLogin(boolean bLogin) {
		this.bLogin = bLogin;
	}

	/**
	 * Shows the result of the latest Login, or false after Logout.
	 */
	public boolean isLogin() {
		return bLogin;
	}

	/**
	 * Keeps the raw sec string from the login reply, without parsing it.
	 */
	public void setRepeatInterval(String sec) {
		this.m_strSecond = sec;
	}

	public String getRepeatInterval() {
		return this.m_strSecond;
	}

	public void setUserLevel(String level) {
		this.m_strLevel = level;
	}

	public String getUserLevel() {
		return this.m_strLevel;
	}

	public void setDisplayName(String name) {
		this.m_strDisplayName = name;
	}

	public String getDisplayName() {
		return this.m_strDisplayName;
	}

	public void setFaceUrl(String face) {
		this.m_strFace = face;
	}

	public String getFaceUrl() {
		return this.m_strFace;
	}

	public void setLevelOpt(String opt) {
		this.m_strOpt = opt;
	}

	public String getLevelOpt() {
		return this.m_strOpt;
	}

	public void setVipDay(String day) {
		this.m_strDay = day;
	}

	public String getVipDay() {
		return this.m_strDay;
	}

	public void setVipGift(String vipGift) {
		this.m_vipGift = vipGift;
	}

	public String getVipGift() {
		return m_vipGift;
	}

	/**
	 * Set from the uid line of the login reply and sent by Logout.
	 */
	public String getM_strUID() {
		return m_strUID;
	}

	public void setM_strUID(String m_strUID) {
		this.m_strUID = m_strUID;
	}

	/**
	 * Endpoints used by the Login and Logout posts.
	 */
	static final String siteLogin = "http://login.example/user_login.php";
	static final String siteLogout = "http://login.example/user_logout.php";

	/**
	 * Holds the pps_dou value from the latest login reply, or null if none came.
	 */
	public String getM_strPPSDou() {
		return m_strPPSDou;
	}

	public void setM_strPPSDou(String m_strPPSDou) {
		this.m_strPPSDou = m_strPPSDou;
	}

	public String getM_strNickName() {
		return m_strNickName;
	}

	public void setM_strNickName(String m_strNickName) {
		this.m_strNickName = m_strNickName;
	}
}

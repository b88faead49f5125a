package obrano.util;

import java.util.Vector;

import obrano.data.MinlineData;

public class Tool {

	/**
	 * 一些不清楚的股票码
	 */
	static String[] repeatSymbol = {"000001", "000002", "000004",
			"000005", "000006", "000007", "000008", "000010",
			"000011", "000012", "000013"};

	/**
	 * FixedLen byte to String
	 *
	 * @param source
	 * @param fixedLen
	 * @return String[fixedLen]
	 */
	public static String bytestrFixLen(String source, int fixedLen) {
		byte[] srcArray;
		int fillLen;
		srcArray = source.getBytes();
		// Pads by byte count, not char count, with one leading space per missing byte: ("12", 6)
		// gives "    12". Longer input is cut to its first fixedLen bytes.
		if ((fillLen = srcArray.length) != fixedLen) {
			if (fillLen < fixedLen) {
				fillLen = fixedLen - fillLen;
				for (int i = 0; i < fillLen; i++) {
					source = " " + source;
				}
			} else {
				source = new String(srcArray, 0, fixedLen);
			}
		}
		return source;
	}


	/**
	 * byte to short
	 *
	 * @param byteV
	 * @param offset
	 * @return short[value]
	 */
	public static short rdShortV(byte[] byteV, int offset) {
		// Big-endian; the "_" variants read little-endian. Bytes 01 02 give 258 here and 513 in
		// rdShortV_.
		int h = byteV[offset] & 0xff;
		int l = byteV[offset + 1] & 0xff;
		// The cast makes values of 0x8000 and above negative.
		return (short) (h << 8 | l);
	}

	public static short rdShortV_(byte[] byteV, int offset) {
		int h = byteV[offset + 1] & 0xff;
		int l = byteV[offset] & 0xff;
		return (short) (h << 8 | l);
	}

	/**
	 * byte to boolean
	 *
	 * @param byteV
	 * @param offset
	 * @return boolean[value]
	 */
	public static boolean rdBoolV(byte[] byteV, int offset) {
		return byteV[offset] == 0 ? false : true;
	}

	/**
	 * byte to int
	 *
	 * @param byteV
	 * @param offset
	 * @return int[value]
	 */
	public static int rdIntV(byte[] byteV, int offset) {
		int b1 = byteV[offset] & 0xff;
		int b2 = byteV[offset + 1] & 0xff;
		int b3 = byteV[offset + 2] & 0xff;
		int b4 = byteV[offset + 3] & 0xff;
		return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
	}

	public static int rdIntV_(byte[] byteV, int offset) {
		int b1 = byteV[offset + 3] & 0xff;
		int b2 = byteV[offset + 2] & 0xff;
		int b3 = byteV[offset + 1] & 0xff;
		int b4 = byteV[offset] & 0xff;
		return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
	}

	/**
	 * byte to long
	 *
	 * @param byteV
	 * @param offset
	 * @return long value
	 */
	public static long rdLongV(byte[] byteV, int offset) {
		// Each byte is masked before the shift so a negative byte cannot fill the high bits.
		long l1 = byteV[offset] & 0xff;
		long l2 = byteV[offset + 1] & 0xff;
		long l3 = byteV[offset + 2] & 0xff;
		long l4 = byteV[offset + 3] & 0xff;
		long l5 = byteV[offset + 4] & 0xff;
		long l6 = byteV[offset + 5] & 0xff;
		long l7 = byteV[offset + 6] & 0xff;
		long l8 = byteV[offset + 7] & 0xff;
		return (l1 << 56) | (l2 << 48) | (l3 << 40) | (l4 << 32) | (l5 << 24) | (l6 << 16) | (l7 << 8) | l8;
	}

	/**
	 * short to byte
	 *
	 * @param byteV
	 * @param offset
	 * @param value
	 * @return offset
	 */
	public static int wrShortV(byte[] byteV, int offset, short value) {
		// Returns offset + 2 so writes can be chained.
		byteV[offset] = (byte) ((value >> 8) & 0xFF);
		byteV[offset + 1] = (byte) (value & 0xFF);
		offset += 2;
		return offset;
	}

	public static int wrShortV_(byte[] byteV, int offset, short value) {
		byteV[offset + 1] = (byte) ((value >> 8) & 0xFF);
		byteV[offset] = (byte) (value & 0xFF);
		offset += 2;
		return offset;
	}

	public static int AddWORD(byte[] byteV, int offset, short value) {
		return wrShortV(byteV, offset, value);
	}

	public static int AddWORD_(byte[] byteV, int offset, short value) {
		return wrShortV_(byteV, offset, value);
	}

	/**
	 * int to byte
	 *
	 * @param byteV
	 * @param offset
	 * @param value
	 * @return offset
	 */
	public static int wrIntV(byte[] byteV, int offset, int value) {
		byteV[offset] = (byte) ((value >> 24) & 0xFF);
		byteV[offset + 1] = (byte) ((value >> 16) & 0xFF);
		byteV[offset + 2] = (byte) ((value >> 8) & 0xFF);
		byteV[offset + 3] = (byte) (value & 0xFF);
		offset += 4;
		return offset;
	}

	public static int wrIntV_(byte[] byteV, int offset, int value) {
		byteV[offset + 3] = (byte) ((value >> 24) & 0xFF);
		byteV[offset + 2] = (byte) ((value >> 16) & 0xFF);
		byteV[offset + 1] = (byte) ((value >> 8) & 0xFF);
		byteV[offset] = (byte) (value & 0xFF);
		offset += 4;
		return offset;
	}

	public static int AddDWORD(byte[] byteV, int offset, int value) {
		return wrIntV(byteV, offset, value);
	}

	public static int AddDWORD_(byte[] byteV, int offset, int value) {
		return wrIntV_(byteV, offset, value);
	}

	public static int AddBYTE(byte[] byteV, int offset, byte value) {
		byteV[offset] = value;
		return offset + 1;
	}

	/**
	 * Header is a 4-byte id, a 2-byte sub id (both little-endian) and a 1-byte app id, so this
	 * returns nLen + 7.
	 */
	public static int AddTradeHead(byte[] nMsg, int nLen, int nid, short nidSub, byte nAppid) {
		int offset = nLen;
		offset = AddDWORD_(nMsg, offset, nid);
		offset = AddWORD_(nMsg, offset, nidSub);
		offset = AddBYTE(nMsg, offset, nAppid);
		return offset;
	}

	/**
	 * bool to byte
	 *
	 * @param byteV
	 * @param offset
	 * @param value
	 * @return offset
	 */
	public static int wrBoolV(byte[] byteV, int offset, boolean value) {
		if (value) {
			byteV[offset] = 1;
		} else {
			byteV[offset] = 0;
		}
		offset++;
		return offset;
	}

	/**
	 * long to byte
	 *
	 * @param byteV
	 * @param offset
	 * @param value
	 * @return offset
	 */
	public static int wrLongV(byte[] byteV, int offset, long value) {
		byteV[offset] = (byte) ((value >> 56) & 0xFF);
		byteV[offset + 1] = (byte) ((value >> 48) & 0xFF);
		byteV[offset + 2] = (byte) ((value >> 40) & 0xFF);
		byteV[offset + 3] = (byte) ((value >> 32) & 0xFF);
		byteV[offset + 4] = (byte) ((value >> 24) & 0xFF);
		byteV[offset + 5] = (byte) ((value >> 16) & 0xFF);
		byteV[offset + 6] = (byte) ((value >> 8) & 0xFF);
		byteV[offset + 7] = (byte) ((value) & 0xFF);
		offset += 8;
		return offset;
	}

	/**
	 * String String[fixedlen] to byte
	 *
	 * @param buffer
	 * @param source
	 * @param fixedLen
	 * @return offset
	 */
	public static int wrStringV(byte[] buffer, int offset, String source, int fixedLen) {

		byte[] srcArray = (bytestrFixLen(source, fixedLen)).getBytes();
		// Copies exactly fixedLen bytes, so buffer needs room up to offset + fixedLen.
		System.arraycopy(srcArray, 0, buffer, offset, fixedLen);
		offset += fixedLen;
		return offset;
	}

	public static int wrStringV(byte[] buffer, int offset, String source) {

		byte[] srcArray = source.getBytes();
		int fixedLen = srcArray.length;
		System.arraycopy(srcArray, 0, buffer, offset, fixedLen);
		offset += fixedLen;
		return offset;
	}

	/**
	 * add field
	 */
	public static int AddField(byte[] szBuffer, int offset, String value) {
		// Each field is terminated by "##".
		offset = wrStringV(szBuffer, offset, value);
		return wrStringV(szBuffer, offset, "##");
	}

	/**
	 * add buffer
	 */
	public static int AddBuffer(byte[] szBuffer, int offset, String value) {
		return wrStringV(szBuffer, offset, value);
	}


	/**
	 * 给股票代码添加市场前缀
	 * 如：600000变为SH600000
	 * 000001变为SZ000001
	 *
	 * @param symbol
	 * @return
	 */
	public static String addMarketPrefix(String symbol) {
		return getMarket(symbol) + symbol;
	}


	/**
	 * 根据股票代码取市场名
	 * 600xxx 沪市
	 * 000xxx 深市
	 *
	 * @param symbol: 股票代码
	 * @return: 市场名称（沪市|深市）
	 */
	public static String getMarketName(String symbol) {
		String marketName;
		if (getMarket(symbol).equals("SH"))
			marketName = "沪市";
		else
			marketName = "深市";
		return marketName;
	}


	/**
	 * 根据股票代码取市场ID
	 * "SH" : 沪市
	 * "SZ" : 深市
	 *
	 * @param symbol: 股票代码
	 * @return: 市场ID（"SH"|"SZ"）
	 */
	public static String getMarket(String symbol) {
		String market = "";

		// The first list is tested first, so codes starting 01, 11, 12 or 100 always get "SH", and
		// codes starting 00 get "SZ". Codes matching neither list get "", and getMarketName reports
		// those as 深市.
		if (symbol.startsWith("600")
				|| symbol.startsWith("900")
				|| symbol.startsWith("181")
				|| symbol.startsWith("201")
				|| symbol.startsWith("500")
				|| symbol.startsWith("550")
				|| symbol.startsWith("01")
				|| symbol.startsWith("100")
				|| symbol.startsWith("12")
				|| symbol.startsWith("11")
				) {
			market = "SH";
		} else if (symbol.startsWith("00")
				|| symbol.startsWith("20")
				|| symbol.startsWith("131")
				|| symbol.startsWith("10")
				|| symbol.startsWith("11")
				|| symbol.startsWith("12")
				|| symbol.startsWith("13")
				|| symbol.startsWith("18")
				)
			market = "SZ";
		else
			market = "";
		return market;
	}


	/**
	 * 转换为分形式字符串
	 *
	 * @param fData: number as string
	 * @return : 去掉小数点, 去掉"."后的字符串
	 */
	public static String upToIntString(String fData) {
		String rtv;
		// nPos > 0 treats a leading "." as having no decimal point. Extra decimals are cut, not
		// rounded: "12.3" gives "1230", "12" gives "1200", "12.345" gives "1234".
		int nPos = fData.indexOf(".");
		if (nPos > 0) {
			String sTmp1;
			sTmp1 = fData.substring(0, nPos);
			int nLen = fData.length();
			int nNum2 = nLen - nPos - 1;
			switch (nNum2) {
				case 0:
					sTmp1 += "00";
					break;
				case 1:
					sTmp1 += fData.substring(nPos + 1, nLen);
					sTmp1 += '0';
					break;
				case 2:
				default:
					sTmp1 += fData.substring(nPos + 1, nPos + 3);
			}
			rtv = sTmp1;
		} else
			rtv = fData + "00";
		return rtv;
	}

	/**
	 * 转换为filed形式 数字
	 *
	 * @param fData: int
	 * @return : 如200变为2.00, 200000为2000.00
	 */
	public static String formatData(int fData) {

		if (fData == 0)
			return "0.00";

		// The sign is stripped and re-added, so -5 gives "-0.05" and 123 gives "1.23".
		String s = String.valueOf(fData);
		String prex = "";
		if (fData < 0) {
			prex = "-";
			s = s.substring(1, s.length());
		}

		int len = s.length();
		String sTmp;

		switch (len) {
			case 0:
				sTmp = "0.00";
			break;
			case 1:
				sTmp = "0.0" + s;
			break;
			case 2:
				sTmp = "0." + s;
			break;
			default:
				sTmp = s.substring(0, len - 2) + "." + s.substring(len - 2, len);
			break;
		}

		sTmp = prex + sTmp;

		return sTmp;
	}

	/**
	 * 转换为filed形式 字符串
	 *
	 * @param fData: as String
	 * @return : 如200变为2.00, 200000为2000.00
	 */
	public static String formatData(String fData) {
		// "7" gives "0.07", "" gives "0.00" and "12345" gives "123.45".
		String s = fData;
		String sTmp;
		int len = s.length();

		switch (len) {
			case 0:
				sTmp = "0.00";
				break;
			case 1:
				sTmp = "0.0" + s;
				break;
			case 2:
				sTmp = "0." + s;
				break;
			default:
				sTmp = s.substring(0, len - 2) + "." + s.substring(len - 2, len);
				break;
		}

		return sTmp;
	}

	/**
	 * 转换为filed形式 长整型
	 *
	 * @param fData: as Long
	 * @return : 如200变为2.00, 200000为2000.00
	 */
	public static String formatData(long fData) {
		if (fData == 0)
			return "0.00";

		// The sign is stripped and re-added, as in formatData(int): -5 gives "-0.05".
		String sVal = String.valueOf(Math.abs(fData));

		return (fData < 0 ? "-" : "") + formatData(sVal);
	}

	/**
	 * 分时图数据压缩
	 *
	 * @param fData: 1分钟分时图数据
	 * @param val:   缩小的倍数
	 * @return : 如12分钟后的数据
	 */
	public static Vector shrinkMinline(Vector fData, int val) {

		// Merges each run of val consecutive points into one: volumes summed, minute taken from
		// the run's last point, price averaged with integer division. For example, 25 points with
		// val 12 give 3 entries (12, 12 and 1 points).
		if (fData == null || val == 0)
			return fData;
		if (fData.size() == 0)
			return fData;

		Vector vi = new Vector();
		int sum = 0, nsum = 0;

		MinlineData m0 = null;
		MinlineData m1;

		int i;
		for (i = 0; i < fData.size(); i++) {
			m1 = (MinlineData) fData.elementAt(i);

			if (i % val == 0) {
				if (i != 0) {
					m0.currPrice = sum / nsum;
					vi.addElement(m0);
					sum = 0;
					nsum = 0;
				}
				m0 = new MinlineData();
				m0.volume = m1.volume;
				m0.minute = m1.minute;
				sum += m1.currPrice;
				nsum++;
			} else {
				m0.volume += m1.volume;
				m0.minute = m1.minute;
				sum += m1.currPrice;
				nsum++;
			}
		}

		// The last run, full or shorter than val, is added here.
		if (nsum != 0) {
			m0.currPrice = sum / nsum;
			vi.addElement(m0);
		}

		return vi;
	}


	/**
	 * 将字节流中的全角逗号(0xA3 0xAC)换为","
	 *
	 * @param nMsg: byte流
	 */
	public static void replaceChar(byte[] nMsg) {

		// Stops one early so the pair fits. The second byte becomes 0, keeping the array length.
		for (int i = 0; i < nMsg.length - 1; i++) {
			byte curc = nMsg[i];
			byte nextc = nMsg[i + 1];
			if (curc == (byte) 0xA3 && nextc == (byte) 0xAC) {
				nMsg[i] = ',';
				nMsg[i + 1] = 0;
			}
		}
	}

	/**
	 * 判断是否为不清楚的股票码(有些上海版本）
	 *
	 * @param symbol: 股票代码
	 * @return :ture 为不清楚
	 */
	public static boolean isUnclearSymbol(String symbol) {
		for (int i = 0; i < repeatSymbol.length; i++) {
			if (symbol.equals(repeatSymbol[i]))
				return true;
		}
		return false;
	}


	/**
	 * 将以@为分隔符的股票码变为vector
	 *
	 * @param tok: 字符串string
	 * @return : vector
	 */
	public static Vector parseStockString(String tok) {
		Vector vi = new Vector();
		String tmp = tok;
		int nPos;
		// An empty string yields one empty element. "a@@b" gives "a", "", "b", and a trailing "@"
		// adds a trailing empty element.
		for (; ; ) {
			nPos = tmp.indexOf("@");
			if (nPos >= 0) {
				String sTxt1 = tmp.substring(0, nPos);
				vi.addElement(sTxt1);
				tmp = tmp.substring(nPos + 1, tmp.length());
			} else {
				vi.addElement(tmp);
				break;
			}
		}

		return vi;
	}


	/**
	 * 将vector转换成以@为分隔符的存储列表
	 *
	 * @param vi: vector
	 * @return : 字符串string
	 */
	public static String VectorToString(Vector vi) {
		// Inverse of parseStockString. An empty vector gives "", which parses back as one empty
		// element.
		int nSize = vi.size();
		StringBuffer sBuff = new StringBuffer();

		for (int i = 0; i < nSize; i++) {
			if (i == 0)
				sBuff.append((String) vi.elementAt(i));
			else
				sBuff.append("@" + (String) vi.elementAt(i));
		}

		return sBuff.toString();
	}


	/**
	 * 将字符串分割成以多行, 每行固定8个字符
	 *
	 * @param str://字符串
	 * @param len：      //未使用
	 * @param height
	 */
	public static Vector MultiLineGen(String str, int len, int height) {
		Vector vs = new Vector();
		int sLen = str.length();
		// Rounds up, so 20 chars give 3 lines of 8, 8 and 4. len and height are not read.
		int nLine = sLen / 8;
		int nPos;
		int nEnd;
		if (sLen % 8 != 0)
			nLine++;

		for (int i = 0; i < nLine; i++) {
			nPos = i * 8;
			nEnd = (i + 1) * 8;
			if (nEnd > sLen)
				nEnd = sLen;
			vs.addElement(str.substring(nPos, nEnd));
		}

		return vs;
	}

	/**
	 * Reads iLen/2 big-endian two-byte chars; an odd last byte is ignored. Zero chars become
	 * spaces, so the result always has iLen/2 chars.
	 */
	public static String convertStr(byte[] oldStr, int offset, int iLen) {
		char temp[] = new char[iLen / 2];
		for (int i = 0; i < temp.length; i++)
			temp[i] = '\0';
		for (int i = 0; i < (iLen / 2); i++) {
			if ((oldStr[2 * i + offset] != (byte) '\0') || (oldStr[2 * i + offset + 1] != (byte) '\0'))
				temp[i] = (char) (((oldStr[2 * i + offset] & 0xff) << 8)
						| (oldStr[2 * i + offset + 1] & 0xff));
			if (temp[i] == '\0')
				temp[i] = ' ';
		}
		String str = String.valueOf(temp);
		str.trim();

		return str;
	}
}

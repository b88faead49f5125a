/*
 * Stores strings in a record store, each saved with writeUTF as "@" + record ID + "@" + content,
 * so the ID can be read back from the record itself. open must run before any other method.
 * enumerateRecords strips the prefix; delete, update and deleteAll parse it to find the record to
 * change.
 */
package obrano.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 基于记录存储的简单字符串数据库，每条记录以 "@记录ID@内容" 的形式保存
 */
public class Database {

	/**
	 * Null until open is called; every record method uses it directly.
	 */
	protected RecordStore database = null;

	/**
	 * 
	 * <pre>
	 * 取得当前数据中的所有记录
	 * 
	 * </pre>
	 */
	public synchronized Vector enumerateRecords() throws Exception {
		RecordEnumeration enumeration = database
				.enumerateRecords(null, null, false);
		Vector records = new Vector();

		while (enumeration.hasNextElement()) {
			try {
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						enumeration.nextRecord());
				DataInputStream dataInputStream = new DataInputStream(
						byteArrayInputStream);
				String recordStr = dataInputStream.readUTF();
				// Drops everything through the second '@': for "@3@abc", indexOf gives 0 and then
				// 2, so the substring starts at 3 and yields "abc"; an '@' inside the content is
				// kept.
				recordStr = recordStr.substring(recordStr.indexOf("@", recordStr
						.indexOf("@") + 1) + 1, recordStr.length());
				records.addElement(recordStr);
			} catch (IOException ex) {
				// A record that is not valid writeUTF data is printed and skipped.
				System.out.println(ex);
			}
		}
		enumeration.destroy();
		return records;
	}

	/**
	 * 
	 * <pre>
	 * 开启数据库
	 * 
	 * </pre>
	 * 
	 * @param databaseName
	 */
	public void open(String databaseName)
			throws RecordStoreNotFoundException, RecordStoreException,
			RecordStoreFullException {
		// Passing true creates the store when it does not yet exist.
		database = RecordStore.openRecordStore(databaseName, true);
	}

	/**
	 * 
	 * <pre>
	 * 关闭数据库
	 * 
	 * </pre>
	 */
	public void close() throws RecordStoreNotOpenException,
			RecordStoreException {
		database.closeRecordStore();
	}

	/**
	 * 
	 * <pre>
	 * 添加一条记录
	 * 
	 * </pre>
	 * 
	 * @param recordStr
	 * @return 成功返回0，失败返回-1
	 */
	public synchronized int add(String recordStr)
			throws RecordStoreNotOpenException, RecordStoreFullException,
			RecordStoreException {
		try {
			// The next ID is read before adding so the prefix names the ID addRecord will assign;
			// both calls sit in one synchronized method.
			int recID = database.getNextRecordID();

			recordStr = "@" + recID + "@" + recordStr;

			database.addRecord(getBytes(recordStr), 0, getBytes(recordStr).length);
			return 0;
		} catch (Exception e) {
			// Any failure, including a full store, is returned as -1 rather than thrown.
			return -1;
		}
	}

	/**
	 * 
	 * <pre>
	 * 删除一条记录,在存放时候添加了索引,在这里删除是会根据索引对应他的键,其他记录不动
	 * 
	 * </pre>
	 * 
	 * @param recordStr
	 */
	public synchronized void delete(String recordStr)
			throws RecordStoreNotOpenException, RecordStoreException {
		try {
			RecordEnumeration enumeration = database.enumerateRecords(null, null, false);
			int recId = 0;
			while (enumeration.hasNextElement()) {
				try {
					String record = getString(enumeration.nextRecord());
					int section1 = record.indexOf("@") + 1;
					int section2 = record.indexOf("@", section1);
					// section1 and section2 bracket the ID: "@12@x" gives 1 and 3, so "12" is
					// parsed.
					recId = Integer.valueOf(record.substring(section1, section2).trim());
					String content = record.substring(section2 + 1, record.length());
					// Every record whose content equals the argument is deleted, not only the
					// first.
					if (content.equals(recordStr)) {
						database.deleteRecord(recId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			enumeration.destroy();
		} catch (Exception e) {
			// Failures outside the loop surface as RecordStoreException.
			throw new RecordStoreException(e.toString());
		}
	}

	public synchronized void update(String recordStr, String newrecordStr)
			throws RecordStoreNotOpenException, RecordStoreException {
		try {
			RecordEnumeration enumeration = database.enumerateRecords(null, null, false);
			int recId = 0;
			while (enumeration.hasNextElement()) {
				try {
					String record = getString(enumeration.nextRecord());
					int section1 = record.indexOf("@") + 1;
					int section2 = record.indexOf("@", section1);
					recId = Integer.valueOf(record.substring(section1, section2).trim());
					String content = record.substring(section2 + 1, record.length());
					if (content.equals(recordStr)) {
						try {
							// The record keeps its ID, so only the content after the prefix
							// changes.
							String newRecord = "@" + recId + "@" + newrecordStr;
							database.setRecord(recId, getBytes(newRecord), 0, getBytes(newRecord).length);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Any failure here is ignored, so update does not throw.
			enumeration.destroy();
		} catch (Exception e) {
		}
	}

	/**
	 * delete all records in the database
	 */
	public synchronized void deleteAll() throws RecordStoreNotOpenException,
			RecordStoreException {
		try {
			RecordEnumeration enumeration = database.enumerateRecords(null, null, false);
			int recId = 0;
			while (enumeration.hasNextElement()) {
				try {
					String record = getString(enumeration.nextRecord());
					int section1 = record.indexOf("@") + 1;
					int section2 = record.indexOf("@", section1);
					recId = Integer.valueOf(record.substring(section1, section2)
							.trim());
					// Each record is deleted by the ID in its own prefix.
					database.deleteRecord(recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			enumeration.destroy();
		} catch (Exception e) {
			throw new RecordStoreException(e.toString());
		}
	}

	/**
	 * 
	 * <pre>
	 * 修改字符串为字节流
	 * 
	 * </pre>
	 * 
	 * @param s
	 */
	private byte[] getBytes(String s) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(bs);
		try {
			dataOutputStream.writeUTF(s);
		} catch (IOException e) {
			// On a write failure a one-byte array is returned in place of the encoded string.
			return new byte[1];
		}
		return bs.toByteArray();
	}

	/**
	 * 
	 * <pre>
	 * 将getBytes写入的字节流还原为字符串
	 * 
	 * </pre>
	 * 
	 * @param b
	 */
	private String getString(byte[] b) throws IOException {
		return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
	}
}

/*
 * Holds a fixed-size array of TData items sized by setItemCount, which must run before setItem or
 * getItem; reset and deleteAllItems drop the array and set the count to zero.
 */
package obrano.data;

public class CStockJobber {

	public static class TData {
		public int id;
		public String name;
	}
	
	int count = 0;
	TData[] itemData = null;

	public CStockJobber() {
		itemData = null;
		count = 0;
	}

	public void setItem(int i, TData data) {
		// Copies id and name into a fresh TData, so the caller may reuse its own object
		// afterwards.
		itemData[i] = new TData();
		itemData[i].id = data.id;
		itemData[i].name = data.name;
	}

	/**
	 * 删除所有的项目
	 */
	public void deleteAllItems() {
		if (itemData != null)
			itemData = null;
		count = 0;
	}

	/**
	 * 恢复默认数据， 这里是删除 所有项目。
	 */
	public void reset() {
		deleteAllItems();
	}

	/**
	 * 获取某一项的值
	 */
	public TData getItem(int i) {
		return itemData[i];
	}

	public void setItemCount(int count) {
		this.count = count;
		if (itemData != null) {
			itemData = null;
		}
		itemData = new TData[count];
	}

	public int getItemCount() {
		return count;
	}
}

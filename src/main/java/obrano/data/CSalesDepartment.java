package obrano.data;

public class CSalesDepartment
{
	public static class TData
	{
		public int id;
		public String name;
		public String code; //营业部列表需要取代码
	}

	private int count;
	private int stockJobberID;
	private int stockJobberZone;
	private TData[] itemData = null;

	public CSalesDepartment()
	{
		count = 0;
		stockJobberID = 0;
		stockJobberZone = 0;
	}

	public int getStockJobberID()
	{
		return stockJobberID;
	}
	public int getStockJobberZone()
	{
		return stockJobberZone;
	}
	public void setStockJobberID(int newStockJobberID)
	{
		stockJobberID = newStockJobberID;
	}
	public void setStockJobberZone(int newStockJobberZone)
	{
		stockJobberZone = newStockJobberZone;
	}
	/**
	 * function: deleteAllItems
	 * description: 删除所有的成员变量
	 */
	public void deleteAllItems()
	{
		if (itemData != null)
			itemData = null;
		count = 0;
		stockJobberID = 0;
		stockJobberZone = 0;
	}
	/**
	 * function: setItem
	 * description: 设定第 index 项为 data
	 * @param index
	 * @param data
	 */
	public void setItem(int index, TData data)
	{
		itemData[index] = new TData();
		itemData[index].id = data.id;
		itemData[index].name = data.name;
		itemData[index].code = data.code;
	}
	/**
	 * function: getItem
	 * description: 取得第 index 项的内容
	 * @param index
	 * @return
	 */
	public TData getItem(int index)
	{
		return itemData[index];
	}
	/**
	 * function: setItemCount
	 * description: 预申请 newCount 个项目
	 * @param newCount
	 */
	public void setItemCount(int newCount)
	{
		count = newCount;
		itemData = new TData[newCount];
	}
	/**
	 * function: getItemCount
	 * description: 返回已有的项目数目
	 * @return
	 */
	public int getItemCount()
	{
		return count;
	}
	public void reset()
	{
	  deleteAllItems();
	}
}

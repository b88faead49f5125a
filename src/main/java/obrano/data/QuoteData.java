package obrano.data;

public class QuoteData {

	public String symbol;//股票代码 
	public String name;//字符串股票的名字 
	public int[] sellPrice = new int[3];//卖的价格，后跟3个int数组
	public int[] buyPrice = new int[3];//买的价格，后跟3个int数组
	public int[] sellVolume= new int[3];//卖的数量，后跟3个int数组
	public int[] buyVolume= new int[3];//买的数量，后跟3个int数组
	public int open;//开盘价
	public int current;//当前价格
	public int yearHigh;//年度最高价
	public int yearLow;//年度最低价
	public int high;//最高价
	public int low;//最低价
	public long volume;//成交数量
	public int sub_volume;//此股票前一分钟成交的量
	public int updown;//涨跌百分比
	public int lastclose;//昨日收盘价
	public String date;//当前日期
	public String time;//当前时间

}

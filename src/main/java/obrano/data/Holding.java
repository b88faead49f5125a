package obrano.data;

import obrano.util.Tool;

public class Holding{
	public String name;//股票名称 8个字节
	public String symbol;//股票代码 8个字节
	private long amount=0;//8个字节
	private long costPrice=0;//8个字节，建仓价格
	private long lastestPrice=0;//8个字节，最新价格
	private long change;//8个字节,计算'当日浮盈'要用到
	private long dailyPL;//8个字节,当日浮盈
	private long totalPL;//8个字节,持仓浮盈
	public long highPrice=0;//8个字节
	public long lowPrice=0;//8个字节
	public int acceptSMS=0;//4个字节,是否接收短信
//	序列化后总共是60个字节

	/**
	 *  设置最新价格
	 * @param data 股票价格
	 */

	public void setLastestPrice(long data){
		lastestPrice=data;
		//计算出'持仓浮盈'
		totalPL=amount*(lastestPrice-costPrice);


	}
	/**
	 * 获取最新价格
	 * @return
	 */
	public long getLastestPrice(){
		return lastestPrice;
	}


	/**
	 * 获取持仓数量
	 * @return
	 */
	public long getAmount(){
		return amount;
	}
	/**
	 * 获取建仓价格
	 * @return
	 */
	public long getCostPrice(){
		return costPrice;
	}
	/**
	 *获取change字段,计算'当日浮盈'字段要用到
	 * @return
	 */
	public long getChange(){
		return change;
	}
	/** 
	 * 由最新价格减去前一日价格得到 'change',并计算出'当日浮盈'
	 * @param data 新的change
	 */
	public void setChange(long data){
		change = data;	
		//计算出'当日浮盈'
		dailyPL = amount*change;
	}

	/**
	 * 当日浮盈
	 * 
	 * @return 当日浮盈 
	 */
	public long getDailyPL(){
		return dailyPL;
	}


	/**
	 *  持仓浮亏
	 * @return 持仓浮亏
	 */
	public long getTotalPL(){
		return totalPL;
	}

	/**
	 * 添加持仓数量
	 * @param addedAmount 新增持仓数量
	 * @param addedPrice 新增持仓成本价
	 */
	public void addAmount(long addedAmount,long addedPrice){
		if(amount+addedAmount!=0)
			costPrice=(amount*costPrice+addedAmount*addedPrice)/(amount+addedAmount);
		amount+=addedAmount;
	}		



	/**
	 *填充字段到字节数组()
	 * @param retVal 字节数组
	 * @return 返回此次所操作的索引位置
	 */
	public int toByte(byte[] retVal){
		int tmpIdx = 0;
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, name,8);
		tmpIdx = Tool.wrStringV(retVal, tmpIdx, symbol,8);
		tmpIdx = Tool.wrLongV(retVal, tmpIdx, amount);
		tmpIdx = Tool.wrLongV(retVal, tmpIdx, costPrice);
		tmpIdx = Tool.wrLongV(retVal, tmpIdx, lastestPrice);
		tmpIdx = Tool.wrLongV(retVal, tmpIdx, highPrice);
		tmpIdx = Tool.wrLongV(retVal, tmpIdx, lowPrice);
		tmpIdx = Tool.wrIntV(retVal, tmpIdx, acceptSMS);	    

		return tmpIdx;

	}

	/**
	 * 由字节数组构造持仓对象（和toByte()的字段顺序要一致）
	 * @param data
	 * @param index
	 */

	public void constructFromBytes(byte[] data, int index){
		int tmpIdx = index;


		name=new String(data,tmpIdx,8);
		tmpIdx+=8;
		symbol=new String(data,tmpIdx,8);
		tmpIdx+=8;
		amount = Tool.rdLongV(data, tmpIdx);
		tmpIdx += 8;
		costPrice = Tool.rdLongV(data, tmpIdx);
		tmpIdx += 8;
		lastestPrice = Tool.rdLongV(data, tmpIdx);
		tmpIdx += 8;
		
		dailyPL = 0;
		change = 0;
		totalPL=amount*(lastestPrice-costPrice);
		
		highPrice = Tool.rdLongV(data, tmpIdx);
		tmpIdx += 8;
		lowPrice = Tool.rdLongV(data, tmpIdx);
		tmpIdx += 8;
		acceptSMS = Tool.rdIntV(data, tmpIdx);
		tmpIdx += 4;






	}



}

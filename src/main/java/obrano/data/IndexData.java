/*
 * Plain holder of one index's symbol, name, prices, volume, amount and the wei_buy and wei_sell
 * values.
 */
package obrano.data;

public class IndexData {
    public String symbol;
    public String name;
    public int price;
    public int high;
    public int low;
    public int TodayOpen;
    public int LastClose;
    public int volume;
    public int amount;
    public int wei_buy;
    public int wei_sell;
}

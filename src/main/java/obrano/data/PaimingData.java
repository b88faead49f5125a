/*
 * Plain holder of a symbol, name, price, last close and data value.
 */
package obrano.data;

public class PaimingData {
	public String symbol;
	public String name;
	public int price;
	public int LastClose;
	public int data;
}

/*
 * Plain holder of one bar's high, low, open, close, volume, date and p5.
 */
package obrano.data;

public class KlineData {
    public int high;
    public int low;
    public int open;

    public int close;
    public long volume;
    public int date;
    public int p5;
}

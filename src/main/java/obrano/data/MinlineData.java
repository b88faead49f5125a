package obrano.data;

/**
 * <pre>
 * 
 * 分时线对象
 * 
 * </pre>
 */

public class MinlineData {
    public int minute; // 分钟
    public int currPrice; // 当前价格
    public long volume; // 成交量
    public int x;
    public int y;
    public int voly; // 成交量在屏幕上的y坐标
    public int lastclose;
}

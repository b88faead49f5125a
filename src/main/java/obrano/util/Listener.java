/*
 * Interface for callbacks that receive property changes, a current symbol and data requests.
 */
package obrano.util;

public interface Listener {

	/**
	 *	刷新查询属性
	 */
	public void propertyChange(Object oldVal, Object newVal, String property);
	
	public void setCurSymbol(String symbol);
	
	public void reqdata();
	
	
}

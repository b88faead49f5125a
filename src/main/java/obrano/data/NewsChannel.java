/*
 * Plain holder of a news channel's id and name.
 */
package obrano.data;

public class NewsChannel {
	public short id;
	public String name;
}

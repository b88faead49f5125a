/*
 * Plain holder of a news category's id, channel id and name.
 */
package obrano.data;

public class NewsCategory {
	public short id;
	public short channelId;
	public String name;
}

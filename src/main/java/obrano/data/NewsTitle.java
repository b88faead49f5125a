/*
 * Plain holder of one news title with its id, channel and category ids.
 */
package obrano.data;

public class NewsTitle {
	public int id;
	public short channelId;
	public short categoryId;
	public String title;
}

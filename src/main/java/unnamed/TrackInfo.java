/*
 * Holds a track's id, title, artist, album and link as public fields.
 */
package unnamed;

public class TrackInfo  {
	public int id;
	public String title;
	public String artist;
	public String album;
	public String link;
}

/*
 * Pairs a string key with an int value in public mutable fields.
 */
package unnamed;

public class KeyValuePair
{
	public String key;
	public int value;
}

package unnamed;

/**
 * Four edge coordinates plus a dirty flag that starts false.
 */
public class ItemBounds
{
    public int top, bottom, left, right;
    public boolean dirty = false;
}

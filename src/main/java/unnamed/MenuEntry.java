/*
 * Describes one menu entry and the screen it opens; requestCode, resultCode and theme start at -1.
 */
package unnamed;

public class MenuEntry {
    public int id;
    public String title;
    public String subtitle;
    public int iconRes;
    public int order;
    public Class<?> targetClass;
    public int requestCode = -1;
    public int resultCode = -1;
    public String action;
    public int flags;
    public int theme = -1;
}

package unnamed;

/**
 * Photo viewer screen: its layout, the pager id, the page layout and the photo view id of a page.
 * dirty starts false.
 */
public class PhotoViewerConfig
{
    public int pagerId, photoViewId, layoutId, pageLayoutId;
    public boolean dirty = false;
}

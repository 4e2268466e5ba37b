package unnamed;

/**
 * Told after a song was added to or removed from the favourites.
 */
public interface FavouriteChangeListener {

    void onFavouritesChanged();
}

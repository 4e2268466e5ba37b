package unnamed;

/**
 * Trivia screen layout and title.
 */
public class TriviaConfig {
    public int layoutRes;
    public String titleText;
}

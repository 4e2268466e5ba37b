package sanity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SanityTest {
  @Test public void appName() {
    assertEquals("Nursery Rhymes", RuntimeEnvironment.getApplication().getString(com.brabelor.popular_collection_of_nurseryrhymes.R.string.app_name));
  }
}

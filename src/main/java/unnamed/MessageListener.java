package unnamed;

/**
 * One callback per severity level, each taking a resource id and a message text.
 */
public interface MessageListener
{

	void verbose(int resId, String message);
	
	void debug(int resId, String message);
	
	void info(int resId, String message);

	void warning(int resId, String message);

	void error(int resId, String message);

	void critical(int resId, String message);
	
	void trace(int resId, String message);
}

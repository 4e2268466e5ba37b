package unnamed;

/**
 * Push-notification registration form: layout and field ids, the app name and the activity to
 * open.
 */
public class LoginFormConfig {
    public int layoutResId;
    public int facebookDetailsViewId;
    public int nameFieldId, locationFieldId, emailFieldId;
    public int registerBtnId, checkBoxId, skipBtnId;
    public String appName;
    public Class<?> mainActivity;
}

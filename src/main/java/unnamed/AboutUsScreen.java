package unnamed;

/**
 * About-us screen: layout, text, brand and client logos with their urls, and the register and
 * rate-us views.
 */
public class AboutUsScreen {
    public int layoutResId;
    public int aboutTextViewId;
    public String title;
    public String aboutText;
    public int textColor;

    public int brandLogoResId, brandLogoViewId;
    public int clientLogoResId, clientLogoViewId;
    public String brandUrl, clientUrl;
    public boolean showBrandLogo, showClientLogo;

    public boolean showRegister;
    public int registerViewId;
    public boolean showRateUs;
    public int rateUsViewId;
}

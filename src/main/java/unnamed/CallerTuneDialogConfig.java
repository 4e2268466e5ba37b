package unnamed;

/**
 * Ids of the caller-tune dialog and of its provider popup.
 */
public class CallerTuneDialogConfig {
    public int dialogLayout;
    public int titleTextId, providerTextId;
    public int setButtonId;
    public int spinnerId;
    public int popupLayout, popupListId;
    public int itemLayout, itemTextId;
}

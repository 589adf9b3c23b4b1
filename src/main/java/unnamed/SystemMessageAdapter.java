/*
 * Shows each system notice as a two-line row, with the notice text as the title and an empty
 * detail line.
 */
package unnamed;

/** System notices: the text of each. */
public class SystemMessageAdapter extends TwoLineAdapter<SystemMessageResponse.Item> {

    @Override
    protected String title(SystemMessageResponse.Item item) {
        return item.content;
    }

    @Override
    protected String detail(SystemMessageResponse.Item item) {
        return "";
    }
}

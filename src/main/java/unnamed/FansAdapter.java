package unnamed;

/** New-fan messages: the text of each. */
public class FansAdapter extends TwoLineAdapter<FansItem> {

    @Override
    protected String title(FansItem item) {
        return item.content;
    }

    @Override
    protected String detail(FansItem item) {
        return "";
    }
}

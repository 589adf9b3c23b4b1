package unnamed;

/** Like messages: the text, then the article liked. */
public class LikeAdapter extends TwoLineAdapter<LikeItem> {

    @Override
    protected String title(LikeItem item) {
        return item.content;
    }

    @Override
    protected String detail(LikeItem item) {
        return "《" + item.title + "》";
    }
}

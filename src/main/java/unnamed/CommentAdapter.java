package unnamed;

/** Comment messages: the text, then the article commented on. */
public class CommentAdapter extends TwoLineAdapter<CommentItem> {

    @Override
    protected String title(CommentItem item) {
        return item.content;
    }

    @Override
    protected String detail(CommentItem item) {
        return "《" + item.title + "》";
    }
}

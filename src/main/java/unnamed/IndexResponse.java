package unnamed;

/** Holder of the home "featured" feed's item type. */
public class IndexResponse {
    public static class IndexItem {
        /** Layout kind: 1, 2, 7 a full row; 6 a third; others a half. */
        public int k;
    }
}

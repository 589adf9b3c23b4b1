package unnamed;

/** Base of every reply a data source delivers (null is delivered on failure). */
public class ApiResponse extends BaseResponse2 {
    /** A paged list's next page; 0 once the last page has come. */
    public int nextPage;
}

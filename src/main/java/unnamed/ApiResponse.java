package unnamed;

/** Base of every reply a data source delivers (null is delivered on failure). */
public class ApiResponse extends BaseResponse2 {
}

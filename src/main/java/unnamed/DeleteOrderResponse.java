/*
 * Reply to a delete request: BaseResponse2's envelope plus a status.
 */
package unnamed;

public class DeleteOrderResponse extends BaseResponse2 {
    /** 1 = deleted. */
    public int status;
}

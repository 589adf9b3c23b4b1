/*
 * Reply whose data field carries a single AddrInfo.
 */
package unnamed;

public class AddrInfoResponse extends BaseResponse2 {
    public AddrInfo data;
}

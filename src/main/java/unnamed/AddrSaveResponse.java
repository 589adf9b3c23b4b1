/*
 * Same shape as AddrInfoResponse: one AddrInfo in data.
 */
package unnamed;

public class AddrSaveResponse extends BaseResponse2 {
    public AddrInfo data;
}

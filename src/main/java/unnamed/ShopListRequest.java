package unnamed;

/** A shop (place) with its goods, a page of goods at a time. */
public class ShopListRequest extends PagedRequest {

    public ShopListRequest(int secId) {
        super("http://api.example/v2/section/view", ShopDetailResponse.class);
        params.id = secId;
    }
}

package unnamed;

import java.util.ArrayList;

/** The address list (data), and the default address of an order (hasAddress, address). */
public class AddrListResponse extends BaseResponse2 {
    public ArrayList<AddrInfo> data;
    /** 1 = the user has an address. */
    public int hasAddress;
    public AddrInfo address;
}

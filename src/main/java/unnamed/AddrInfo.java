/*
 * One address with contact and location fields; it is Serializable, so Intents and Bundles can
 * carry it.
 */
package unnamed;

import java.io.Serializable;

public class AddrInfo implements Serializable {
    public int id;
    public String name, phone, region, addrDetail, postCode, extra;
    public String province, city, address;
    /** 1 = the address chosen on screen. */
    public int selected;
}

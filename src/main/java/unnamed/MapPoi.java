/*
 * A place for the map picker, name and address, read from NearbyMapResponse.
 */
package unnamed;

public class MapPoi {
    public String name, address;
}

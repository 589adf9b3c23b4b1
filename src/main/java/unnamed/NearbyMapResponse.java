/*
 * Reply type NearbyMapDataSource asks for: places with addresses under list.
 */
package unnamed;

import java.util.ArrayList;

public class NearbyMapResponse extends ApiResponse {
    public ArrayList<MapPoi> list;
}

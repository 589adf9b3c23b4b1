/*
 * Reply of the place search: places with id and name under list.
 */
package unnamed;

import java.util.ArrayList;

public class PositionResponse extends ApiResponse {
    public ArrayList<LocationInfo> list;
}

/*
 * A place row of id and name; PositionAdapter shows only the name.
 */
package unnamed;

public class LocationInfo {
    public int id;
    public String name;
}

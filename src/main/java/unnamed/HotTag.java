/*
 * A hot tag as HotTagList carries it: an id and a name.
 */
package unnamed;

public class HotTag {
    public int id;
    public String name;
}

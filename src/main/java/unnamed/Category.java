/*
 * An entry of CategoryData's categories: an id and a name.
 */
package unnamed;

public class Category {
    public int id;
    public String name;
}

/*
 * An entry of CategoryData's businessUnits: an id and a name.
 */
package unnamed;

public class BusinessUnit {
    public int id;
    public String name;
}

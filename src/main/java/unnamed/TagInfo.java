package unnamed;

/** A tag; equal by id, as the chosen-tag lists compare them. */
public class TagInfo {
    public int id;
    public String name;

    @Override
    public boolean equals(Object o) {
        return o instanceof TagInfo && ((TagInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

/*
 * Reply of CategoryDataSource: the city's categories and business units.
 */
package unnamed;

import java.util.ArrayList;

public class CategoryData extends ApiResponse {
    public ArrayList<Category> categories;
    public ArrayList<BusinessUnit> businessUnits;
}

package unnamed;

import java.util.ArrayList;

public class CityListResult extends ApiResponse {
    public ArrayList<City> cities;

    public ArrayList<City> getCities() {
        return cities;
    }

    public static class City {
        public String name;

        /** The lists show a city by its name. */
        @Override
        public String toString() {
            return name;
        }
    }
}

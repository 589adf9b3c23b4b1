package unnamed;

/** The city the user chose (the screens keep its name in preferences and set it here at start). */
public class CityManager {
    private static final CityManager INSTANCE = new CityManager();
    private String city = "北京";
    private int cityId = 11;

    public static CityManager getInstance() {
        return INSTANCE;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCity(int cityId) {
        this.cityId = cityId;
    }

    /** The id of a city's name, from version A's table. */
    public int getCityId(String city) {
        return com.galrovia.main.manager.CityManager.reflectN2C(city);
    }
}

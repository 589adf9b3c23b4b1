package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Process-wide key/value store that screens use to hand objects to each other. */
public class DataStore {
    private static final DataStore INSTANCE = new DataStore();
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    public static DataStore getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}

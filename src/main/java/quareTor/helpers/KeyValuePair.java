package quareTor.helpers;

/**
 * A key with the text shown for it, e.g. in a ChoiceBox: the control shows the value, the code reads
 * the key.
 */
public class KeyValuePair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return value;
    }
}

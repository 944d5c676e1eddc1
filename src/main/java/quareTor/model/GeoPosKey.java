package quareTor.model;

/**
 * The keys of one "$$pos" entry and of a position handed to the map.
 */
public enum GeoPosKey {
    lat, lon
}

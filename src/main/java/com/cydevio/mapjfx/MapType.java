package com.cydevio.mapjfx;

/**
 * Determines the map's type.
 */
public enum MapType {
    /** the standard open street map tiles. */
    OSM,
    /** the stamen map of the world with city names. */
    STAMEN_WC,
    /** Bing Maps road map. */
    BINGMAPS_ROAD,
    /** Bing Maps canvas style, grays. */
    BINGMAPS_CANVAS_GRAY,
    /** Bing Maps canvas style, dark colors. */
    BINGMAPS_CANVAS_DARK,
    /** Bing Maps canvas style, light colors. */
    BINGMAPS_CANVAS_LIGHT,
    /** Bing Maps aerial imagery. */
    BINGMAPS_AERIAL,
    /** Bing Maps aerial imagery with labels. */
    BINGMAPS_AERIAL_WITH_LABELS,
    /** WMS tiles. */
    WMS,
    /** Tiles from a XYZ tiles service. */
    XYZ
}

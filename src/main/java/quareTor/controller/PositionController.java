/*
 * Drives a map view in two modes. initializeMapViewFromSettings reads recorded positions from a
 * JSON object and centres the map on the last one. It adds one marker per position once the view
 * reports it is initialized, and puts a button below the map that animates back to that last
 * position. initializeMapFromDetect instead centres on one given position and places a single
 * marker that moves to each map click. It returns a save button, and callers read the chosen point
 * with getMarkerClick. The cords list is shared by the listeners and the button, and every branch
 * of initializeMapViewFromSettings leaves at least one coordinate in it.
 */
package quareTor.controller;

import quareTor.model.ButtonSVG;
import quareTor.model.GeoPosKey;
import quareTor.model.Tooltip;

import com.sothawo.mapjfx.Configuration;
import com.sothawo.mapjfx.Coordinate;
import com.sothawo.mapjfx.MapType;
import com.sothawo.mapjfx.MapView;
import com.sothawo.mapjfx.Marker;
import com.sothawo.mapjfx.Projection;
import com.sothawo.mapjfx.WMSParam;
import com.sothawo.mapjfx.XYZParam;
import com.sothawo.mapjfx.event.MapViewEvent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PositionController implements Tooltip {

    @FXML
    private URL location;
    @FXML
    private ResourceBundle resources;
    @FXML
    private BorderPane mainBorder;
    @FXML
    private MapView mapView;
    /**
     * Starting zoom when the map opens, before the animated zoom to 15.
     */
    private static final int ZOOM_DEFAULT = 6;


    /**
     * Filled by setMarker, where index i holds the marker for cords.get(i).
     */
    private List<Marker> markers;
    private List<Coordinate> cords;
    /**
     * Cleared on every centre change and read by the position button's delayed step; nothing shown
     * here sets it to true.
     */
    private boolean isClicked;
    private Marker markerClick;

    public void initialize() {
    }

    private final WMSParam wmsParam = new WMSParam()
            .setUrl("http://ows.terrestris.de/osm/service?")
            .addParam("layers", "OSM-WMS");

    /**
     * {z}, {y} and {x} are filled in by the map library for each tile requested.
     */
    private final XYZParam xyzParams = new XYZParam()
            .withUrl("https://server.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/{z}/{y}/{x}");

    /**
     * Order matters: cords must be filled before setMapProjection and the listeners use its last
     * element. The latitude and longitude passed in act as the fallback for a missing list or a
     * bad entry.
     */
    void initializeMapViewFromSettings(double latitude, double longitude, JSONObject jsonObject) {
        markers = new ArrayList<>();
        cords = new ArrayList<>();
        JSONArray jsonArray = null;
        if (jsonObject != null) {
            try {
                // "$$pos" may hold either JSON array text or an actual array. A missing key or bad
                // text is only printed, which leaves jsonArray null.
                if (jsonObject.get("$$pos") instanceof String) {
                    JSONTokener tokener = new JSONTokener(jsonObject.getString("$$pos"));
                    jsonArray = new JSONArray(tokener);
                } else {
                    jsonArray = jsonObject.getJSONArray("$$pos");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonArray != null) {
                double lon;
                double lat;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An entry without numeric lon and lat still gets a coordinate, the fallback
                    // one, so the list keeps one entry per array element.
                    try {
                        lon = jsonArray.getJSONObject(i).getDouble("lon");
                        lat = jsonArray.getJSONObject(i).getDouble("lat");
                    } catch (Exception e) {
                        lon = longitude;
                        lat = latitude;
                    }
                    // A fixed known position is replaced by the default one
                    if (lon == 16.5111921 && lat == 52.3569763) {
                        lat = LoggerController.DEFAULT_LAT;
                        lon = LoggerController.DEFAULT_LON;
                    }
                    cords.add(i, new Coordinate(lat, lon));
                }
            }

        } else {
            // No JSON at all means a single fallback position.
            cords.add(0, new Coordinate(latitude, longitude));
        }

        // Covers an empty array and a failed parse, so cords.get(cords.size() - 1) never fails.
        if (cords.isEmpty()) {
            cords.add(0, new Coordinate(latitude, longitude));
        }

        setMapProjection(cords.get(cords.size() - 1));

        // Markers are added only once the view reports it is initialized, which follows the
        // initialize call in setMapProjection.
        mapView.initializedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                setMarker();
            }
        });

        // When the centre reaches the last position, the zoom goes to 15 after 750 ms; this gives
        // the two-step zoom-in on first load.
        mapView.centerProperty().addListener(observable -> {
            if (mapView.getCenter().equals(cords.get(cords.size() - 1))) {
                Timeline timeline = new Timeline(new KeyFrame(Duration.millis(750), time -> mapView.setZoom(15)));
                timeline.play();
            }
            if (isClicked) {
                isClicked = false;
            }
        });

        setLastPostButton();
    }

    /**
     * Centre and zoom are set before initialize, so the map opens on this coordinate.
     */
    private void setMapProjection(Coordinate cord) {
        mapView.setCenter(cord);
        mapView.setZoom(ZOOM_DEFAULT);

        mapView.setXYZParam(xyzParams);
        mapView.setMapType(MapType.XYZ);
        mapView.initialize(Configuration.builder().projection(Projection.WEB_MERCATOR).interactive(true).showZoomControls(true).build());

    }

    private void setMarker() {
        for (int i = 0; i < cords.size(); i++) {
            // The offset of -16, -32 pixels shifts the image left and up from the coordinate it
            // marks.
            markers.add(i, new Marker(getClass().getResource("/images/Asset.png"), -16, -32).setVisible(true));
            markers.get(i).setPosition(cords.get(i));
            mapView.addMarker(markers.get(i));
        }
    }


    /**
     * Pressing the button zooms out to 5 and centres on the last position. After 750 ms it centres
     * again and zooms to 15, unless isClicked is set.
     */
    private void setLastPostButton() {
        ButtonSVG svg = new ButtonSVG();
        Button position = svg.returnButtonSVG("POSITION");
        mainBorder.setBottom(position);
        toolTip(resources.getString("lastRecordedPos"), position);

        BorderPane.setAlignment(position, Pos.CENTER);
        position.setAlignment(Pos.CENTER);
        BorderPane.setMargin(position, new Insets(10, 0, 0, 0));

        position.setOnAction(event -> {
            mapView.setAnimationDuration(750);

            if (!mapView.getCenter().equals(cords.get(cords.size() - 1))) {
                mapView.setCenter(cords.get(cords.size() - 1));
            }

            mapView.setZoom(5);

            Timeline timeline = new Timeline(new KeyFrame(Duration.millis(750), time -> {
                mapView.setCenter(cords.get(cords.size() - 1));
                if (!isClicked) {
                    mapView.setZoom(15);
                }
            }));
            timeline.play();
        });

    }

    /**
     * Double.valueOf throws if lat or lon is missing or not numeric, before anything is changed on
     * screen.
     */
    Button initializeMapFromDetect(Map<GeoPosKey, String> position) {
        Coordinate coordinate = new Coordinate(Double.valueOf(position.get(GeoPosKey.lat)), Double.valueOf(position.get(GeoPosKey.lon)));
        setMapProjection(coordinate);

        Label label = new Label(resources.getString("setCurrentPosition"));
        label.getStyleClass().add("headerLabel");
        label.setUnderline(true);
        mainBorder.setTop(label);
        BorderPane.setAlignment(label, Pos.CENTER);
        BorderPane.setMargin(label, new Insets(15, 10, 15, 10));
        BorderPane.setMargin(mapView, new Insets(0, 20, 0, 20));

        Button buttonSave = new Button(resources.getString("buttonSaveConfirm"));
        mainBorder.setBottom(buttonSave);
        BorderPane.setAlignment(buttonSave, Pos.CENTER);
        BorderPane.setMargin(buttonSave, new Insets(15, 10, 15, 10));

        // Zooms to 8, places the movable marker and starts listening for clicks, all once the map
        // is ready; until then markerClick is null.
        mapView.initializedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                mapView.setZoom(8);
                markerClick = new Marker(getClass().getResource("/images/Asset.png"), -10, -32).setVisible(true);
                markerClick.setPosition(coordinate);
                mapView.addMarker(markerClick);
                mapViewSetNewPosition();
            }
        });

        return buttonSave;
    }

    private void mapViewSetNewPosition() {

        // Consuming the click keeps the map from handling it further. Only the marker moves; the
        // map centre stays where it is.
        mapView.addEventHandler(MapViewEvent.MAP_CLICKED, event -> {
            event.consume();
            Coordinate newPosition = event.getCoordinate().normalize();
            markerClick.setPosition(newPosition);
        });
    }

    /**
     * Returns null if the map has not yet reported it is initialized in the detect mode.
     */
    Marker getMarkerClick() {
        return markerClick;
    }

    /**
     * Needs mainBorder to already be in a scene that has a window, or the chained calls fail.
     */
    void setOnCloseRequest(Runnable runnable) {
        mainBorder.getScene().getWindow().setOnCloseRequest(event -> runnable.run());
    }

    void closeStage() {
        ((Stage) mainBorder.getScene().getWindow()).close();
    }

}

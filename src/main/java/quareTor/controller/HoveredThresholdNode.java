/*
 * Draws one chart data point as a small circle that shows a details box for that point in a shared
 * info pane while the mouse is over it. When the mouse leaves, it hands the pane back to its
 * general content. The details box is built once in the constructor from the point's value,
 * timestamp and type, and the same box is reused on every hover. Its rows are a grid of translated
 * labels and formatted values.
 */
package quareTor.controller;

import quareTor.helpers.CsWindow;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;

class HoveredThresholdNode extends Circle {

    HoveredThresholdNode(Pane pointInfo, float value, Timestamp time, String type) {

        setRadius(5.0);
        // The type string is added as a second style class next to the chart symbol class.
        getStyleClass().addAll("chart-line-symbol", type);

        VBox label = getSingleInfoBox(value, time, type);

        setOnMouseEntered(mouseEvent -> {
            pointInfo.getChildren().setAll(label);
            setCursor(Cursor.HAND);
        });

        setOnMouseExited(mouseEvent -> {
            pointInfo.getChildren().clear();
            // The pane is emptied first and then refilled by ChartController, so after leaving it
            // holds only that content and not this point's box.
            ChartController.generateInfoBoxContent(pointInfo);
        });
    }

    protected static VBox getSingleInfoBox(float value, Timestamp time, String type) {
        VBox label = temperatureThreshold(value, time, type);

        // Zero anchors on every side stretch the box to fill an AnchorPane parent; under other
        // parents they have no effect.
        AnchorPane.setTopAnchor(label, 0.0);
        AnchorPane.setRightAnchor(label, 0.0);
        AnchorPane.setBottomAnchor(label, 0.0);
        AnchorPane.setLeftAnchor(label, 0.0);

        return label;
    }

    protected static VBox temperatureThreshold(float value, Timestamp time, String type) {
        String timeF = new SimpleDateFormat("HH:mm:ss").format(time);
        // The trailing space in the pattern is kept in the shown date text.
        String dateF = new SimpleDateFormat("yyyy-MM-dd ").format(time);
        ResourceBundle boundle = CsWindow.getLangBundle();

        VBox vb = new VBox();
        GridPane gp = new GridPane();
        gp.setHgap(5);
        gp.setVgap(5);

        Label timeLabel = new Label(boundle.getString("Label.Time") + ":");
        Label dateLabel = new Label(boundle.getString("Label.Date") + ":");
        Label timeValue = new Label(timeF);
        Label dateValue = new Label(dateF);

        // Only "temp" and "humid" fill row 0; e.g. 21.5 with "temp" shows "21.5°C". For any other
        // type row 0 stays empty and the time row comes first.
        if("temp".equals(type)) {
            Label tempLabel = new Label(boundle.getString("Label.Temperature") + ":");
            Label tempValue = new Label(value + "°C");
            gp.add(tempLabel, 0, 0);
            gp.add(tempValue, 1, 0);
        }
        if("humid".equals(type)) {
            Label humidLabel = new Label(boundle.getString("Label.Humidity") + ":");
            Label humidValue = new Label(value + "%");
            gp.add(humidLabel, 0, 0);
            gp.add(humidValue, 1, 0);
        }

        gp.add(timeLabel, 0, 1);
        gp.add(timeValue, 1, 1);
        gp.add(dateLabel, 0, 2);
        gp.add(dateValue, 1, 2);

        vb.getChildren().addAll(gp);
        return vb;
    }
}

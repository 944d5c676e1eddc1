/*
 * Creates application windows by loading an FXML file from "/view/" with the language bundle and
 * placing the loaded root in a new scene with the app's title and icon. Also chooses that language
 * bundle from the stored appLanguage setting, with a fixed fallback for use before the database is
 * loaded.
 */
package quareTor.helpers;

import quareTor.AppSettings;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class CsWindow extends Stage {
    /**
     * Defaults to this window. The two-argument constructor replaces it with the given stage.
     */
    Stage stage = this;
    Scene scene = null;
    FXMLLoader loader = null;
    Parent root = null;
    String viewPath = "/view/";

    public FXMLLoader getLoader() {
        return loader;
    }

    public Parent getRoot() {
        return root;
    }

    /**
     * On IOException the error is only printed and root stays null.
     */
    public CsWindow(String resources) {
        try {
            // The resource name is appended to "/view/", so "main.fxml" loads "/view/main.fxml".
            loader = new FXMLLoader(getClass().getResource(viewPath + resources), CsWindow.getLangBundle());
            root = loader.load();

        } catch (IOException e) {
            e.printStackTrace();
        }
        scene = new Scene(root);
        setScene(scene);
        setTitle(AppSettings.appName + " " + AppSettings.appVersion);
        getIcons().add(new Image("images/icon.png"));
    }

    /**
     * Unlike the other constructor, uses a fixed 400×300 scene and a title without the version.
     */
    public CsWindow(String resources, Stage _stage) {
        stage = _stage;
        try {
            loader = new FXMLLoader(getClass().getResource(viewPath + resources), CsWindow.getLangBundle());
            root = loader.load();

        } catch (IOException e) {
            e.printStackTrace();
        }
        scene = new Scene(root, 400, 300);
        setScene(scene);
        setTitle(AppSettings.appName);
        getIcons().add(new Image("images/icon.png"));
    }

    /**
     * Requires ConnOrm.orm to be loaded. The appLanguage value, "auto" or a language code, becomes
     * the Locale.
     */
    public static ResourceBundle getLangBundle() {
        ResourceBundle bundle;
        if (ConnOrm.orm.getSettings().get(DbSettings.appLanguage.name()).equals("auto")) {
            // No bundle exists for "auto", so ResourceBundle falls back to the default locale and
            // then to the base bundle.
            bundle = ResourceBundle.getBundle("lang.quareTor", new Locale("auto"));
        } else {
            bundle = ResourceBundle.getBundle("lang.quareTor", new Locale(ConnOrm.orm.getSettings().get(DbSettings.appLanguage.name())));
        }
        return bundle;
    }

    /**
     * Skips the settings lookup, so it works before ConnOrm.orm exists.
     */
    public static ResourceBundle getLangBundleBeforeDbIsLoaded(){
        return ResourceBundle.getBundle("lang.quareTor", new Locale("auto"));
    }

}

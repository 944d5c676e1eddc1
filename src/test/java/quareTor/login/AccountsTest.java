/*
 * Drives the login, account-data, registration and password-reset windows through TestFX, against
 * a MySQL test database and a GreenMail SMTPS server whose mails are parsed for the codes the app
 * sends. The static block and @BeforeAll prepare the trust store, the database with login required
 * and the mail system properties, and @Start opens a fresh MainOrm window for each test. The
 * database, the class-wide GreenMail inbox and validationCode persist across tests, so each test
 * relies on the ones before it. Test 3 sets the admin address that later mails go to, test 4
 * stores the code that test 6 enters, and test 7 reads the third mail.
 */
package quareTor.login;

import quareTor.AppSettings;
import quareTor.MainOrm;
import quareTor.TestDb;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.CsWindow;
import quareTor.helpers.DbSettings;
import quareTor.login.model.Login;
import quareTor.login.model.Register;
import quareTor.login.model.UtilsDb;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import jakarta.mail.internet.MimeMessage;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The accounts of the MySQL edition with the registration utility, started as MainOrm starts with
 * login required, mailing through GreenMail (SMTPS on a free loopback port, trusted through the
 * test key store). The jobs build on each other, so they run in order.
 */
@ExtendWith(ApplicationExtension.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountsTest {
    /**
     * The admin's address once test 3 saves it; registration mails in test 4 are expected at this
     * address, not the registrant's.
     */
    private static final String ADMIN_EMAIL = "boss@quaretor.test";
    private static final String USER_EMAIL = "anna@quaretor.test";

    static {
        // Runs before the mail field's initializer because it comes first in the class text, so
        // the key store properties exist before GreenMail is configured.
        try {
            // The same PKCS12 file serves as GreenMail's server key and the JVM's trust store, so
            // the app's SMTPS client accepts the test certificate.
            String store = Path.of(AccountsTest.class.getResource("/greenmail-test.p12").toURI()).toString();
            System.setProperty("greenmail.tls.keystore.file", store);
            System.setProperty("javax.net.ssl.trustStore", store);
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        } catch (Exception e) {
            // A missing resource makes getResource return null; the resulting exception is wrapped
            // here and fails class initialisation, so no test runs.
            throw new IllegalStateException(e);
        }
        // Set during class initialisation so it is present before any test calls MainOrm.start.
        System.setProperty("quareTor.registrationUtility", "true");
    }

    /**
     * dynamicPort swaps 3465 for a free port. Disabling authentication lets the app send without a
     * GreenMail account. With per-method lifecycle off, one server runs for the whole class and
     * received messages accumulate, which is why mailedCode counts mails across tests.
     */
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(new ServerSetup(3465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication())
            .withPerMethodLifecycle(false);

    /** Stands in for GreenMail's HTTP API, the URL that SendEmailSSL checks the connection with. */
    private static HttpServer api;
    /**
     * Static because JUnit makes a new instance per test; test 4 stores the code and test 6 types
     * it.
     */
    private static String validationCode;
    /**
     * Set anew in start for each test, then read by assertMainWindowOf.
     */
    private Stage stage;

    @BeforeAll
    static void database() throws Exception {
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.start();
        FxToolkit.registerPrimaryStage();
        TestDb.mysql("quaretor_accounts");
        TestDb.connect();
        // With login required, each MainOrm start opens the login window first, which every test
        // begins from.
        ConnOrm.orm.addVariableSettings(DbSettings.requireLogin.name(), "true");
        System.setProperty("quareTor.mail.host", "127.0.0.1");
        // Read here because the dynamic SMTPS port is only known once the extension has started
        // the server, which happens before this method.
        System.setProperty("quareTor.mail.port", String.valueOf(mail.getSmtps().getPort()));
        System.setProperty("quareTor.mail.checkUrl", "http://127.0.0.1:" + api.getAddress().getPort());
    }

    @AfterAll
    static void stopApi() {
        api.stop(0);
    }

    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
        // Every test starts from this freshly opened window; state from earlier tests survives
        // only in the database, the inbox and static fields.
        new MainOrm().start(stage);
    }

    private static String text(String key) {
        // Expected texts come from the app's own bundle, so assertions follow whatever language it
        // loaded.
        return CsWindow.getLangBundle().getString(key);
    }

    private static void login(FxRobot robot, String login, String password) {
        // Text is set on the FX thread rather than typed, replacing anything already in the
        // fields; only the button is clicked as a user would.
        robot.interact(() -> {
            robot.lookup("#loginUserTextField").queryAs(TextField.class).setText(login);
            robot.lookup("#loginPasswordField").queryAs(PasswordField.class).setText(password);
        });
        robot.clickOn("#loginPageButton");
    }

    /** Waits for the alert, reads and closes it. */
    private static String alert(FxRobot robot) throws Exception {
        // Throws a timeout exception if no alert label appears within 10 seconds, failing the
        // test.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#alertLabel").tryQuery().isPresent());
        String text = robot.lookup("#alertLabel").queryAs(Label.class).getText();
        robot.clickOn("#exitButton");
        return text;
    }

    /** The code after the label in the count-th mail received, which must have gone to the address. */
    private static String mailedCode(int count, String to, String label) throws Exception {
        // Waits until at least count mails exist in total; messages are numbered from 1 across the
        // class, so the count-th sits at index count-1.
        assertTrue(mail.waitForIncomingEmail(10000, count));
        MimeMessage message = mail.getReceivedMessages()[count - 1];
        assertEquals(to, message.getAllRecipients()[0].toString());
        // The code is exactly 12 word characters after the label's table cell and a non-breaking
        // space, e.g. "Validation Code:</li></td><td class=x>&nbsp;" then 12 characters and "<"
        // yields those 12 characters.
        Matcher matcher = Pattern.compile(label + ":</li></td><td[^>]*>&nbsp;(\\w{12})<").matcher(GreenMailUtil.getBody(message));
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    private static UserQuareTor user(String login) throws Exception {
        // get(0) throws if no row has this login, which fails the calling test.
        return ConnOrm.getDaoTestUserReport().queryForEq("login", login).get(0);
    }

    private void assertMainWindowOf(String login) {
        // The main window's title ends with " - " and the login, e.g. "... - admin".
        assertTrue(stage.getTitle().endsWith(" - " + login), stage.getTitle());
        assertEquals(login, AppSettings.getCurrentUser());
    }

    @Test
    @Order(1)
    void adminLogsInAndAWrongPasswordIsRefused(FxRobot robot) throws Exception {
        login(robot, "admin", "Wrong123");
        assertEquals(text("invalidDataLogin"), alert(robot));
        login(robot, "admin", Register.ADMIN_DEFAULT_PASSWORD);
        assertMainWindowOf("admin");
        // An unknown login counts as not registered rather than raising an error.
        assertFalse(new Login().checkIsRegistered("nobody"));
    }

    private static List<TextField> openChangeAccountData(FxRobot robot) {
        // Opening Change account data asks for the credentials again, hence the second login.
        login(robot, "admin", Register.ADMIN_DEFAULT_PASSWORD);
        robot.clickOn(text("menu.options")).clickOn(text("menu.changeAccountData"));
        login(robot, "admin", Register.ADMIN_DEFAULT_PASSWORD);
        // Password fields are dropped, leaving the email field and its confirmation in grid order.
        return robot.lookup("#mainGrid .text-field").queryAllAs(TextField.class).stream()
                .filter(f -> !(f instanceof PasswordField)).collect(Collectors.toList());
    }

    @Test
    @Order(2)
    void aMarkedPasswordLeftOutDoesNotBlockSavingTheEmail(FxRobot robot) throws Exception {
        List<TextField> emails = openChangeAccountData(robot);
        // A password is typed and the change-password control is then clicked; saving must still
        // succeed with only the email pair filled.
        robot.clickOn("#passwordField").write("abc");
        robot.clickOn(text("changePass"));
        for (TextField field : emails) {
            robot.clickOn(field).write("first@quaretor.test");
        }
        robot.clickOn("#saveButton");
        assertEquals(text("accountDetailsSaved"), alert(robot));
    }

    @Test
    @Order(3)
    void theAdminsNewEmailIsStoredEncrypted(FxRobot robot) throws Exception {
        // the password pair that the last window left out is back, and saved
        List<TextField> emails = openChangeAccountData(robot);
        for (TextField field : emails) {
            robot.clickOn(field).write(ADMIN_EMAIL);
        }
        robot.clickOn("#passwordField").write("Chief123");
        robot.clickOn("#rePasswordField").write("Chief123");
        // an email edited after its confirmation is refused until both match again
        robot.clickOn(emails.get(0)).type(KeyCode.END).write("x");
        robot.clickOn("#saveButton");
        assertTrue(robot.lookup(text("compleateAll")).tryQuery().isPresent());
        robot.clickOn(emails.get(0)).type(KeyCode.END).type(KeyCode.BACK_SPACE);
        robot.clickOn("#saveButton");
        assertEquals(text("accountDetailsSaved"), alert(robot));
        assertTrue(new Login().checkPassword("admin", "Chief123"));

        UserQuareTor admin = user("admin");
        // The stored value equals the app's encryption of the address with its key and differs
        // from the plain text, while getEmail returns it decrypted.
        assertEquals(new UtilsDb().encrypt(ADMIN_EMAIL, AppSettings.getValueUtil()), admin.getEmailWithoutDecryption());
        assertNotEquals(ADMIN_EMAIL, admin.getEmailWithoutDecryption());
        assertEquals(ADMIN_EMAIL, admin.getEmail());
        assertEquals(ADMIN_EMAIL, AppSettings.getAdminEmail());
    }

    /** Fills the registration form, its password Secret12 confirmed, and the captcha. */
    private static void fillRegistration(FxRobot robot, String login, String email) throws Exception {
        robot.clickOn("#registerLabel");
        String[][] fields = {{"#nameTextField", "Anna"}, {"#surnameTextField", "Nowak"}, {"#loginTextField", login},
                {"#emailTextField", email}, {"#companyTextField", "Cold & <Chain>"}, {"#passwordField", "Secret12"},
                {"#rePasswordText", "Secret12"}};
        for (String[] field : fields) {
            robot.clickOn(field[0]).write(field[1]).type(KeyCode.END);
        }
        // the captcha is an image: its text is read from the controller that the button's handler holds
        Object handler = robot.lookup("#refreshCaptchaButton").queryButton().getOnAction();
        Field controllerField = handler.getClass().getDeclaredFields()[0];
        controllerField.setAccessible(true);
        Object controller = controllerField.get(handler);
        Field captcha = controller.getClass().getDeclaredField("captchaString");
        captcha.setAccessible(true);
        robot.clickOn("#captchaTextField").write((String) captcha.get(controller));
    }

    private static void register(FxRobot robot, String login, String email) throws Exception {
        fillRegistration(robot, login, email);
        robot.clickOn("#confirmButton");
        assertEquals(text("successRegister"), alert(robot));
    }

    @Test
    @Order(4)
    void aRegistrationStoresAnUnregisteredUserAndMailsTheCode(FxRobot robot) throws Exception {
        register(robot, "anowak", USER_EMAIL);
        UserQuareTor user = user("anowak");
        assertFalse(user.isRegistered());
        assertEquals(USER_EMAIL, user.getEmail());
        // The code goes to the admin's address saved in test 3, not to the registrant.
        validationCode = mailedCode(1, ADMIN_EMAIL, "Validation Code");
        // The database holds the code encrypted the same way as the email, not the mailed plain
        // text.
        assertEquals(new UtilsDb().encrypt(validationCode, AppSettings.getValueUtil()), user.getRegisteredKey());
        assertTrue(mail.getReceivedMessages()[0].getContent().toString().contains("&nbsp;Cold &amp; &lt;Chain&gt;<"));

        // the report edition mails the code in four parts, typed with an X after every third character
        System.setProperty("quareTor.createReport", "true");
        register(robot, "bkowal", "bea@quaretor.test");
        login(robot, "bkowal", "Secret12");
        // The lookahead keeps an X off the end: a 12-character code "ABCDEFGHIJKL" becomes
        // "ABCXDEFXGHIXJKL", four groups with three separators.
        robot.clickOn("#enterTextField").write(mailedCode(2, ADMIN_EMAIL, "Validation Code").replaceAll("(...)(?=.)", "$1X"))
                .type(KeyCode.ENTER);
        assertEquals(text("confirmedAfterCode"), alert(robot));
        // Cleared only after the alert, so the code check runs with the report edition set.
        System.clearProperty("quareTor.createReport");
        assertTrue(user("bkowal").isRegistered());
    }

    @Test
    @Order(5)
    void aChangedPasswordNeedsItsConfirmationAndSixCharacters(FxRobot robot) throws Exception {
        fillRegistration(robot, "cnowak", "cez@quaretor.test");
        // Changing the password after its confirmation leaves the pair unequal, which must be
        // refused.
        robot.clickOn("#passwordField").push(KeyCode.CONTROL, KeyCode.A).write("Other345");
        robot.clickOn("#confirmButton");
        assertEquals(text("checkFields"), alert(robot));
        robot.clickOn("#rePasswordText").push(KeyCode.CONTROL, KeyCode.A).write("A");
        // Both fields now match but hold one character, below the six required, so it is refused
        // again.
        robot.clickOn("#passwordField").push(KeyCode.CONTROL, KeyCode.A).write("A");
        robot.clickOn("#confirmButton");
        assertEquals(text("checkFields"), alert(robot));
        // The registration window is closed without registering, so cnowak is never stored.
        robot.interact(() -> robot.lookup("#confirmButton").query().getScene().getWindow().hide());
    }

    @Test
    @Order(6)
    void theMailedCodeRegistersTheUser(FxRobot robot) throws Exception {
        login(robot, "anowak", "Secret12");
        // A 12-character code that was never mailed is rejected and leaves the user unregistered.
        robot.clickOn("#enterTextField").write("ABCDEFGHJKLM").type(KeyCode.ENTER);
        assertTrue(robot.lookup(text("invalidCode")).tryQuery().isPresent());
        assertFalse(user("anowak").isRegistered());

        robot.clickOn("#enterTextField").push(KeyCode.CONTROL, KeyCode.A).write(validationCode).type(KeyCode.ENTER);
        assertEquals(text("confirmedAfterCode"), alert(robot));
        assertTrue(user("anowak").isRegistered());
        login(robot, "anowak", "Secret12");
        assertMainWindowOf("anowak");
    }

    @Test
    @Order(7)
    void aMailedResetKeySetsAPasswordThatLogsIn(FxRobot robot) throws Exception {
        robot.clickOn("#forgotLabel");
        // An address with no user behind it produces the noEmailStored alert and sends no mail.
        robot.clickOn("#enterTextField").write("nobody@quaretor.test").type(KeyCode.ENTER);
        assertEquals(text("noEmailStored"), alert(robot));
        robot.clickOn("#enterTextField").push(KeyCode.CONTROL, KeyCode.A).write(USER_EMAIL).type(KeyCode.ENTER);
        assertEquals(text("resetEmailSend"), alert(robot));
        // Third mail in the class, after the two registration codes, and addressed to the user
        // rather than the admin.
        String key = mailedCode(3, USER_EMAIL, "Reset key");
        // the admin's reset mail fails (closed port): its key goes, the first user's key (row 1) stays
        String port = System.setProperty("quareTor.mail.port", "1");
        robot.clickOn("#enterTextField").push(KeyCode.CONTROL, KeyCode.A).write(ADMIN_EMAIL).type(KeyCode.ENTER);
        assertEquals(text("errorDuringOperation"), alert(robot));
        System.setProperty("quareTor.mail.port", port);
        // After the failed send, the change-password table must hold only anowak's row from the
        // first request.
        assertEquals(1, ConnOrm.getDaoChangePassword().countOf());
        assertEquals("anowak", ConnOrm.getDaoChangePassword().queryForAll().get(0).getUserQuareTor().getLogin());

        robot.clickOn(text("receivedKey"));
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> robot.lookup(text("enterResetKey")).tryQuery().isPresent());
        robot.clickOn("#enterTextField").write(key).type(KeyCode.ENTER);
        robot.clickOn("#passwordField").write("NewPass7");
        robot.clickOn("#rePasswordField").write("NewPass7");
        robot.clickOn("#saveButton");
        assertEquals(text("accountDetailsSaved"), alert(robot));
        // Saving the new password removes the used reset row, leaving the table empty.
        assertEquals(0, ConnOrm.getDaoChangePassword().countOf());

        login(robot, "anowak", "NewPass7");
        assertMainWindowOf("anowak");
    }
}

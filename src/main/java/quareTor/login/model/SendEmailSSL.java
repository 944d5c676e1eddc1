/*
 * Builds and sends HTML emails over SSL SMTP with JavaMail: a registration notice to an
 * administrator that shows the validation code, a variant that shows a four-part code with sample
 * separators, and a reset-key email to a user. Each send builds fresh Properties and an
 * authenticated Session, makes a message with a fixed sender and the given recipient, wraps the
 * HTML in HTMLDataSource and calls Transport.send. Each returns true on success, or false after
 * printing the exception. Host, port and the connectivity probe URL can be overridden by system
 * properties, and checkConnection reports whether that URL can be reached.
 */
package quareTor.login.model;

import quareTor.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jetbrains.annotations.NotNull;

class SendEmailSSL {


    /**
     * Opening a connection with a 10-second connect timeout is the whole test; any IOException,
     * such as a timeout or unknown host, gives false, and HTTP connections are closed after
     * success.
     */
    boolean checkConnection() {
        try {
            URL url = new URL(System.getProperty("quareTor.mail.checkUrl", "http://www.google.com"));
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Sent to the adminEmail argument; the validation code is shown as given, followed by a
     * request to forward it to the account owner.
     */
    boolean sendEmail(String name, String surname, String login, String email, String company, String regKey, String adminEmail) {

        Properties prop = getProperties();
        Session session = getSession(prop);
        try {
            Message message = getMessage(adminEmail, session);
            message.setSubject("quareTor registration: " + login);
            String htmlString =
                        getBaseEmailString(name, surname, login, email, company, regKey)
                            + "<p>&nbsp;&nbsp;Please send email with the validation code to the account owner</p>"
                            + "</div>";
            message.setDataHandler(new DataHandler(new HTMLDataSource(htmlString)));
            Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sent to the user's own address; the subject carries the application name and the unescaped
     * login.
     */
    boolean sendEmail(String login, String email, String resetKey) {

        Properties prop = getProperties();
        Session session = getSession(prop);
        try {
            Message message = getMessage(email, session);
            message.setSubject(AppSettings.appName + " Reset password: " + login);
            String htmlString = getResetEmail(login, resetKey);
            message.setDataHandler(new DataHandler(new HTMLDataSource(htmlString)));
            Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Message getMessage(String recipient, Session session) throws MessagingException {
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress("noreply@mailer.example"));
        // InternetAddress.parse accepts a comma-separated list, so one recipient string can name
        // several addresses.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        return message;
    }

    /**
     * Port 465 with SSLSocketFactory means SSL from the first byte rather than an upgrade. The
     * same property feeds both port settings so they cannot disagree, and auth true makes the
     * session call the authenticator.
     */
    private Properties getProperties() {
        Properties prop = new Properties();
        prop.put("mail.smtp.host", System.getProperty("quareTor.mail.host", "smtp.gmail.com"));
        prop.put("mail.smtp.port", System.getProperty("quareTor.mail.port", "465"));
        prop.put("mail.smtp.auth", "true");
        prop.put("mail.smtp.socketFactory.port", System.getProperty("quareTor.mail.port", "465"));
        prop.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        return prop;
    }


    /**
     * The administrator recipient comes from AppSettings. The list needs at least four parts, or
     * get throws and false is returned.
     */
    boolean sendEmail(String name, String surname, String login, String email, String company, List<String> list){

        Properties prop = getProperties();
        Session session = getSession(prop);
        final String adminEmailReport = AppSettings.getAdminEmail();
        try {
            Message message = getMessage(adminEmailReport, session);
            message.setSubject("quareTor registration: " + login);
            // The parts are joined with nothing between them. For parts a, b, c, d the code reads
            // "abcd", and the samples below read a[*]b[*]c[*]d and aXbXcXd.
            String regKey = list.get(0) + list.get(1) + list.get(2) + list.get(3);
            String htmlString =
                        getBaseEmailString(name, surname, login, email, company, regKey)
                            + "<p>&nbsp;&nbsp;Please add special characters in the validation code, as in the example below:</p>"
                            + "<p>"+list.get(0)+"<strong style=\"color: blue; text-decoration: underline;\">[*]</strong>"+list.get(1)+"<strong style=\"color: blue; text-decoration: underline;\">[*]</strong>"+list.get(2)+"<strong style=\"color: blue; text-decoration: underline;\">[*]</strong>"+list.get(3)+"</p>"
                            + "<p>"+list.get(0)+"<strong style=\"color: blue; text-decoration: underline;\">X</strong>"+list.get(1)+"<strong style=\"color: blue; text-decoration: underline;\">X</strong>"+list.get(2)+"<strong style=\"color: blue; text-decoration: underline;\">X</strong>"+list.get(3)+"</p>"
                            + "<h4>and send email with this code to the account owner</h4>"
                            + "</div>";
            message.setDataHandler(new DataHandler(new HTMLDataSource(htmlString)));
            Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @NotNull
    private Session getSession(Properties prop) {
        // A new Session is built on each call; its authenticator supplies the sending account's
        // credentials when the server asks.
        return Session.getInstance(prop,
                new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication("noreply@mailer.example", "PASSWORD_PLACEHOLDER");
                    }
                });
    }

    /**
     * The typed fields pass through escapeHtml, but regKey is inserted as is; the second div is
     * left open, and each caller appends its own text and the closing tag.
     */
    private String getBaseEmailString(String name, String surname, String login, String email, String company, String regKey) {
        return  "<div style=\"text-align:center;\">"
                    +"<h2>QuareTor REGISTRATION</h2>"
                +"</div>"
                +"<div style=\"max-width : 800px; margin:auto;\">"
                    +"<h2>&nbsp;&nbsp;Hi!</h2>"
                    +"<h2>&nbsp;\n" +
                "The new user has registered:</h2>"
                    +"<table style=\"width: 800px;\">"
                        +"<tr>"
                            +"<td style=\"width: 140px;\"><li>Name:</li></td>"
                            +"<td style=\"width: 660px;\">&nbsp;"+ escapeHtml(name) +"</td>"
                        +"</tr>"
                        +"<tr>"
                            +"<td style=\"width: 140px;\"><li>Surname:</li></td>"
                            +"<td style=\"width: 660px;\">&nbsp;"+ escapeHtml(surname) +"</td>"
                        +"</tr>"
                        +"<tr>"
                            +"<td style=\"width: 140px;\"><li>Login:</li></td>"
                            +"<td style=\"width: 660px;\">&nbsp;"+ escapeHtml(login) +"</td>"
                        +"</tr>"
                        +"<tr>"
                            +"<td style=\"width: 140px;\"><li>E:mail:</li></td>"
                            +"<td style=\"width: 660px;\">&nbsp;"+ escapeHtml(email) +"</td>"
                        +"</tr>"
                        +"<tr>"
                            +"<td style=\"width: 140px;\"><li>Company:</li></td>"
                            +"<td style=\"width: 660px;\">&nbsp;"+ escapeHtml(company) +"</td>"
                        +"</tr>"
                        +"<tr>"
                            +"<td style=\"width: 140px;\"><li>Validation Code:</li></td>"
                            +"<td style=\"width: 660px;\">&nbsp;"+ regKey + "</td>"
                        +"</tr>"
                    +"</table>";
    }

    /**
     * The typed values go into the HTML as text: markup characters are written as entities.
     */
    private static String escapeHtml(String value) {
        // The ampersand is replaced first so that entities made by later replacements are not
        // escaped again: "<a&b>" becomes "&lt;a&amp;b&gt;". A null value throws, which the senders
        // catch and report as false.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * The login is escaped and the key inserted as is; the stated 24-hour validity is what
     * deleteOldResetCode enforces.
     */
    private String getResetEmail(String login, String resetKey) {
        return  "<div style=\"text-align:center;\">"
                +"<h2>RESET Key: " + AppSettings.appName +"</h2>"
                +"</div>"
                +"<div style=\"max-width : 800px; margin:auto;\">"
                +"<h2>&nbsp;&nbsp;Hi "+ escapeHtml(login) +"!</h2>"
                +"<h2>&nbsp;\n" +
                "Your reset key is below:</h2>"
                +"<table style=\"width: 800px;\">"
                +"<tr>"
                +"<td style=\"width: 140px;\"><li>Reset key:</li></td>"
                +"<td style=\"width: 660px;\">&nbsp;"+ resetKey + "</td>"
                +"</tr>"
                +"</table>"
                +"<p>&nbsp;&nbsp;Your key is valid 24H</p>"
                + "</div>";
    }

    /**
     * Read-only DataSource over a fixed HTML string, used so the message body is sent as HTML.
     */
    private class HTMLDataSource implements DataSource {

        private String html;

        private HTMLDataSource(String htmlString) {
            html = htmlString;
        }

        // Return html string in an InputStream.
        // A new stream must be returned each time.
        public InputStream getInputStream() throws IOException {
            if (html == null) throw new IOException("html message is null!");
            return new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8));
        }

        public OutputStream getOutputStream() throws IOException {
            // Always throws, because the message only ever reads from this source.
            throw new IOException("This DataHandler cannot write HTML");
        }

        public String getContentType() {
            // Declares UTF-8, the same charset getInputStream uses to turn the string into bytes.
            return "text/html; charset=UTF-8";
        }

        public String getName() {
            return "HTMLDataSource";
        }
    }
}

package quareTor.login.controller;

/**
 * The simple form fields whose validity a VerificationListener is told about.
 */
public enum VerifyEnum {
    name, surname, company
}

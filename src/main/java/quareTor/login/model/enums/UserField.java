package quareTor.login.model.enums;

/**
 * The fields of a registration form, as RegisterController hands them to Register.
 */
public enum UserField {
    name, surname, login, password, email, company
}

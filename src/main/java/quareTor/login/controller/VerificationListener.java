package quareTor.login.controller;

/**
 * Told whether a checked form field currently holds a valid value.
 */
@FunctionalInterface
public interface VerificationListener {
    void verify(VerifyEnum value, boolean isCorrect);
}

package quareTor.helpers.enums.testReportEnum;

/**
 * Which choice boxes an entity fills on the test report screen. The ordinals of type, model and
 * rf are the depth of a device under its EUT (TestReportController.getChoiceBoxes); skip is the EUT
 * itself; order and user pick the entity boxes by description.
 */
public enum ModeChoiceEnum {
    type("type"),
    model("model"),
    rf("rf"),
    skip("skip"),
    order("order"),
    user("user");

    private final String description;

    ModeChoiceEnum(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

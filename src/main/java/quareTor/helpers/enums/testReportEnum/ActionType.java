package quareTor.helpers.enums.testReportEnum;

/**
 * Actions of the test report screen, in triples of add, edit and delete per entity, so that every
 * third constant from editOrderEntity is an edit (TestReportController.isEdit relies on it).
 */
public enum ActionType {
    addOrderEntity, editOrderEntity, deleteOrderEntity,
    addEut, editEut, deleteEut,
    addType, editType, deleteType,
    addModel, editModel, deleteModel,
    addFreq, editFreq, deleteFreq,
    addUser, editUser, deleteUser
}

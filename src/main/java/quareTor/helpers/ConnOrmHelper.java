package quareTor.helpers;

import quareTor.model.databaseModel.entityTestReport.UserQuareTor;
import quareTor.model.databaseModel.entityTestReport.device.interfaces.ReportDevice;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries of the test report screen on the shared connection.
 */
public class ConnOrmHelper {

    /**
     * @return the DAO of the entity's own class
     */
    @SuppressWarnings("unchecked")
    public Dao<EntityTestReport, Integer> returnDaoEntity(EntityTestReport entity) throws SQLException {
        return (Dao<EntityTestReport, Integer>) DaoManager.createDao(ConnOrm.getConnectionSource(), entity.getClass());
    }

    /**
     * @return all EUTs by name
     */
    public List<ReportDevice> getEutList() throws SQLException {
        return new ArrayList<>(ConnOrm.getDaoEutReport().queryBuilder().orderBy("name", true).query());
    }

    /**
     * @return all order entities by name
     */
    public List<EntityTestReport> getOrderEntityList() throws SQLException {
        return new ArrayList<>(ConnOrm.getDaoOrderEntityReport().queryBuilder().orderBy("name", true).query());
    }

    /**
     * @return the users who may be named as testers: registered accounts and the testers added on
     * the report screen (registered key ""), by name; accounts waiting for their code are left out
     */
    public List<EntityTestReport> getUserList() throws SQLException {
        List<UserQuareTor> users = ConnOrm.getDaoTestUserReport().queryBuilder().orderBy("name", true)
                .where().eq("registered", true).or().eq("registered_key", "").query();
        return new ArrayList<>(users);
    }
}

// Stand-in for the form platform's database access: parameterised SQL through JDBC on H2, one schema a route.
package kd.bos.db;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

import kd.bos.exception.KDBizException;

public class DB {

    // The database's location: the setting kd.db.url, else an in-memory database.
    private static final String URL = System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
    // The host's own tables, then those of the app deployed on it, created when the database opens.
    private static final String[] SCHEMAS = {"/db/host.sql", "/db/hrptc.sql"};

    private static boolean opened;

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (Connection connection = open(route); PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection connection = open(route); PreparedStatement statement = prepare(connection, sql, params);
             ResultSet resultSet = statement.executeQuery()) {
            return handler.handle(resultSet);
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /**
     * Unlike the platform's database layer, this stub builds its tables from the listed scripts on
     * the first connection only, then uses the route key in upper case as the H2 schema, so a
     * route must name a schema those scripts create.
     */
    private static synchronized Connection open(DBRoute route) throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(URL);
        Connection connection = dataSource.getConnection();
        if (!opened) {
            for (String schema : SCHEMAS) {
                try (Reader reader = new InputStreamReader(DB.class.getResourceAsStream(schema), StandardCharsets.UTF_8)) {
                    RunScript.execute(connection, reader);
                }
            }
            opened = true;
        }
        connection.setSchema(route.getRouteKey().toUpperCase(Locale.ROOT));
        return connection;
    }
}

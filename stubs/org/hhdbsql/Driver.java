// Stand-in for the HH database JDBC driver: the PostgreSQL driver under the name the code gives,
// so URLs are jdbc:postgresql://host:port/db.
package org.hhdbsql;

import java.sql.DriverManager;
import java.sql.SQLException;

public class Driver extends org.postgresql.Driver {

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}

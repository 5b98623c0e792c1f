/*
 * Builds the shared test state for both databases. Each connection helper drops every table the
 * tests may create, along with the product sequence, recreates dept and emp with a database-made
 * key and inserts fixed rows. Keys therefore start at 1, and the next generated ids are 3 for dept
 * and 4 for emp. The nested classes are the annotated entities the tests map. The helpers run raw
 * statements and read rows back, so tests can check results without going through the mapper.
 */
package org.lorravio.client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.lorravio.tools.Col;
import org.lorravio.tools.Primary;
import org.lorravio.tools.Table;

/**
 * The test databases from scripts/start-databases.sh, and a dept and an emp table:
 * Sales(1), Lab(2); Ann(1, Sales, 3000), Bob(2, Lab, 2000), Cid(3, Sales, 1000).
 */
final class Fixture {
    /**
     * Every table any test might create. drop runs before each test and again after it, so shift,
     * product and imported, which single tests create, must be listed here or they would survive
     * into the next run.
     */
    static final String[] TABLES = {"emp", "dept", "shift", "product", "imported"};

    @Table(name = "dept")
    public static class Dept {
        /**
         * The database makes this key, so save leaves it out and returns the generated value.
         */
        @Primary(auto = true) Integer id;
        /**
         * Maps the field to the dept_name column.
         */
        @Col(name = "dept_name") String name;

        public Dept() {
        }

        Dept(Integer id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @Table(name = "emp")
    public static class Emp {
        @Primary(auto = true) Integer id;
        String name;
        /**
         * Stored in dept_id as the referenced Dept's id field. Reads load it back as a Dept with
         * its name filled in.
         */
        @Col(name = "dept_id", reference = "id") Dept dept;
        Double salary;
        /**
         * Never stored: the save test sets it and still finds only four columns in emp.
         */
        @Col(isTransient = true) String note;

        public Emp() {
        }

        Emp(String name, Dept dept, Double salary) {
            this.name = name;
            this.dept = dept;
            this.salary = salary;
        }
    }

    @Table(name = "shift")
    public static class Shift {
        @Primary Integer id;
        LocalTime starts;
        /**
         * A TIME column read into a Duration: 02:15:00 becomes 135 minutes.
         */
        Duration length;

        public Shift() {
        }
    }

    @Table(name = "product")
    public static class Product {
        /**
         * The key is the prefix followed by the next product_seq value, so the first two saves
         * give PRD1 and then PRD2.
         */
        @Primary(isSequence = true, sequenceName = "product_seq", prefixe = "PRD") String code;
        String label;

        public Product() {
        }
    }

    static Connection postgres() throws SQLException {
        return create(DriverManager.getConnection("jdbc:postgresql://localhost:5432/backend", "backend", "backend"), "SERIAL");
    }

    /**
     * MariaDB has no SERIAL-style key there, so it gets INT AUTO_INCREMENT.
     */
    static Connection mariadb() throws SQLException {
        return create(DriverManager.getConnection("jdbc:mariadb://localhost:3306/backend", "backend", "backend"), "INT AUTO_INCREMENT");
    }

    /**
     * Drops first, so a table left behind by a failed run cannot make CREATE fail. dept is filled
     * before emp, which gives Sales id 1 and Lab id 2, the ids the emp rows refer to.
     */
    private static Connection create(Connection connection, String autoKey) throws SQLException {
        drop(connection);
        update(connection, "CREATE TABLE dept (id " + autoKey + " PRIMARY KEY, dept_name VARCHAR(40))",
                "CREATE TABLE emp (id " + autoKey + " PRIMARY KEY, name VARCHAR(40), dept_id INT, salary DOUBLE PRECISION)",
                "INSERT INTO dept (dept_name) VALUES ('Sales'), ('Lab')",
                "INSERT INTO emp (name, dept_id, salary) VALUES ('Ann', 1, 3000), ('Bob', 2, 2000), ('Cid', 1, 1000)");
        return connection;
    }

    /**
     * IF EXISTS lets this run whether or not a test created the table.
     */
    static void drop(Connection connection) throws SQLException {
        for (String table : TABLES)
            update(connection, "DROP TABLE IF EXISTS " + table);
        // The sequence is not a table, so it is dropped apart from the list.
        update(connection, "DROP SEQUENCE IF EXISTS product_seq");
    }

    /**
     * Statements run in the order given.
     */
    static void update(Connection connection, String... statements) throws SQLException {
        // One Statement serves every statement and is closed even when one throws. The first
        // failure stops the rest.
        try (Statement statement = connection.createStatement()) {
            for (String sql : statements)
                statement.executeUpdate(sql);
        }
    }

    /** Each row of the query, as a list of its values. */
    static List<List<Object>> rows(Connection connection, String query) throws SQLException {
        // Rows come back in the order the query returns them.
        List<List<Object>> rows = new ArrayList<>();
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(query)) {
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                // getObject yields the driver's own Java types, which the tests compare with
                // values such as Integer 4 and Double 500.0.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.add(rs.getObject(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Keeps the list's order, so tests that use it also check the order in which entities come
     * back.
     */
    static List<String> names(List<Emp> emps) {
        return emps.stream().map(e -> e.name).toList();
    }
}

/*
 * Runs each GenericEntity job against PostgreSQL, and repeats on MariaDB the ones that depend on
 * the dialect: paging, range limits, extremes, deleting by a string key and CSV import. open
 * rebuilds emp and dept on both connections before every test, and close drops all tables
 * afterward, so no test sees another's data. Expected values are traced from the three fixture
 * employees: Ann at 3000 and Cid at 1000 in dept 1, and Bob at 2000 in dept 2. Results are checked
 * through the mapper's own find methods or with raw SQL through Fixture.rows.
 */
package org.lorravio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorravio.client.Fixture.names;
import static org.lorravio.client.Fixture.rows;
import static org.lorravio.client.Fixture.update;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorravio.client.Fixture.Dept;
import org.lorravio.client.Fixture.Emp;
import org.lorravio.client.Fixture.Product;
import org.lorravio.client.Fixture.Shift;
import org.lorravio.dev.Table;
import org.lorravio.error.EntityNotFoundException;
import org.lorravio.tools.RangeParam;
import org.lorravio.tools.RowResult;

/** Each job on PostgreSQL, and the MySQL-dialect branches on MariaDB. */
class GenericEntityTest {
    /**
     * JUnit makes a fresh folder for each test and removes it afterward, so exported and imported
     * files never collide.
     */
    @TempDir
    Path dir;
    Connection pg;
    Connection my;
    GenericEntity dao;
    GenericEntity myDao;

    @BeforeEach
    void open() throws SQLException {
        // Each helper drops and recreates the tables, so every test starts with emp ids 1 to 3 and
        // dept ids 1 and 2.
        pg = Fixture.postgres();
        my = Fixture.mariadb();
        dao = new GenericEntity(pg);
        myDao = new GenericEntity(my);
    }

    @AfterEach
    void close() throws SQLException {
        // The transactions test closes pg, so a new connection is opened just to drop the tables.
        // Autocommit is switched back on in case a test left it off, so the drops take effect.
        for (Connection connection : List.of(pg.isClosed() ? Fixture.postgres() : pg, my)) {
            connection.setAutoCommit(true);
            Fixture.drop(connection);
            connection.close();
        }
    }

    @Test
    void saveWritesMappedColumnsAndReturnsTheAutoKey() throws Exception {
        // The referenced Dept needs only its id for the stored dept_id.
        Emp dan = new Emp("Dan", new Dept(2, "Lab"), 500.0);
        dan.note = "not stored";
        // Dan takes the next emp key, 4, and Ops the next dept key, 3.
        assertEquals(4, dao.save(dan));
        assertEquals(3, dao.save(new Dept(null, "Ops")));
        // Only the four mapped columns hold values; the note field is not among them.
        assertEquals(List.of(List.of(4, "Dan", 2, 500.0)), rows(pg, "SELECT * FROM emp WHERE id = 4"));
        assertEquals(List.of(List.of(3, "Ops")), rows(pg, "SELECT * FROM dept WHERE id = 3"));
        // A 41-character name overflows VARCHAR(40), so save throws SQLException.
        assertThrows(SQLException.class, () -> dao.save(new Emp("x".repeat(41), new Dept(2, "Lab"), 1.0)));
        // Autocommit must still be on after the failed save, and the next save succeeds with key
        // 5.
        assertTrue(pg.getAutoCommit());
        assertEquals(5, dao.save(new Emp("Eve", new Dept(2, "Lab"), 1.0)));
    }

    @Test
    void saveWritesASequenceKeyOnPostgresAndRefusesItOnMariaDb() throws Exception {
        // Only this test creates the sequence and the product table; the fixture drops both
        // afterward.
        update(pg, "CREATE SEQUENCE product_seq", "CREATE TABLE product (code VARCHAR(10) PRIMARY KEY, label VARCHAR(20))");
        Product product = new Product();
        product.label = "pen";
        // Each save of the same object draws a new sequence value, giving PRD1 and then PRD2.
        assertEquals("PRD1", dao.save(product));
        assertEquals("PRD2", dao.save(product));
        assertEquals(List.of(List.of("PRD1", "pen"), List.of("PRD2", "pen")), rows(pg, "SELECT * FROM product ORDER BY code"));
        // A sequence key is refused on MariaDB with exactly this message.
        Exception e = assertThrows(Exception.class, () -> myDao.save(product));
        assertEquals("MARIADB non prise en charge pour un sequence", e.getMessage());
    }

    @Test
    void findByIdReadsReferencesAndTimes() throws Exception {
        // The reference column is loaded as a full entity: dept_id 1 becomes a Dept named Sales.
        Emp ann = dao.findById("1", Emp.class);
        assertEquals("Ann", ann.name);
        assertEquals(3000.0, ann.salary);
        assertEquals("Sales", ann.dept.name);
        update(pg, "CREATE TABLE shift (id INT PRIMARY KEY, starts TIME, length TIME)",
                "INSERT INTO shift VALUES (7, '08:30:00', '02:15:00')");
        // A TIME field mapped to LocalTime keeps 08:30, while one mapped to Duration counts from
        // midnight, so 02:15 gives 135 minutes.
        Shift shift = dao.findById("7", Shift.class);
        assertEquals(LocalTime.of(8, 30), shift.starts);
        assertEquals(Duration.ofMinutes(135), shift.length);
        // There is no row with id 9, so findById throws instead of returning null.
        assertThrows(EntityNotFoundException.class, () -> dao.findById("9", Emp.class));
        // Eve has no dept and no salary, and shift 8 has NULL times. Each null column must leave
        // its field null, the reference included.
        update(pg, "INSERT INTO emp (name) VALUES ('Eve')", "INSERT INTO shift VALUES (8, NULL, NULL)");
        Emp eve = dao.findById("4", Emp.class);
        assertNull(eve.dept);
        assertNull(eve.salary);
        Shift open = dao.findById("8", Shift.class);
        assertNull(open.starts);
        assertNull(open.length);
    }

    @Test
    void findAllAndPagesOnBothDialects() throws Exception {
        // Both dialects must give the same results in the same order.
        for (GenericEntity entity : List.of(dao, myDao)) {
            assertEquals(List.of("Ann", "Bob", "Cid"), names(entity.findAll(Emp.class)));
            // With one count, findOffset returns that many rows from the start.
            assertEquals(List.of("Ann", "Bob"), names(entity.findOffset(Emp.class, 2)));
            // With two counts the first is skipped rows and the second a limit: skipping 1 and
            // taking 2 gives Bob and Cid.
            assertEquals(List.of("Bob", "Cid"), names(entity.findOffset(Emp.class, 1, 2)));
        }
    }

    @Test
    void findWhereWhereArgsAndWhen() throws Exception {
        // The condition is raw SQL text.
        assertEquals(List.of("Ann", "Bob"), names(dao.findWhere(Emp.class, "salary > 1500")));
        // The values are bound to the ? marks in order: dept 1 and salary under 2000 leave only
        // Cid.
        assertEquals(List.of("Cid"), names(dao.findWhereArgs(Emp.class, "dept_id = ? AND salary < ?", 1, 2000.0)));
        // findWhen takes a clause such as ORDER BY, here sorting salaries 1000, 2000, 3000.
        assertEquals(List.of("Cid", "Bob", "Ann"), names(dao.findWhen(Emp.class, "ORDER BY salary")));
    }

    @Test
    void findWhereMatchesTheNonNullFieldsOfAnExample() throws Exception {
        // Only non-null fields of the example become conditions: dept id 1 matches Ann and Cid,
        // and the null name and null dept name are ignored.
        assertEquals(List.of("Ann", "Cid"), names(dao.findWhere(Emp.class, new Emp(null, new Dept(1, null), null))));
        // Adding salary 1000 narrows the match to Cid.
        assertEquals(List.of("Cid"), names(dao.findWhere(Emp.class, new Emp(null, new Dept(1, null), 1000.0))));
    }

    @Test
    void findInRangeOrdersLimitsAndPagesOnBothDialects() throws Exception {
        // Salaries from 500 to 2500 are Bob's and Cid's. Ordering sorts them ascending, so Cid at
        // 1000 comes first.
        assertEquals(List.of("Cid", "Bob"), names(dao.findInRange(500.0, 2500.0, Emp.class, "salary", true)));
        // The ranges are combined: salary 0 to 5000 and id 2 to 3 leave Bob and Cid, sorted by
        // salary only.
        List<RangeParam> ranges = List.of(new RangeParam("salary", 0, 5000, true), new RangeParam("id", 2, 3, false));
        // A limit of 1 keeps just Cid.
        assertEquals(List.of("Cid"), names(dao.findInRange(ranges, Emp.class, 1)));
        // All three sorted by salary are Cid, Bob, Ann. Skipping 1 and taking 2 gives Bob and Ann
        // on both dialects.
        for (GenericEntity entity : List.of(dao, myDao))
            assertEquals(List.of("Bob", "Ann"), names(entity.findInRange(new RangeParam("salary", 0, 5000, true), Emp.class, 1, 2)));
    }

    @Test
    void findExtremityAndExtreme() throws Exception {
        // The function name is matched in any case, since both the MAX constant and min work.
        assertEquals("Ann", dao.findExtremity(Emp.class, "salary", GenericEntity.MAX).name);
        assertEquals("Cid", dao.findExtremity(Emp.class, "salary", "min").name);
        // Bob, top salary in dept 2, also passes salary < 2500.
        assertEquals("Bob", dao.findExtreme(Emp.class, "salary", "MAX", "salary < 2500", "dept_id = 2").name);
        // Cid passes both conditions for dept 1, yet null comes back. The extreme is therefore not
        // just the largest salary among rows that pass both.
        assertNull(dao.findExtreme(Emp.class, "salary", "MAX", "salary < 2500", "dept_id = 1"));
        // A blank condition adds nothing, so dept 1's top salary, Ann's, is returned.
        assertEquals("Ann", myDao.findExtreme(Emp.class, "salary", "MAX", " ", "dept_id = 1").name);
    }

    @Test
    void updateWritesTheChangedFields() throws Exception {
        // Every mapped field is rewritten by primary key, and the new Dept is stored as its id, 1.
        Emp bob = dao.findById("2", Emp.class);
        bob.name = "Rob";
        bob.dept = new Dept(1, "Sales");
        bob.salary = 2500.0;
        // The whole row is compared afterward, so the name, the reference and the salary must all
        // change.
        dao.update(bob);
        assertEquals(List.of(List.of(2, "Rob", 1, 2500.0)), rows(pg, "SELECT * FROM emp WHERE id = 2"));
    }

    @Test
    void deleteByEntityByKeyAndAll() throws Exception {
        // delete takes a loaded entity, or a class with a key given as an int or a string.
        dao.delete(dao.findById("1", Emp.class));
        dao.delete(Emp.class, 2);
        assertEquals(List.of("Cid"), names(dao.findAll(Emp.class)));
        // MariaDB still holds all three rows, because each connection has its own database, so
        // deleting Cid there leaves Ann and Bob.
        myDao.delete(Emp.class, "3");
        assertEquals(List.of("Ann", "Bob"), names(myDao.findAll(Emp.class)));
        // deleteAll empties the table.
        dao.deleteAll(Emp.class);
        assertTrue(dao.findAll(Emp.class).isEmpty());
    }

    @Test
    void exportTableWritesCsvAndJson() throws Exception {
        // Removing Bob leaves two rows, and the quote put into the Sales name tests escaping in
        // the JSON export.
        update(pg, "DELETE FROM emp WHERE id = 2", "UPDATE dept SET dept_name = 'Sa\"les' WHERE id = 1");
        Path csv = dir.resolve("emp.csv");
        Path json = dir.resolve("emp.json");
        // Format names are matched in any case: csv and JSON both work.
        dao.exportTable("csv", Emp.class, csv.toString());
        dao.exportTable("JSON", Emp.class, json.toString());
        // The CSV export quotes headers and text and leaves numbers bare, with a blank line after
        // the header. The reference is written as its id.
        assertEquals("\"id\",\"name\",\"dept_id\",\"salary\"\n\n1,\"Ann\",1,3000.0\n3,\"Cid\",1,1000.0\n", Files.readString(csv));
        // In JSON a reference becomes the nested referenced row under its column names. Every
        // value is quoted, and the quote in the name is escaped.
        String sales = "{\n\t\t\t\t\"id\": \"1\",\n\t\t\t\t\"dept_name\": \"Sa\\\"les\"\n\t\t},\n";
        assertEquals("[\n\t{\n\t\t\"id\": \"1\",\n\t\t\"name\": \"Ann\",\n\t\t\"dept_id\": " + sales + "\t\t\"salary\": \"3000.0\"\n\t},\n"
                + "\t{\n\t\t\"id\": \"3\",\n\t\t\"name\": \"Cid\",\n\t\t\"dept_id\": " + sales + "\t\t\"salary\": \"1000.0\"\n\t}\n]",
                Files.readString(json));
        // An unsupported format such as xml raises IllegalAccessException.
        assertThrows(IllegalAccessException.class, () -> dao.exportTable("xml", Emp.class, csv.toString()));
        update(pg, "DELETE FROM emp");
        dao.exportTable("csv", Emp.class, csv.toString());
        // An empty table still gets the header and the blank line.
        assertEquals("\"id\",\"name\",\"dept_id\",\"salary\"\n\n", Files.readString(csv));
        update(pg, "INSERT INTO emp (name) VALUES ('Eve')");
        dao.exportTable("csv", Emp.class, csv.toString());
        // Null columns are written as the word null.
        assertEquals("\"id\",\"name\",\"dept_id\",\"salary\"\n\n4,\"Eve\",null,null\n", Files.readString(csv));
    }

    @Test
    void exportToJsonGivesTheEntitiesAsAString() throws Exception {
        // Cid's new name holds both a quote and a backslash, to test escaping.
        update(pg, "DELETE FROM emp WHERE id = 2", "UPDATE emp SET name = 'C\"i\\d' WHERE id = 3");
        // exportToJSON uses field names, not column names, nests the reference by its fields and
        // escapes both the quote and the backslash.
        assertEquals("[{\"id\":\"1\",\"name\":\"Ann\",\"dept\":{\"id\":\"1\",\"name\":\"Sales\"},\"salary\":\"3000.0\"},"
                + "{\"id\":\"3\",\"name\":\"C\\\"i\\\\d\",\"dept\":{\"id\":\"1\",\"name\":\"Sales\"},\"salary\":\"1000.0\"}]",
                dao.exportToJSON(Emp.class));
        update(pg, "CREATE TABLE shift (id INT PRIMARY KEY, starts TIME, length TIME)", "INSERT INTO shift VALUES (7, '08:30:00', '02:15:00')");
        // Time values are written in their toString forms: 08:30 for the LocalTime and PT2H15M for
        // the Duration.
        assertEquals("[{\"id\":\"7\",\"starts\":\"08:30\",\"length\":\"PT2H15M\"}]", dao.exportToJSON(Shift.class));
    }

    @Test
    void executeRawSql() throws Exception {
        // executeToList maps the rows of a raw query onto the class, binding the ? values in
        // order.
        assertEquals(List.of("Ann", "Bob"), names(dao.executeToList(Emp.class, "SELECT * FROM emp WHERE salary > ?", 1500.0)));
        // execute returns the labels, alias included, and rows keyed by 1-based position.
        RowResult result = dao.execute("SELECT name, salary AS pay FROM emp WHERE id = ?", 1);
        assertEquals(List.of("name", "pay"), result.getColumnNames());
        assertEquals(List.of(Map.of(1, "Ann", 2, 3000.0)), result.getRows());
        // executeUpdate returns the number of rows changed: Ann and Cid in dept 1 make 2.
        assertEquals(2, dao.executeUpdate("UPDATE emp SET salary = ? WHERE dept_id = ?", 1.0, 1));
    }

    @Test
    void exportTableToCsvQuotesTheDelimiterAndWritesNull() throws Exception {
        // Leaves Ann and an Eve-less row whose name holds the delimiter and whose other columns
        // are null.
        update(pg, "DELETE FROM emp WHERE id > 1", "INSERT INTO emp (name) VALUES ('A;B')");
        Path csv = dir.resolve("emp.csv");
        // Exports by table name with a chosen delimiter.
        dao.exportTableToCsv("emp", csv.toString(), ";");
        // The header is unquoted, and only a value holding the delimiter is quoted. Nulls appear
        // as null, and the salary 3000 has no decimal part here, unlike the entity export.
        assertEquals("id;name;dept_id;salary\n1;Ann;1;3000\n4;\"A;B\";null;null\n", Files.readString(csv));
    }

    @Test
    void importCsvToTableConvertsEachColumnType() throws Exception {
        // One column of each type the importer must convert.
        update(pg, "CREATE TABLE imported (d DATE, ts TIMESTAMP, t TIME, ok BOOLEAN, amount NUMERIC(6,2), label VARCHAR(9), big BIGINT)");
        // The first line names the columns. The cells test a comma decimal, t and f booleans, NULL
        // markers, a quoted cell holding the delimiter and a long BIGINT.
        Path csv = write("d;ts;t;ok;amount;label;big",
                "2024-01-31;2024-01-31 10:20:30;02:15:00;t;3,5;\"x;y\";9007199254740993",
                "2024-02-01;2024-02-01 00:00:00;NULL;f;7;NULL;NULL");
        // Each cell is converted to its column's type. 3,5 is stored as 3.50, t and f become
        // booleans, NULL becomes SQL null, the quoted cell keeps its semicolon and the BIGINT
        // keeps every digit.
        dao.importCsvToTable("imported", csv.toString(), ";", false, false);
        assertEquals("[[2024-01-31, 2024-01-31 10:20:30.0, 02:15:00, true, 3.50, x;y, 9007199254740993], [2024-02-01, 2024-02-01 00:00:00.0, null, false, 7.00, null, null]]",
                rows(pg, "SELECT * FROM imported ORDER BY d").toString());
        // The same import on MariaDB, which uses DATETIME and DECIMAL.
        update(my, "CREATE TABLE imported (d DATE, ts DATETIME, t TIME, ok BOOLEAN, amount DECIMAL(6,2), label VARCHAR(9))");
        // Here the boolean is written as 1 and is read back as true.
        myDao.importCsvToTable("imported", write("d;ts;t;ok;amount;label", "2024-01-31;2024-01-31 10:20:30;02:15:00;1;3,5;\"x;y\"").toString(), ";", false, false);
        assertEquals("[[2024-01-31, 2024-01-31 10:20:30.0, 02:15:00, true, 3.50, x;y]]", rows(my, "SELECT * FROM imported").toString());
    }

    @Test
    void importCsvToTableHandlesDuplicates() throws Exception {
        // The table has no unique key, so any duplicate refusal below comes from the importer, not
        // the database.
        update(pg, "CREATE TABLE imported (label VARCHAR(9), n INT)");
        dao.importCsvToTable("imported", write("label;n", "A;1").toString(), ";", false, false);
        String again = write("label;n", "B;2", "A;1").toString();
        // With both flags false, a line equal to a stored row raises SQLException.
        assertThrows(SQLException.class, () -> dao.importCsvToTable("imported", again, ";", false, false));
        // None of that file is kept, not even the new B line before the duplicate.
        assertEquals("[[A, 1]]", rows(pg, "SELECT * FROM imported ORDER BY label").toString());
        // The last flag skips failing lines: A;1 is left out and B;2 is inserted.
        dao.importCsvToTable("imported", again, ";", false, true);
        assertEquals("[[A, 1], [B, 2]]", rows(pg, "SELECT * FROM imported ORDER BY label").toString());
        // The fourth flag allows duplicates, so both lines are inserted again.
        dao.importCsvToTable("imported", again, ";", true, false);
        assertEquals("[[A, 1], [A, 1], [B, 2], [B, 2]]", rows(pg, "SELECT * FROM imported ORDER BY label").toString());
        // A label longer than nine characters fails VARCHAR(9). With the last flag that line is
        // skipped and C;3 is still inserted.
        dao.importCsvToTable("imported", write("label;n", "TOO LONG LABEL;5", "C;3").toString(), ";", false, true);
        assertEquals("[[A, 1], [A, 1], [B, 2], [B, 2], [C, 3]]", rows(pg, "SELECT * FROM imported ORDER BY label").toString());
        // A file with no lines, not even a header, raises IOException.
        assertThrows(IOException.class, () -> dao.importCsvToTable("imported", write().toString(), ";", false, false));
    }

    @Test
    void getTableAndGetQueryTable() throws Exception {
        // getTable reads a whole table by name into headers and rows.
        Table table = dao.getTable("dept");
        assertEquals(List.of("id", "dept_name"), table.getHeaders());
        assertEquals(List.of(List.of(1, "Sales"), List.of(2, "Lab")), table.getRows());
        // getQueryTable does the same for any query, taking headers from its select list.
        Table query = dao.getQueryTable("SELECT name FROM emp WHERE salary < 1500");
        assertEquals(List.of("name"), query.getHeaders());
        assertEquals(List.of(List.of("Cid")), query.getRows());
    }

    @Test
    void batchRunsEachFunctionOnceCreated() throws Exception {
        // Records which batch functions actually ran.
        List<String> ran = new ArrayList<>();
        // Adding or executing before createBatch throws, so early is never added.
        assertThrows(Exception.class, () -> dao.addBatch(() -> ran.add("early")));
        assertThrows(Exception.class, dao::executeBatch);
        dao.createBatch();
        dao.addBatch(() -> ran.add("first"));
        dao.addBatch(() -> dao.deleteAll(Emp.class));
        // Added functions run only here: first runs once and the emp table is emptied.
        dao.executeBatch();
        assertEquals(List.of("first"), ran);
        assertTrue(dao.findAll(Emp.class).isEmpty());
    }

    @Test
    void transactionsAndConnection() throws Exception {
        // With autocommit off, changes wait for commit or rollback.
        dao.setAutoCommit(false);
        assertEquals("Bob", dao.findById("2", Emp.class).name);
        dao.executeUpdate("DELETE FROM emp");
        // The delete of every row is undone.
        dao.rollBack();
        dao.executeUpdate("DELETE FROM emp WHERE id = 1");
        // Only the single delete is committed, leaving ids 2 and 3.
        dao.commit();
        assertEquals("[[2], [3]]", rows(pg, "SELECT id FROM emp ORDER BY id").toString());
        // save keeps the connection's autocommit setting: off here, and on again after
        // setAutoCommit(true).
        dao.save(new Dept(null, "Ops"));
        assertFalse(pg.getAutoCommit());
        dao.setAutoCommit(true);
        dao.save(new Dept(null, "Hr"));
        assertTrue(pg.getAutoCommit());
        // closeConnection closes the very connection passed in.
        dao.closeConnection();
        assertTrue(pg.isClosed());
        // Both error messages are checked exactly: one for a closed connection, one for a
        // GenericEntity built without a connection.
        SQLException closed = assertThrows(SQLException.class, () -> dao.findAll(Emp.class));
        assertEquals("No operation allowed in closed Connection", closed.getMessage());
        SQLException none = assertThrows(SQLException.class, () -> new GenericEntity().findAll(Emp.class));
        assertEquals("No connection setted", none.getMessage());
    }

    @Test
    void journalRecordsTheStatementsRunWhenLogged() throws Exception {
        // getJournal throws until logging is turned on.
        assertThrows(Exception.class, dao::getJournal);
        dao.setLogged(true);
        dao.findAll(Dept.class);
        dao.delete(Dept.class, 2);
        // Each statement run is recorded with its bound values written inline, the key 2 shown in
        // PostgreSQL cast form.
        assertEquals(List.of("SELECT * FROM dept", "DELETE FROM dept WHERE id = ('2'::int4)"), dao.getJournal());
    }

    @Test
    void badArgumentsAreRefused() {
        // A negative skip or limit, and any aggregate other than MAX or MIN, raises
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> dao.findOffset(Emp.class, -1, 2));
        assertThrows(IllegalArgumentException.class, () -> dao.findInRange(List.of(), Emp.class, 0, -1));
        assertThrows(IllegalArgumentException.class, () -> dao.findExtremity(Emp.class, "salary", "AVG"));
        assertThrows(IllegalArgumentException.class, () -> dao.findExtreme(Emp.class, "salary", "SUM", "", "1 = 1"));
    }

    /**
     * Writes the lines, each ending in a line break, to a new file in the test folder. With no
     * lines the file is empty.
     */
    private Path write(String... lines) throws IOException {
        Path file = Files.createTempFile(dir, "import", ".csv");
        Files.write(file, List.of(lines));
        return file;
    }
}

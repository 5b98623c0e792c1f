/*
 * Maps annotated entity classes to database tables over one JDBC connection. It builds INSERT,
 * UPDATE, DELETE and SELECT text by reflecting over declared fields and their Col and Primary
 * annotations, then turns result rows back into new entity instances. It also runs free-form
 * queries, exports tables to CSV or JSON, imports CSV files with duplicate detection, and runs
 * queued Function callbacks as a batch. The nested UtilGen holds the reflection and SQL-building
 * helpers, and ColDao carries one column's name, value and placeholder from reflection to
 * parameter binding. The shared state is the connection, a journal of executed statements that
 * only fills while logging is on, and a batch list that createBatch must create before addBatch or
 * executeBatch are used.
 */
package org.lorravio.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lorravio.dev.Metric;
import org.lorravio.dev.Table;
import org.lorravio.error.EntityNotFoundException;
import org.lorravio.error.NullReferenceException;
import org.lorravio.tools.Col;
import org.lorravio.tools.DateFormatter;
import org.lorravio.tools.Primary;
import org.lorravio.tools.RangeParam;
import org.lorravio.tools.RowResult;

/**
 * One instance wraps a single connection. Every method that reaches the database goes through
 * getConnection, so setConnection changes the target for all later calls.
 */
public class GenericEntity {
    /**
     * These are compared with the upper-cased product name that getDatabaseType returns, so they
     * must stay upper case for both the equalsIgnoreCase checks and the switch in buildSequence.
     */
    private static final String ORCL="ORACLE";
    private static final String PG="POSTGRESQL";
    private static final String MY_SQL="MYSQL";
    private static final String SQL_SERVER="MICROSOFT SQL SERVER";
    private Connection access;
    /**
     * Holds either the raw query text or the toString of a PreparedStatement, whose content
     * depends on the driver. Entries are only added while isLogged is true, and the list is never
     * trimmed.
     */
    private final List<String> journal =new ArrayList<>();
    /**
     * Defaults to false, so nothing is journaled until setLogged(true) is called.
     */
    private boolean isLogged;
    /**
     * Stays null until createBatch runs, and checkBatch turns that null into an exception in
     * addBatch and executeBatch.
     */
    private List<Function> functionList;
    /**
     * findExtremity and findExtreme accept MIN and MAX in any letter case and insert the given
     * string directly into the query as the aggregate function name.
     */
    public static final String MIN="MIN";
    public static final String MAX="MAX";
    /**
     * The connection is not checked here; checkConnection only rejects a null or closed connection
     * when an operation runs.
     */
    public GenericEntity(Connection conn){
        this.access=conn;
    }

    /**
     * Leaves the connection null, so every method that calls checkConnection throws until
     * setConnection supplies one.
     */
    public GenericEntity(){

    }

    /**
     * Turning logging off does not clear the journal. Earlier entries stay in the list and become
     * readable again once logging is turned back on.
     */
    public void setLogged(boolean isLogged) {
        this.isLogged = isLogged;
    }

    /**
     *
     * @return journal (Logged Value) status
     */
    public boolean isLogged() {
        return isLogged;
    }

    private List<Function> getFunctionList() {
        return functionList;
    }

    /**
     * Each call replaces the list with a new empty one, which discards any functions still queued.
     */
    public void createBatch(){
        this.functionList=new ArrayList<>();
    }


    /**
     * Add into batch a finish ready to executed
     * @param functionP ready to go to execute
     * @exception Exception functionList not initialised for storing (Batch didn't create) or functionList null too
     */
    public void addBatch(Function functionP) throws Exception {
        // Fails with "No batch created" when createBatch has not been called yet.
        checkBatch();
        getFunctionList().add(functionP);
    }

    /**
     *@exception Exception functionList not initialised for storing before execution or functionList null too
     */
    public void executeBatch() throws Exception {
        checkBatch();
        // Runs the functions in the order they were added, with no transaction around them. The
        // first exception stops the loop, and the list is not cleared, so a second call runs every
        // queued function again from the start.
        for (Function f:getFunctionList()) {
            f.execute();
        }
    }

    /**
     *
     * @return journal stored (Stocked Queries)
     * @exception Exception if isLogged is false
     */
    public List<String> getJournal() throws Exception {
        // addToJournal checks isLogged before calling this method, so the exception only reaches
        // callers outside the class.
        if(!isLogged())
            throw new Exception("cannot get journal because (log) is disabled");
        return journal;
    }

    private void checkBatch() throws Exception {
        if(functionList==null)
            throw new Exception("No batch created");
    }

    /**
     * Silently does nothing while logging is off, so journaling never makes a database operation
     * fail.
     */
    private void addToJournal(String s) throws Exception {
        if(isLogged())
            getJournal().add(s);
    }

    private void addToJournal(PreparedStatement pst) throws Exception {
        if(isLogged()){
            // The text comes from the driver's toString, which may or may not include the bound
            // parameter values.
            String s=pst.toString();
            getJournal().add(s);
        }
    }

    /**
     * Builds the SET columns for update. It skips transient fields and every Primary field,
     * because the key goes in the WHERE clause instead. A reference field is replaced by the named
     * field of the object it points to, and getFieldValue throws NullReferenceException if that
     * object is null. The list follows getDeclaredFields order, and update binds parameters in
     * that same order, so names and values stay aligned.
     */
    private List<ColDao> getColDao(Object entity) throws Exception {
        List<ColDao> columns = new ArrayList<>();
        Field[] fields = UtilGen.getClass(entity).getDeclaredFields();
        for(Field field : fields){
            field.setAccessible(true);
            Primary prAnnotation = field.getAnnotation(Primary.class);
            Col colAnnotation=field.getAnnotation(Col.class);
            if((colAnnotation != null && colAnnotation.isTransient()) || prAnnotation != null) continue;
            String colName =(colAnnotation != null && !colAnnotation.name().isEmpty()) ? colAnnotation.name() : field.getName();
            Object value = field.get(entity);
            if(colAnnotation != null && !colAnnotation.reference().isEmpty())
                value =UtilGen.getFieldValue(value,colAnnotation.reference());
            columns.add(new ColDao(colName, value));
        }
        return columns;
    }

    /**
     * Builds the INSERT columns for save. Unlike getColDao, it keeps a Primary field unless the
     * field is marked auto. The reference check comes before the sequence check, so a field with
     * both a non-empty reference and isSequence takes the reference branch.
     */
    private List<ColDao> getColDaoSave(Object entity) throws Exception {
        List<ColDao> columns = new ArrayList<>();
        Field[] fields = UtilGen.getClass(entity).getDeclaredFields();
        for(Field field : fields){
            field.setAccessible(true);
            Primary prAnnotation = field.getAnnotation(Primary.class);
            Col colAnnotation=field.getAnnotation(Col.class);
            if((colAnnotation != null && colAnnotation.isTransient()) || (prAnnotation != null && prAnnotation.auto())) continue;
            String colName =(colAnnotation != null && !colAnnotation.name().isEmpty()) ? colAnnotation.name() : field.getName();
            String param = "?";
            Object value = field.get(entity);
            if(colAnnotation != null && !colAnnotation.reference().isEmpty())
               value = UtilGen.getFieldValue(value,colAnnotation.reference());
            else if(prAnnotation != null && prAnnotation.isSequence()){
                // A sequence key has no bound value: its column gets a SQL expression in place of
                // the "?" placeholder.
                value=null;
                // With the PG constant, prefix "EMP" and sequence "emp_seq", the param becomes
                // CONCAT('EMP', nextval('emp_seq')), and that text goes straight into the VALUES
                // list.
                param=UtilGen.buildSequence(prAnnotation.sequenceName(),prAnnotation.prefixe(),getConnection());
            }
            columns.add(new ColDao(colName,value,param));
        }
        return columns;
    }

    /**
     * Binds the id as a String first. If the query fails with the one SQL state checked below, it
     * binds the id again as an int and retries. Any other SQL state is rethrown unchanged. The
     * caller owns the returned ResultSet and must close it, as findById does.
     */
    public ResultSet createResultSetFromStatement(PreparedStatement statement,String id ) throws Exception {
        ResultSet rs=null;
        statement.setObject(1, id);
        final Connection connection=statement.getConnection();
        // a failed query aborts a PostgreSQL transaction: the retry goes back to this savepoint
        final Savepoint savepoint=!connection.getAutoCommit() && UtilGen.getDatabaseType(connection).equalsIgnoreCase(PG)?connection.setSavepoint():null;
        try {
            rs= statement.executeQuery();
        }catch (SQLException e){
            if(!e.getSQLState().equals("42883"))
                throw e;
            if(savepoint!=null)
                connection.rollback(savepoint);
            // Integer.parseInt throws NumberFormatException when the id is not a decimal int, so
            // only numeric ids can take the retry path.
            statement.setInt(1, Integer.parseInt(id));
            rs= statement.executeQuery();
        }
        if(savepoint!=null)
            connection.releaseSavepoint(savepoint);
        return rs;
    }

    /**
     *
     * @param id primary value to search
     * @param clazz Entity class
     * @return Entity
     * @throws Exception Query Execution Error or no id found
     */
    public <T> T findById(String id, Class<T> clazz) throws Exception {
        // The table and key column come from the class annotations; for example, SELECT * FROM
        // Customer WHERE id = ? when no annotations override them. Only a found row is journaled,
        // and a missing row raises EntityNotFoundException, not a null return.
        checkConnection();
        String tableName = UtilGen.getTableName(clazz);
        String idColumnName = UtilGen.getPrimaryKey(clazz);
        final String query = "SELECT * FROM %s WHERE %s = ?".formatted(tableName, idColumnName);
        try (PreparedStatement statement = getConnection().prepareStatement(query);
             ResultSet resultSet=createResultSetFromStatement(statement,id)) {
            if (resultSet.next()) {
                addToJournal(statement);
                // createEntityFromResultSet may call findById again for reference fields. Those
                // nested queries run on the same connection while this result set is still open.
                return createEntityFromResultSet(resultSet, clazz);
            }
            else
                throw new EntityNotFoundException("Entity "+tableName+" with "+idColumnName+"("+id+") not found");
        }
    }

    /**
     * Requires a no-argument constructor, and every non-transient field, including the primary
     * key, must have a matching column in the result set, or getObject(colName) throws. A
     * reference field reads its column as a key and loads the related entity through findById,
     * which costs one extra query per referenced row and recurses further if that entity has
     * references of its own.
     */
    private <T> T createEntityFromResultSet( ResultSet resultSet, Class<T> clazz) throws Exception {
        T entity = clazz.getDeclaredConstructor().newInstance();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            Col colAnnotation=field.getAnnotation(Col.class);
            if(colAnnotation!=null && colAnnotation.isTransient()) continue;
            String colName =(colAnnotation != null && !colAnnotation.name().isEmpty()) ? colAnnotation.name() : field.getName();
            Object value = resultSet.getObject(colName);
            if(colAnnotation != null && !(colAnnotation.reference().isEmpty())){
                // The column value's toString becomes the id. For example, a stored 42 loads the
                // field's type with findById("42", ...), and a SQL NULL leaves the field null.
                field.set(entity,value==null?null:findById(value.toString(),field.getType()));
            }
            else {
                // Reads the column a second time through UtilGen.get, which picks the typed getter
                // that matches the field's Java type.
                value =UtilGen.get(field,resultSet,colName);
                field.set(entity, value);
            }
        }
        return entity;
    }

    /**
     *
     * @param entity object to insert
     * @return generated Value or null for none,last row if sequence generated
     * @throws Exception SQLException for save error
     */
    public Object save(Object entity)throws Exception{
        // Remembers the caller's auto-commit state, forces manual commit for the insert, commits
        // on success, rolls back on any exception, and restores the original state in finally. A
        // caller that already had auto-commit off therefore has its pending work committed or
        // rolled back along with this insert.
        checkConnection();
       boolean commitState= getConnection().getAutoCommit();
        setAutoCommit(false);
        String tableName = UtilGen.getTableName(entity);
        List<ColDao> columns = getColDaoSave(entity);
        String primaryKey = UtilGen.getPrimaryKey(entity.getClass());
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("INSERT INTO ").append(tableName).append(" (");
        for (ColDao col : columns)
            queryBuilder.append(col.getColName()).append(", ");
        // Removes the trailing ", " left by the loop above; the same trimming is repeated for the
        // VALUES list.
        queryBuilder.delete(queryBuilder.length() - 2, queryBuilder.length());
        queryBuilder.append(") VALUES (");
        for (ColDao column : columns)
            queryBuilder.append(column.getColParam()).append(", ");
        queryBuilder.delete(queryBuilder.length() - 2, queryBuilder.length());
        queryBuilder.append(")");
        String query = queryBuilder.toString();
        // Asks the driver to return the primary key column as a generated key. save returns the
        // first column of the first generated-key row, or null when the driver returns no rows.
        try (PreparedStatement statement = getConnection().prepareStatement(query,new String[]{primaryKey})) {
            // The index only advances for "?" columns. For example, with name(?), code(sequence
            // expression) and age(?), name is bound at 1 and age at 2.
            int index = 1;
            for (ColDao col : columns) {
                // sequence columns are written inline and take no parameter
                if("?".equals(col.getColParam())){
                    statement.setObject(index, col.getColValue());
                    index++;
                }
            }
            // Writes the statement text to standard output on every save, whether or not logging
            // is on.
            System.out.println(statement.toString());
            statement.executeUpdate();
            addToJournal(statement);
            Object  returnValue = null;
            try(ResultSet resultSet = statement.getGeneratedKeys()){
                if (resultSet.next())
                    returnValue = resultSet.getObject(1);
            }
            // The commit only runs after the generated keys have been read, so the key value
            // belongs to the committed row.
            commit();
            return returnValue;
        } catch (Exception e) {
            // Rolls back the whole transaction, not a savepoint, before rethrowing the original
            // exception; the finally block still restores auto-commit.
            rollBack();
            throw e;
        } finally {
            setAutoCommit(commitState);
        }
    }

    /**
     * Paging rules: offset 0 and limit 0 add no clause; offset 0 with a positive limit adds "
     * LIMIT ?"; a positive offset with a positive limit adds " LIMIT ?, ?", or " OFFSET ? LIMIT ?"
     * for the PG type, and both bind offset first. A positive offset with limit 0 matches no
     * branch and returns the whole table. A negative offset or limit throws.
     */
    private <T> List<T> findAllPaged(Class<T> clazz,int offset, int limit) throws Exception {
        checkConnection();
        int input=0;
        String completion="";
        if(offset==0 && limit==0){
            completion="";
        }
        else if (offset==0 && limit>0){
            input=1;
            completion=" LIMIT ?";
        }
        else if (offset>0 && limit>0){
            input=2;
            // For offset 20 and limit 10 this gives SELECT * FROM t LIMIT ?, ? bound to 20 and 10,
            // and the PG form binds the same two values in the same order.
            completion=" LIMIT ?, ?";
            if(UtilGen.getDatabaseType(getConnection()).equalsIgnoreCase(PG))
                completion=" OFFSET ? LIMIT ?";
        }else if(offset<0 || limit<0)
            throw new IllegalArgumentException("wrong Argument");
        List<T> entities = new ArrayList<>();
        String tableName = UtilGen.getTableName(clazz);
        final String query = "SELECT * FROM %s%s".formatted(tableName,completion);
        try (PreparedStatement statement = getConnection().prepareStatement(query)) {
            if(input==1)
                statement.setInt(1,limit);
            else if (input==2) {
                statement.setInt(1,offset);
                statement.setInt(2,limit);
            }
            try(ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    T entity = createEntityFromResultSet(resultSet, clazz);
                    entities.add(entity);
                }
            }
        }
        // Journals the query text with its placeholders, not the bound paging values.
        addToJournal(query);
        return entities;
    }

    public <T> List<T> findAll(Class<T> clazz) throws Exception {
        return findAllPaged(clazz,0,0);
    }

    /**
     * The requirement is appended to the SQL exactly as given after " WHERE ", so it must be a
     * complete condition written in the database's own syntax.
     */
    public <T> List<T> findWhere(Class<T> clazz, String requirement) throws Exception {
        checkConnection();
        List<T> entities = new ArrayList<>();
        String tableName = UtilGen.getTableName(clazz);
        final String query = "SELECT * FROM " + tableName + " WHERE " + requirement;
        submit(clazz, query, entities);
        return entities;
    }

    /**
     * Binds each of args to the "?" markers in the requirement, from left to right starting at 1;
     * the number of args must match the number of markers.
     */
    public <T> List<T> findWhereArgs(Class<T> tClass, String requirement,Object...args) throws Exception {
        checkConnection();
        List<T> entities = new ArrayList<>();
        String tableName = UtilGen.getTableName(tClass);
        final String query = "SELECT * FROM " + tableName + " WHERE " + requirement;
        submit(tClass, query, entities,args);
        return entities;
    }

    /**
     * Runs an already complete query through a plain Statement and adds one entity per row to the
     * caller's list.
     */
    private <T> void submit(Class<T> clazz, String query, List<T> entities) throws Exception {
        try (Statement statement = getConnection().createStatement();
             ResultSet resultSet = statement.executeQuery(query)) {
            while (resultSet.next()) {
                T entity = createEntityFromResultSet(resultSet, clazz);
                entities.add(entity);
            }
        }
        addToJournal(query);
    }
    /**
     * Does the same as the plain submit, but first binds args by position starting at 1. The
     * journal gets the query template, not the values.
     */
    private <T> void submit(Class<T> clazz, String query, List<T> entities,Object[] args) throws Exception {
        try(PreparedStatement statement=getConnection().prepareStatement(query)) {
            int index=1;
            for (Object obj:args){
                statement.setObject(index,obj);
                index++;
            }
            try(ResultSet resultSet= statement.executeQuery()){
                while (resultSet.next()) {
                    T entity = createEntityFromResultSet(resultSet, clazz);
                    entities.add(entity);
                }
            }
        }
        addToJournal(query);
    }

    /**
     * The requirement follows the table name after a single space with no keyword added, so
     * callers write the whole clause themselves, for example "WHERE age > 30" or "ORDER BY name".
     */
    public <T> List<T> findWhen(Class<T> clazz, String requirement) throws Exception {
        checkConnection();
        List<T> entities = new ArrayList<>();
        String tableName = UtilGen.getTableName(clazz);
        final String query = "SELECT * FROM %s %s".formatted(tableName,requirement);
        submit(clazz, query, entities);
        return entities;
    }

    /**
     * Query by example: the table comes from the reference object's class, and clazz is only used
     * to build the result entities. UtilGen.buildWhereReference adds one equality condition for
     * each non-null field.
     */
    public <T> List<T> findWhere(Class<T> clazz,T reference) throws Exception {
        checkConnection();
        List<T> entities = new ArrayList<>();
        try (PreparedStatement statement =UtilGen.buildWhereReference(getConnection(),reference);
                ResultSet resultSet=statement.executeQuery()) {
            while (resultSet.next()) {
                T entity = createEntityFromResultSet(resultSet, clazz);
                entities.add(entity);
            }
            addToJournal(statement);
        }
        return entities;
    }

    /**
     * Delegates with offset 0, so only a positive limit adds a LIMIT clause.
     */
    public <T> List<T> findOffset(Class<T> clazz,int limit) throws Exception {
        return findAllPaged(clazz,0,limit);
    }

    public <T> List<T> findOffset(Class<T> clazz,int offset, int limit) throws Exception {
        return findAllPaged(clazz,offset,limit);
    }

    /**
     * Delegates with isSorted false, so the result has no ORDER BY.
     */
    public <T> List<T> findInRange(Object start, Object end, Class<T> clazz, String rangeColumnName) throws Exception {
        return findInRange(start, end, clazz, rangeColumnName, false);
    }

    /**
     * Wraps the single range in a list and requests no paging.
     */
    public <T> List<T> findInRange(RangeParam range,Class<T> clazz) throws Exception {
        List<RangeParam> ranges =new ArrayList<>();
        ranges.add(range);
        return findInRange(ranges,clazz,0,0);
    }

    /**
     * A null list returns findAll and ignores offset and limit. Paging follows the same rules as
     * findAllPaged. For one ordered range on age with limit 5, the query becomes SELECT * FROM t
     * WHERE age BETWEEN ? AND ? ORDER BY age LIMIT ?, bound to start, end and 5, so ORDER BY
     * always comes before the paging clause.
     */
    public <T> List<T> findInRange(List<RangeParam> ranges ,Class<T> clazz,int offset, int limit) throws Exception {
        checkConnection();
        if(ranges==null)
            return findAll(clazz);
        int input=0;
        String completion="";
        if(offset==0 && limit==0){
            completion="";
        }
        else if (offset==0 && limit>0){
            input=1;
            completion=" LIMIT ?";
        }
        else if (offset>0 && limit>0){
            input=2;
            completion=" LIMIT ?, ?";
            if(UtilGen.getDatabaseType(getConnection()).equalsIgnoreCase(PG))
                completion=" OFFSET ? LIMIT ?";
        }else if(offset<0 || limit<0)
            throw new IllegalArgumentException("wrong Argument");
        String tableName = UtilGen.getTableName(clazz);
        final String query = "SELECT * FROM %s%s%s".formatted(tableName,UtilGen.getBetweens(ranges),completion);
        List<T> entities=new ArrayList<>();
        try (PreparedStatement preparedStatement=getConnection().prepareStatement(query)){
            // Binds the range bounds first and the paging values after them, in the same order
            // that getBetweens and the completion text place their markers.
            UtilGen.prepareRangeStatement(preparedStatement,ranges,input,offset,limit);
            try(ResultSet resultSet= preparedStatement.executeQuery()){
                while (resultSet.next()) {
                    entities.add(createEntityFromResultSet(resultSet,clazz));
                }
            }
            addToJournal(preparedStatement);
        }
        return entities;
    }

    public <T> List<T> findInRange(List<RangeParam> ranges ,Class<T> clazz) throws Exception {
        return findInRange(ranges,clazz,0,0);
    }

    public <T> List<T> findInRange(List<RangeParam> ranges ,Class<T> clazz,int limit) throws Exception {
        return findInRange(ranges,clazz,0,limit);
    }

    public <T> List<T> findInRange(RangeParam range,Class<T> clazz,int limit) throws Exception {
        List<RangeParam> ranges =new ArrayList<>();
        ranges.add(range);
        return findInRange(ranges,clazz,0,limit);
    }

    public <T> List<T> findInRange(RangeParam range,Class<T> clazz,int offset,int limit) throws Exception {
        List<RangeParam> ranges =new ArrayList<>();
        ranges.add(range);
        return findInRange(ranges,clazz,offset,limit);
    }

    /**
     * isSorted is passed as the fourth RangeParam constructor argument, and getBetweens adds ORDER
     * BY for each range whose isOrdered returns true.
     */
    public <T> List<T> findInRange(Object start, Object end, Class<T> clazz, String rangeColumnName, boolean isSorted) throws Exception {
        List<RangeParam> rp = new ArrayList<>();
        rp.add(new RangeParam(rangeColumnName, start, end, isSorted));
        return findInRange(rp, clazz);
    }

    /**
     * Returns the first row whose column equals the table-wide MIN or MAX. When several rows tie,
     * only one is returned, and an empty table gives null. The column and table names are written
     * into the text directly, and this method does not call checkConnection.
     */
    public <T> T findExtremity(Class<T> clazz,String column,String extremity) throws Exception {
        if (!extremity.equalsIgnoreCase(MIN) && !extremity.equalsIgnoreCase(MAX)) {
            throw new IllegalArgumentException("Invalid extremeType: " + extremity);
        }
        String tableName=UtilGen.getTableName(clazz);
        final String query = "SELECT * FROM %s WHERE %s = (SELECT %s(%s) FROM %s)".formatted(tableName,column ,extremity,column,tableName);
        try (Statement statement = getConnection().createStatement();
             ResultSet resultSet = statement.executeQuery(query)) {
            if (resultSet.next()) {
                // Only a found row is journaled.
                addToJournal(query);
                return createEntityFromResultSet(resultSet, clazz);
            }
        }
        return null;
    }

    /**
     * innerCondition filters the subquery that finds the extreme value, and condition filters the
     * outer rows with AND. A blank innerCondition becomes the literal 1, while condition is
     * inserted unchanged and must always be supplied.
     */
    public <T> T findExtreme(Class<T> clazz,String column,String extremity,String innerCondition,String condition)throws Exception{
        if (!extremity.equalsIgnoreCase(MIN) && !extremity.equalsIgnoreCase(MAX)) {
            throw new IllegalArgumentException("Invalid extremeType: " + extremity);
        }
        if(innerCondition==null || innerCondition.trim().isEmpty())
            innerCondition="1";
        String tableName=UtilGen.getTableName(clazz);
        final String query = "SELECT * FROM %s WHERE %s = (SELECT %s(%s) FROM %s where %s) AND %s".formatted(tableName,column ,extremity,column,tableName,innerCondition,condition);
        try (Statement statement = getConnection().createStatement()){
            // Echoes the final SQL to standard output before it runs.
            System.out.println(query);
            try (ResultSet resultSet = statement.executeQuery(query)) {
                if (resultSet.next()) {
                    addToJournal(query);
                    return createEntityFromResultSet(resultSet, clazz);
                }
            }
        }
        return null;
    }

    /**
     * For fields id (Primary), name and age, the query becomes UPDATE t SET name = ?, age = ?
     * WHERE id = ?, bound to name, age, then id. The key is read with getPrimaryValue and the
     * column with getPrimaryKey. The affected-row count is ignored, so an update that matches no
     * row does not fail.
     */
    public void update(Object entity) throws Exception {
        checkConnection();
        String tableName = UtilGen.getTableName(entity);
        List<ColDao> columns = getColDao(entity);
        Object primaryValue = UtilGen.getPrimaryValue(entity);
        String primaryColumn = UtilGen.getPrimaryKey(entity.getClass());
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("UPDATE ").append(tableName).append(" SET ");
        for (ColDao col : columns)
            queryBuilder.append(col.getColName()).append(" = ?, ");
        queryBuilder.delete(queryBuilder.length() - 2, queryBuilder.length());
        queryBuilder.append(" WHERE ").append(primaryColumn).append(" = ?");
        String query = queryBuilder.toString();
        try (PreparedStatement statement = getConnection().prepareStatement(query)) {
            int index = 1;
            for (ColDao column : columns)
                statement.setObject(index++, column.getColValue());
            statement.setObject(index++, primaryValue);
            statement.executeUpdate();
            addToJournal(statement);
        }
    }

    /**
     * Deletes by the entity's Primary field value. getPrimaryValue throws when the class has no
     * Primary field.
     */
    public void delete(Object entity) throws Exception {
        checkConnection();
        String tableName = UtilGen.getTableName(entity);
        Object primaryValue = UtilGen.getPrimaryValue(entity);
        String primaryColumn = UtilGen.getPrimaryKey(entity.getClass());
        final String query = "DELETE FROM %s WHERE %s = ?".formatted(tableName,primaryColumn);
        try (PreparedStatement statement = getConnection().prepareStatement(query)) {
            statement.setObject(1,primaryValue);
            statement.executeUpdate();
            addToJournal(statement);
        }
    }

    /**
     * Binds the id as a String. delete(Class, int) below differs only in binding it with setInt.
     */
    public void delete(Class<?> clazz,String id) throws Exception {
        checkConnection();
        String tableName = UtilGen.getTableName(clazz);
        String primaryColumn = UtilGen.getPrimaryKey(clazz);
        final String query = "DELETE FROM %s WHERE %s = ?".formatted(tableName,primaryColumn);
        try (PreparedStatement statement = getConnection().prepareStatement(query)) {
            statement.setObject(1,id);
            statement.executeUpdate();
            addToJournal(statement);
        }
    }
    public void delete(Class<?> clazz,int id) throws Exception {
        checkConnection();
        String tableName = UtilGen.getTableName(clazz);
        String primaryColumn = UtilGen.getPrimaryKey(clazz);
        final String query = "DELETE FROM %s WHERE %s = ?".formatted(tableName,primaryColumn);
        try (PreparedStatement statement = getConnection().prepareStatement(query)) {
            statement.setInt(1,id);
            statement.executeUpdate();
            addToJournal(statement);
        }
    }

    /**
     * Deletes every row with no WHERE clause, and the table name comes from the class annotations.
     */
    public void deleteAll(Class<?> clazz) throws Exception{
        checkConnection();
        String tableName = UtilGen.getTableName(clazz);
        final String query="DELETE FROM %s".formatted(tableName);
        try(Statement statement=getConnection().createStatement()){
            statement.executeUpdate(query);
        }
        addToJournal(query);
    }

    /**
     * Loads the whole table into memory through findAll before writing. The extension is matched
     * case-insensitively against csv and json, and anything else throws IllegalAccessException.
     */
    public <T> void exportTable(String extension,Class<T> clazz,String outputFile) throws Exception {
        List<T> entities = this.findAll(clazz);
        if (extension.equalsIgnoreCase("csv"))
            exportToCSV(outputFile, entities, clazz);
        else if (extension.equalsIgnoreCase("json"))
            exportToJSON(outputFile, entities);
        else
            throw new IllegalAccessException(extension+" non prise en charge");
    }

    /**
     * The header comes from the first entity, or from a new instance built with the no-arg
     * constructor when the table is empty, so an empty table still produces a header. Transient
     * fields are left out and the primary key is included. A reference field is written as the
     * referenced field's value. Strings and Dates are quoted, and every other value, including
     * null, is written as String.valueOf.
     */
    private <T> void exportToCSV(String outputFile, List<T> entities, Class<T> clazz) throws Exception {
        try (FileWriter writer = new FileWriter(outputFile)) {
            T firstEntity = entities.isEmpty() ? clazz.getDeclaredConstructor().newInstance() : entities.get(0);
            List<String> colNames = UtilGen.getAllColumnNames(firstEntity);
            for (int i = 0; i < colNames.size(); i++) {
                writer.append("\"").append(colNames.get(i)).append("\"");
                if (i < colNames.size() - 1)
                    writer.append(",");
            }
            // Two newlines follow the header, so a blank line separates it from the first data
            // row.
            writer.append("\n\n");
            for (T entity : entities) {
                List<Object> colValues = UtilGen.getAllColumnValues(entity);
                for (int i = 0; i < colValues.size(); i++) {
                    Object value = colValues.get(i);
                    if (value instanceof String || value instanceof Date)
                        writer.append("\"").append(String.valueOf(value)).append("\"");
                    else
                        writer.append(String.valueOf(value));
                    if (i < colValues.size() - 1)
                        writer.append(",");
                }
                writer.append("\n");
            }
        }
    }

    /**
     * Writes a pretty-printed JSON array with one object per entity, keyed by the Col name or the
     * field name. Every leaf value is written as a JSON string, so numbers, booleans and null all
     * come out as quoted text, such as "42" or "null". Any value that is not a simple type is
     * written as a nested object by exportObjectToJSON.
     */
    private <T> void exportToJSON(String outputFile, List<T> entities) throws IOException, IllegalAccessException {
        try (FileWriter writer = new FileWriter(outputFile)) {
            writer.append("[\n");
            for (int i = 0; i < entities.size(); i++) {
                T entity = entities.get(i);
                writer.append("\t{\n");
                Field[] fields = entity.getClass().getDeclaredFields();
                int nonTransientFieldCount = 0;
                for (Field field : fields) {
                    field.setAccessible(true);
                    Col annotation = field.getAnnotation(Col.class);
                    if (annotation != null && annotation.isTransient())
                        continue;
                    String colName = (annotation != null && !annotation.name().isEmpty()) ? annotation.name() : field.getName();
                    Object value = field.get(entity);
                    writer.append("\t\t\"").append(colName).append("\": ");
                    if (value instanceof Duration)
                        writer.append("\"").append(value.toString()).append("\"");
                    else if (value != null && !UtilGen.isSimpleType(value.getClass()))
                        exportObjectToJSON(writer, value, 2);
                    else if (value instanceof String)
                        writer.append("\"").append(UtilGen.escapeJson((String) value)).append("\"");
                    else
                        writer.append("\"").append(String.valueOf(value)).append("\"");
                    nonTransientFieldCount++;
                    // A comma follows every written field except the last one. For 4 declared
                    // fields with 1 transient, the total is 3, so commas follow the first and
                    // second written fields but not the third.
                    if (nonTransientFieldCount < fields.length - UtilGen.countTransientFields(fields))
                        writer.append(",");
                    writer.append("\n");
                }
                writer.append("\t}");
                if (i < entities.size() - 1)
                    writer.append(",");
                writer.append("\n");
            }
            writer.append("]");
        }
    }
    /**
     * Writes a nested object recursively, indenting each level one tab deeper than its parent.
     * Keys come from the Col name or the field name, and leaf values are quoted in the same way as
     * at the top level.
     */
    private <T> void exportObjectToJSON(FileWriter writer, Object obj, int indentationLevel) throws IOException, IllegalAccessException {
        Field[] fields = obj.getClass().getDeclaredFields();
        writer.append("{\n");
        int nonTransientFieldCount = 0;
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            Col annotation = fields[i].getAnnotation(Col.class);
            if (annotation != null && annotation.isTransient()) continue;
            String colName = (annotation != null && !annotation.name().isEmpty()) ? annotation.name() : fields[i].getName();
            Object value = fields[i].get(obj);
            UtilGen.writeIndentation(writer, indentationLevel);
            writer.append("\t\t\"").append(colName).append("\": ");
            if (value != null && !UtilGen.isSimpleType(value.getClass()))
                exportObjectToJSON(writer, value, indentationLevel + 1);
            else if (value instanceof String)
                writer.append("\"").append(UtilGen.escapeJson((String) value)).append("\"");
            else
                writer.append("\"").append(String.valueOf(value)).append("\"");
            nonTransientFieldCount++;
            // A comma needs more non-transient fields to follow, and also either a non-null value
            // or a field that is not the last declared one.
            if ((nonTransientFieldCount < fields.length - UtilGen.countTransientFields(fields)) && (value != null || (i < fields.length - 1 && (annotation == null || !annotation.isTransient()))))
                writer.append(",");
            writer.append("\n");
        }
        // The closing brace is indented one level less than the object's fields so that it lines
        // up with the key that opened the object.
        UtilGen.writeIndentation(writer, indentationLevel - 1);
        writer.append("\t}");
    }

    /**
     *
     * @param clazz Entity Class
     * @return String Json
     * @throws Exception if query execution error
     */
    public <T> String exportToJSON(Class<T> clazz) throws Exception {
        List<T> entities = findAll(clazz);
        StringBuilder jsonBuilder = new StringBuilder("[");
        for (int i = 0; i < entities.size(); i++) {
            T entity = entities.get(i);
            jsonBuilder.append("{");
            Field[] fields = entity.getClass().getDeclaredFields();
            int nonTransientFieldCount = 0;
            for (Field field : fields) {
                field.setAccessible(true);
                Col annotation = field.getAnnotation(Col.class);
                if (annotation != null && annotation.isTransient()) continue;
                String colName = field.getName();
                Object value = field.get(entity);
                jsonBuilder.append("\"").append(colName).append("\":");
                if (value != null && !UtilGen.isSimpleType(value.getClass())) {
                    jsonBuilder.append(exportObjectToJSON(value));
                } else if (value instanceof String) {
                    jsonBuilder.append("\"").append(UtilGen.escapeJson((String) value)).append("\"");
                } else {
                    jsonBuilder.append("\"").append(String.valueOf(value)).append("\"");
                }
                nonTransientFieldCount++;
                if (nonTransientFieldCount < fields.length - UtilGen.countTransientFields(fields))
                    jsonBuilder.append(",");
            }
            jsonBuilder.append("}");
            if (i < entities.size() - 1)
                jsonBuilder.append(",");
        }
        jsonBuilder.append("]");
        return jsonBuilder.toString();
    }

    /**
     * The string counterpart of the writer-based nested export: it recurses into non-simple
     * values, uses field names as keys, and adds no indentation.
     */
    private String exportObjectToJSON(Object obj) throws IllegalAccessException {
        StringBuilder jsonBuilder = new StringBuilder("{");
        Field[] fields = obj.getClass().getDeclaredFields();
        int nonTransientFieldCount = 0;
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            Col annotation = fields[i].getAnnotation(Col.class);
            if (annotation != null && annotation.isTransient()) continue;
            String colName = fields[i].getName();
            Object value = fields[i].get(obj);
            jsonBuilder.append("\"").append(colName).append("\":");
            if (value != null && !UtilGen.isSimpleType(value.getClass())) {
                jsonBuilder.append(exportObjectToJSON(value));
            } else if (value instanceof String) {
                jsonBuilder.append("\"").append(UtilGen.escapeJson((String) value)).append("\"");
            } else {
                jsonBuilder.append("\"").append(String.valueOf(value)).append("\"");
            }
            nonTransientFieldCount++;
            if ((nonTransientFieldCount < fields.length - UtilGen.countTransientFields(fields)) && (value != null || (i < fields.length - 1 && (annotation == null || !annotation.isTransient()))))
                jsonBuilder.append(",");
        }
        jsonBuilder.append("}");
        return jsonBuilder.toString();
    }

    /**
     * Runs any SELECT, binds args by position, and maps each row with createEntityFromResultSet.
     * The query must therefore return a column for every non-transient field of clazz. Nothing is
     * journaled.
     */
    public <T> List<T> executeToList(Class<T> clazz,String query,Object...args) throws Exception {
        checkConnection();
        List<T> result=new ArrayList<>();
        try (PreparedStatement preparedStatement = getConnection().prepareStatement(query)){
            int index = 1;
            for (Object obj:args){
                preparedStatement.setObject(index,obj);
                index++;
            }
            try (ResultSet rs= preparedStatement.executeQuery()){
                while (rs.next()){
                    result.add(createEntityFromResultSet(rs,clazz));
                }
                return result;
            }
        }
    }
    /**
     * Returns every row as a map from the 1-based column index to getObject, with column
     * information taken from the result set metadata that seeds RowResult. Nothing is journaled.
     */
    public RowResult execute(String query,Object...args) throws Exception {
        checkConnection();
        try (PreparedStatement preparedStatement = getConnection().prepareStatement(query)){
            int index = 1;
            for (Object obj:args){
                preparedStatement.setObject(index,obj);
                index++;
            }
            try (ResultSet rs= preparedStatement.executeQuery()){
                final RowResult result=new RowResult(rs.getMetaData());
                final int colCount = result.getColumnCount();
                while (rs.next()){
                    final HashMap<Integer,Object> values=new HashMap<>();
                    for(int i=1;i<=colCount;i++)
                        values.put(i,rs.getObject(i));
                    result.addRow(values);
                }
                return result;
            }
        }
    }

    /**
     *
     * @param query Update Query
     * @param args Parameters
     * @return Affected Line
     * @throws Exception throw exception if statement or query execution error
     */
    public int executeUpdate(String query,Object...args) throws Exception {
        checkConnection();
        try (PreparedStatement preparedStatement = getConnection().prepareStatement(query)){
            int index = 1;
            for (Object obj:args){
                preparedStatement.setObject(index,obj);
                index++;
            }
            return preparedStatement.executeUpdate();
        }
    }

    /**
     *
     * @param tableName name of table to exported
     * @param outputFilePath writable File
     * @param delimiter for delimit column
     * @throws IOException File Error
     * @throws SQLException  query execution error
     */
    public void exportTableToCsv(String tableName, String outputFilePath, String delimiter) throws IOException, SQLException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilePath))) {
            String sql = "SELECT * FROM %s".formatted(tableName);
            try (PreparedStatement statement = getConnection().prepareStatement(sql);
                 ResultSet resultSet = statement.executeQuery()) {
                // Write column headers
                writeCsvRow(resultSet.getMetaData(), writer, delimiter);
                while (resultSet.next()) {
                    writeCsvRow(resultSet, writer, delimiter);
                }
            }
        }
    }

    /**
     * Joins the columns with the delimiter and removes the final one. A value that contains the
     * delimiter is wrapped in quotes, and SQL NULL becomes the text null. For example, with ";"
     * the values a, x;y and NULL give: a;"x;y";null.
     */
    private static void writeCsvRow(ResultSet resultSet, BufferedWriter writer, String delimiter) throws SQLException, IOException {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
            String data = resultSet.getString(i);
            if (data != null && data.contains(delimiter)) {
                data = "\"" + data + "\"";
            }else if(data == null)
                data="null";
            row.append(data).append(delimiter);
        }
        writer.write(row.substring(0, row.length() - delimiter.length()));
        writer.newLine();
    }

    /**
     * Writes the header line under the same quoting rule as the rows, using metaData.getColumnName
     * for each column.
     */
    private static void writeCsvRow(ResultSetMetaData metaData, BufferedWriter writer, String delimiter) throws IOException, SQLException {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            String columnName = metaData.getColumnName(i);
            if (columnName.contains(delimiter)) {
                columnName = "\"" + columnName + "\"";
            }
            row.append(columnName).append(delimiter);
        }
        writer.write(row.substring(0, row.length() - delimiter.length()));
        writer.newLine();
    }

    /**
     * Imports CSV to Table
     *
     * @param tableName     The name of the table where data will be imported.
     * @param csvFilePath   The file path of the CSV file.
     * @param delimiter     The delimiter used in the CSV file.
     * @param allowDoublon  Allows duplicate if on CSV file.
     * @param ignoreError   If true, skips lines with errors; if false, stops import on error.
     * @throws IOException  If an I/O error occurs reading from the file.
     * @throws SQLException If a database access error occurs.
     */
    public void importCsvToTable(String tableName, String csvFilePath, String delimiter,boolean allowDoublon,boolean ignoreError) throws IOException, SQLException {
        // Uses a default DateFormatter. Existing date and timestamp values are only seen as
        // duplicates if that formatter's patterns match how dates are written in the CSV.
        importCsvToTable(tableName, csvFilePath, delimiter, allowDoublon, ignoreError,new DateFormatter());
    }

    /**
     * Imports CSV to Table
     *
     * @param tableName     The name of the table where data will be imported.
     * @param csvFilePath   The file path of the CSV file.
     * @param delimiter     The delimiter used in the CSV file.
     * @param allowDoublon  Allows duplicate if on CSV file.
     * @param ignoreError   If true, skips lines with errors; if false, stops import on error.
     * @param dateFormatter Formats used to write existing date and datetime values when checking for duplicates; they have to match the CSV file.
     * @throws IOException  If an I/O error occurs reading from the file.
     * @throws SQLException If a database access error occurs.
     * */
    public void importCsvToTable(String tableName, String csvFilePath, String delimiter, boolean allowDoublon, boolean ignoreError,DateFormatter dateFormatter) throws IOException, SQLException {
        // Reads the header first and inserts the remaining lines in one transaction that is
        // committed at the end. Duplicates are found by comparing each line, rejoined with the
        // delimiter, against the keys loaded from the table and the keys of lines already
        // inserted. With ignoreError false, any duplicate or failure rolls back everything; with
        // ignoreError true, the bad line is skipped.
        Set<String> existingEntries = new HashSet<>();
        Connection connection = this.getConnection();
        try (BufferedReader reader = new BufferedReader(new FileReader(csvFilePath))) {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("The CSV file is empty");
            }
            // Removes a leading byte-order mark so that the first header name matches the column
            // name.
            if (line.startsWith("\uFEFF")) line = line.substring(1);
            String[] headers = parseCsvLine(line, delimiter);
            // Existing rows are read with the CSV's header columns in the same order, so keys
            // built from the table and keys built from the lines can be compared directly. The
            // returned metadata gives the type of each column by position.
            ResultSetMetaData resultSetMetaData = loadExistingEntries(connection, tableName, existingEntries, delimiter, headers, dateFormatter);
            final StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName).append(" (");
            for (String header : headers) {
                sql.append(header).append(", ");
            }
            sql.setLength(sql.length() - 2);
            sql.append(") VALUES (");
            // For 3 headers this appends "?, ?, ?, " and the next line trims it to "?, ?, ?".
            sql.append("?, ".repeat(headers.length));
            sql.setLength(sql.length() - 2);
            sql.append(")");
            try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
                connection.setAutoCommit(false);
                boolean hasErrors = false;
                // a failed insert aborts a PostgreSQL transaction: a skipped line goes back to its savepoint
                final boolean savepointEachLine = ignoreError && UtilGen.getDatabaseType(connection).equalsIgnoreCase(PG);
                while ((line = reader.readLine()) != null) {
                    String[] values = parseCsvLine(line, delimiter);
                    // join rewrites "NULL" entries to "null" inside values itself. The later null
                    // test uses equalsIgnoreCase, so those fields are still bound as SQL NULL.
                    String entryKey =join(values,delimiter);
                    // allowDoublon wins over ignoreError: a known key is logged and inserted
                    // anyway. Without allowDoublon, the key either aborts the whole import or
                    // skips only this line, depending on ignoreError.
                    if (existingEntries.contains(entryKey) && allowDoublon) {
                        System.err.println("Duplicate entry found, adding: " + line);
                    } else if (existingEntries.contains(entryKey)) {
                        if (!ignoreError) {
                            connection.rollback();
                            throw new SQLException("Duplicate entry found: " + entryKey);
                        } else {
                            System.err.println("Duplicate entry found, skipping: " + line);
                            continue;
                        }
                    }
                    // The savepoint is only taken when savepointEachLine is true, so the rollback
                    // in the catch block can undo this one line without losing the lines before
                    // it.
                    final Savepoint savepoint = savepointEachLine ? connection.setSavepoint() : null;
                    try {
                        for (int i = 0; i < values.length; i++) {
                            String value = values[i];
                            if ("NULL".equalsIgnoreCase(value))
                                statement.setObject(i + 1, null);
                            else {
                                // Conversion by column type: a TIMESTAMP column gets its space
                                // replaced by T for the SQL_SERVER type, or is parsed with
                                // Timestamp.valueOf for the PG type. A DATE column is parsed with
                                // Date.valueOf as yyyy-[m]m-[d]d. A TIME column is bound on
                                // 1970-01-01 for the PG type. For any other case, the value falls
                                // through to setString.
                                if (isDateTimeColumn(resultSetMetaData, i + 1)) {
                                    if (UtilGen.getDatabaseType(getConnection()).equalsIgnoreCase(SQL_SERVER)) {
                                        value = value.replace(" ", "T");
                                    } else if (UtilGen.getDatabaseType(getConnection()).equalsIgnoreCase(PG)) {
                                        Timestamp tp = Timestamp.valueOf(value);
                                        statement.setTimestamp(i + 1, tp);
                                        continue;
                                    }
                                } else if (isDateColumn(resultSetMetaData, i + 1)) {
                                    final java.sql.Date date = java.sql.Date.valueOf(value);
                                    statement.setDate(i + 1, date);
                                    continue;
                                } else if (isTimeColumn(resultSetMetaData, i + 1)) {
                                    if (UtilGen.getDatabaseType(getConnection()).equalsIgnoreCase(PG)) {
                                        Timestamp timestampValue = Timestamp.valueOf("1970-01-01 " + value);
                                        statement.setTimestamp(i + 1, timestampValue);
                                        continue;
                                    }
                                } else if (isBooleanColumn(resultSetMetaData, i + 1) && UtilGen.getDatabaseType(getConnection()).equalsIgnoreCase(PG)) {
                                    // On the PG type, only "t" in any letter case becomes true;
                                    // any other text, including "true", becomes false.
                                    statement.setBoolean(i + 1, value.equalsIgnoreCase("t"));
                                    continue;
                                } else if (isNumericColumn(resultSetMetaData, i + 1)) {
                                    final int colType = resultSetMetaData.getColumnType(i + 1);
                                    // getObjectForNumericType parses the value by the column's
                                    // JDBC type and falls back to a Double, so "3,5" in a DECIMAL
                                    // column is bound as 3.5.
                                    final Object numeric = getObjectForNumericType(value, colType);
                                    statement.setObject(i + 1, numeric);
                                    continue;
                                }
                                statement.setString(i + 1, value);
                            }
                        }
                        statement.executeUpdate();
                        // The key is added only after a successful insert, so a later identical
                        // line in the same file is treated as a duplicate.
                        existingEntries.add(entryKey);
                        if (savepoint != null)
                            connection.releaseSavepoint(savepoint);
                    } catch (Exception e) {
                        // With ignoreError false, the first failure rolls back every line so far
                        // and throws at once, wrapping the cause in a SQLException.
                        hasErrors = true;
                        if (!ignoreError) {
                            connection.rollback();
                            throw new SQLException(e.getMessage(),e);
                        }
                        // Without a per-line savepoint, a skipped line is only reported, and the
                        // next insert continues in the same transaction.
                        if (savepoint != null)
                            connection.rollback(savepoint);
                        System.err.println("Error inserting line, skipping: " + line);
                    }
                }
                if (hasErrors && !ignoreError) {
                    connection.rollback();
                    throw new SQLException("Errors occurred during batch insert. Transaction rolled back.");
                }
                // With ignoreError true, every successful line is committed here together, however
                // many lines were skipped.
                connection.commit();
            } catch (SQLException e) {
                connection.rollback();
                throw e;
            } finally {
                // Sets auto-commit to true whatever its state was before the import.
                connection.setAutoCommit(true);
            }
        }
    }

    private String join(String[] values, String delimiter) {
        for (int i=0;i<values.length;i++){
            if(values[i].equalsIgnoreCase("NULL"))
                values[i] ="null";
        }
        return String.join(delimiter,values);
    }

    /**
     * Selects only the CSV's header columns and turns each row into a delimiter-joined key. DATE
     * and TIMESTAMP values are formatted with the DateFormatter patterns so that they compare
     * equal to the text in the CSV. A null date makes format throw NullPointerException, which is
     * caught and written as "null". A read error is written as "ERROR".
     */
    private ResultSetMetaData loadExistingEntries(Connection connection, String tableName, Set<String> existingEntries, String delimiter,String[] cols, DateFormatter dateFormat) throws SQLException {
        final StringBuilder sql=new StringBuilder("SELECT ");
        for (int i = 0; i < cols.length; i++) {
            sql.append(cols[i]);
            if (i < cols.length - 1) {
                sql.append(", ");
            }
        }
        sql.append(" FROM ").append(tableName);
        try (PreparedStatement statement = connection.prepareStatement(sql.toString());
             ResultSet resultSet = statement.executeQuery()) {
            final ResultSetMetaData metaData = resultSet.getMetaData();
            final int columnCount = metaData.getColumnCount();
            while (resultSet.next()) {
                final StringBuilder entry = new StringBuilder();
                for (int i = 1; i <= columnCount; i++) {
                    String columnValue = resultSet.getString(i);
                    if (i > 1) {
                        entry.append(delimiter);
                    }
                    if (isDateColumn(metaData, i)) {
                        try {
                            final Date date = resultSet.getDate(i);
                            final DateFormat formatter = new SimpleDateFormat(dateFormat.getDate_format());
                            columnValue = formatter.format(date);
                        } catch (SQLException e) {
                            columnValue="ERROR";
                        } catch (NullPointerException e){
                            columnValue="null";
                        }
                    } else if (isDateTimeColumn(metaData, i)) {
                        try {
                            final Timestamp timestamp = resultSet.getTimestamp(i);
                            final DateFormat formatter = new SimpleDateFormat(dateFormat.getDateTime_format());
                            columnValue = formatter.format(timestamp);
                        } catch (SQLException e) {
                            columnValue="ERROR";
                        }catch (NullPointerException e){
                            columnValue="null";
                        }
                    }
                    entry.append(columnValue);
                }
                existingEntries.add(entry.toString());
            }
            return metaData;
        }
    }

    // Determine if the column is of a numeric type
    private static boolean isNumericColumn(ResultSetMetaData metaData, int columnIndex) throws SQLException {
        int columnType = metaData.getColumnType(columnIndex);
        return columnType == Types.INTEGER || columnType == Types.BIGINT || columnType == Types.DECIMAL
                || columnType == Types.NUMERIC || columnType == Types.SMALLINT || columnType == Types.REAL
                || columnType == Types.FLOAT || columnType == Types.DOUBLE || columnType == Types.TINYINT;
    }

    // Convert the value to the appropriate numeric type
    private Object getObjectForNumericType(String value, int numericColumnType) throws SQLException {
        // Any parse failure, including the default branch for an unsupported type, falls back to
        // convertToDouble. So "12.5" in an INTEGER column fails Integer.parseInt and is bound as
        // the Double 12.5. Only text that is not a number even as a double becomes a SQLException.
        try {
            return switch (numericColumnType) {
                case Types.INTEGER -> Integer.parseInt(value);
                case Types.BIGINT -> Long.parseLong(value);
                case Types.DECIMAL, Types.NUMERIC -> new BigDecimal(value);
                case Types.SMALLINT -> Short.parseShort(value);
                case Types.REAL -> Float.parseFloat(value);
                case Types.FLOAT, Types.DOUBLE -> Double.parseDouble(value);
                case Types.TINYINT -> Byte.parseByte(value);
                default -> throw new IllegalArgumentException("Numeric data not supported : " + numericColumnType);
            };
        }catch (Exception e){
            try {
                return convertToDouble(value);
            }catch (IllegalArgumentException ex){
                throw new SQLException("Illegal Data : "+value);
            }
        }
    }
    /**
     * Converts a decimal number in string format to a double.
     *
     * @param decimalString The decimal number in string format.
     * @return The double value.
     * @throws IllegalArgumentException If the input string is null, empty, or not a valid decimal number.
     */
    private static double convertToDouble(String decimalString) {
        // Every comma becomes a dot. "3,5" parses as 3.5, while "1,234,5" turns into "1.234.5" and
        // fails.
        if (decimalString == null || decimalString.isEmpty())
            throw new IllegalArgumentException("Input string cannot be null or empty");
        String normalizedString = decimalString.replace(',', '.');
        try {
            return Double.parseDouble(normalizedString);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid decimal number format: " + decimalString, e);
        }

    }

    // Determine if the column is of a date type
    private boolean isDateColumn(ResultSetMetaData metaData, int columnIndex) throws SQLException {
        int columnType = metaData.getColumnType(columnIndex);
        return columnType == Types.DATE;
    }

    // Determine if the column is of a TIMESTAMP type
    private boolean isDateTimeColumn(ResultSetMetaData metaData, int columnIndex) throws SQLException {
        int columnType = metaData.getColumnType(columnIndex);
        return columnType == Types.TIMESTAMP;
    }

    private boolean isBooleanColumn(ResultSetMetaData metaData, int columnIndex) throws SQLException {
        int columnType = metaData.getColumnType(columnIndex);
        // BIT also counts as boolean, so on the PG type a BIT column takes the "t" rule during
        // import.
        return columnType == Types.BOOLEAN || columnType == Types.BIT;
    }

    private boolean isTimeColumn(ResultSetMetaData metaData, int columnIndex) throws SQLException {
        int columnType = metaData.getColumnType(columnIndex);
        return columnType == Types.TIME;
    }

    /**
     * Returns true only for the listed pairs of SQL state and vendor error code. State 23505
     * matches with any code, while state 23000 needs one of the listed codes.
     */
    private boolean isDuplicateEntryError(SQLException e) {
        String sqlState = e.getSQLState();
        int errorCode = e.getErrorCode();
        if ("23000".equals(sqlState) && errorCode == 1062) {
            return true;
        }
        if ("23505".equals(sqlState)) {
            return true;
        }
        if ("23000".equals(sqlState) && (errorCode == 2627 || errorCode == 2601)) {
            return true;
        }
        if ("23000".equals(sqlState) && errorCode == 1) {
            return true;
        }
        return false;
    }

    /**
     * Splits on the first character of delimiter only. A double quote switches quoted mode and is
     * itself dropped, so a,"b,c",d gives [a, b,c, d]. A doubled quote switches twice and leaves
     * nothing behind. A trailing delimiter adds a final empty field, and an empty line gives one
     * empty field.
     */
    private String[] parseCsvLine(String line, String delimiter) {
        boolean insideQuote = false;
        final StringBuilder current = new StringBuilder();
        List<String> result = new ArrayList<>();

        for (char ch : line.toCharArray()) {
            if (ch == '"') {
                insideQuote = !insideQuote;
            } else if (ch == delimiter.charAt(0) && !insideQuote) {
                result.add(current.toString());
                current.setLength(0);
            } else {
                current.append(ch);
            }
        }
        result.add(current.toString());
        return result.toArray(new String[0]);
    }

    /**
     * Runs a query that can match no rows just to read the column names, then a second full query
     * for the rows. Every row is loaded into memory before the result is built. This Table is
     * org.lorravio.dev.Table, not the annotation of the same name.
     */
    public Table getTable(String tableName) throws SQLException {
        List<String> headers = new ArrayList<>();
        List<List<Object>> rows = new ArrayList<>();
        final Connection connection=getConnection();
        final String query="SELECT * FROM %s WHERE 1 = 0".formatted(tableName);
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++)
                headers.add(metaData.getColumnName(i));
        }
        final String rowsQuery="SELECT * FROM %s".formatted(tableName);
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(rowsQuery)) {
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= columnCount; i++)
                    row.add(rs.getObject(i));
                rows.add(row);
            }
        }
        Table table = new Table(headers);
        for (List<Object> row : rows)
            table.addRow(row);
        return table;
    }

    /**
     * Runs any query as given, with headers from its metadata and all rows read into memory as
     * getObject values.
     */
    public Table getQueryTable(String query) throws SQLException{
        List<String> headers = new ArrayList<>();
        List<List<Object>> rows = new ArrayList<>();
        final Connection connection=getConnection();
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                headers.add(metaData.getColumnName(i));
            }
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= columnCount; i++)
                    row.add(rs.getObject(i));
                rows.add(row);
            }
        }
        Table table = new Table(headers);
        for (List<Object> row : rows)
            table.addRow(row);
        return table;
    }

    public Connection getConnection() {
        return access;
    }

    /**
     * Replaces the connection without closing the old one.
     */
    public void setConnection(Connection access) throws Exception {
        this.access=access;
    }

    /**
     * Close Connection
     * @throws SQLException
     */
    public void closeConnection() throws SQLException {
        getConnection().close();
    }

    /**
     * Rejects a null connection first, so isClosed is only called on a real connection.
     */
    private void checkConnection() throws SQLException {
        if(access==null)
            throw new SQLException("No connection setted");
        else if(getConnection().isClosed())
            throw new SQLException("No operation allowed in closed Connection");
    }

    /**
     * Change the commit state
     * @param commitState true for auto-commit or inverse
     */
    public void setAutoCommit(boolean commitState) throws Exception {
        // save relies on this to force manual commit and then restore the caller's state.
        checkConnection();
        getConnection().setAutoCommit(commitState);
    }
    /**
     * commit changes (SQL)
     */
    public void commit() throws SQLException {
        checkConnection();
        getConnection().commit();
    }
    /**
     * rollback changes (SQL)
     */
    public void rollBack() throws SQLException {
        checkConnection();
        getConnection().rollback();
    }

    /**
     * A holder for static helpers only; because the class is abstract, it cannot be instantiated.
     */
    private static abstract class UtilGen {
        /**
         * Looks up the field only on the object's exact runtime class, so a field inherited from a
         * superclass throws NoSuchFieldException.
         */
        private static Object getFieldValue(Object entity, String fieldName) throws Exception {
            if(entity==null) throw  new NullReferenceException(fieldName+" is null");
            Class<?> clazz = entity.getClass();
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(entity);
        }
        private static Class<?> getClass(Object entity) throws Exception {
            if(entity ==null) throw new NullReferenceException();
            return entity.getClass();
        }
        /**
         * Returns the first Primary field in declared order and throws when there is none.
         * getPrimaryKey falls back to "id" in that case instead.
         */
        private static Object getPrimaryValue(Object entity) throws Exception {
            Field[] fields= getClass(entity).getDeclaredFields();
            for(Field field : fields){
                field.setAccessible(true);
                Primary annotation = field.getAnnotation(Primary.class);
                if(annotation!=null)
                    return field.get(entity);
            }
            throw new Exception("No Primary Key setted for: "+getTableName(entity));
        }
        /**
         * For example, class Customer gives table Customer unless its Table annotation gives a
         * non-empty name, which then replaces it.
         */
        private static String getTableName(Object entity) throws Exception {
            String tableName = getClass(entity).getSimpleName();
            org.lorravio.tools.Table annotation = getClass(entity).getAnnotation(org.lorravio.tools.Table.class);
            if (annotation != null && !annotation.name().isEmpty())
                tableName = annotation.name();
            return tableName;
        }
        private static String getTableName(Class<?> clazz) throws Exception {
            String tableName = clazz.getSimpleName();
            org.lorravio.tools.Table annotation = clazz.getAnnotation(org.lorravio.tools.Table.class);
            if (annotation != null && !annotation.name().isEmpty())
                tableName = annotation.name();
            return tableName;
        }
        /**
         * Uses the Col name of the Primary field when that name is non-empty, otherwise the field
         * name, and "id" when no field is marked Primary.
         */
        private static String getPrimaryKey(Class<?> clazz) throws Exception {
            for(Field field : clazz.getDeclaredFields()){
                field.setAccessible(true);
                Primary prAnnotation= field.getAnnotation(Primary.class);
                if(prAnnotation!=null){
                    Col colAnnotation=field.getAnnotation(Col.class);
                    if(colAnnotation!=null && !colAnnotation.name().isEmpty())
                        return colAnnotation.name();
                    return field.getName();
                }
            }
            return "id";
        }
        /**
         * Uses the same skip rule as getColDaoSave: transient fields and auto primary keys are
         * left out.
         */
        private static List<String> getColumnNames(Object entity) throws Exception {
            List<String> columnNames = new ArrayList<>();
            Field[] fields = getClass(entity).getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Primary prAnnotation = field.getAnnotation(Primary.class);
                Col colAnnotation = field.getAnnotation(Col.class);
                if ((colAnnotation != null && colAnnotation.isTransient()) || (prAnnotation != null && prAnnotation.auto())) continue;
                String colName =(colAnnotation != null && !colAnnotation.name().isEmpty()) ? colAnnotation.name() : field.getName();
                columnNames.add(colName);
            }
            return columnNames;
        }
        /**
         * Includes every non-transient field, the primary key among them, in the same order
         * getAllColumnValues uses, so the CSV header and row values line up.
         */
        private static List<String> getAllColumnNames(Object entity) throws Exception {
            List<String> columnNames = new ArrayList<>();
            Field[] fields = getClass(entity).getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Col colAnnotation = field.getAnnotation(Col.class);
                if((colAnnotation != null && colAnnotation.isTransient())) continue;
                String colName =(colAnnotation != null && !colAnnotation.name().isEmpty()) ? colAnnotation.name() : field.getName();
                columnNames.add(colName);
            }
            return columnNames;
        }
        /**
         * Unlike getAllColumnValues, it does not check for null before following a reference, so a
         * null related object throws NullReferenceException.
         */
        private static List<Object> getColumnValues(Object entity) throws Exception {
            List<Object> columnValues = new ArrayList<>();
            Field[] fields = getClass(entity).getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Col colAnnotation = field.getAnnotation(Col.class);
                Primary prAnnotation = field.getAnnotation(Primary.class);
                if ((colAnnotation != null && colAnnotation.isTransient()) || (prAnnotation != null && prAnnotation.auto())) continue;
                Object value = field.get(entity);
                if (colAnnotation != null && !colAnnotation.reference().isEmpty())
                    value =UtilGen.getFieldValue(value, colAnnotation.reference());
                columnValues.add(value);
            }
            return columnValues;
        }
        private static List<Object> getAllColumnValues(Object entity) throws Exception {
            List<Object> columnValues = new ArrayList<>();
            Field[] fields = getClass(entity).getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Col colAnnotation = field.getAnnotation(Col.class);
                if (colAnnotation != null && colAnnotation.isTransient()) continue;
                Object value = field.get(entity);
                // A null reference is written as null rather than followed.
                if (colAnnotation != null && !colAnnotation.reference().isEmpty() && value != null)
                    value =UtilGen.getFieldValue(value, colAnnotation.reference());
                columnValues.add(value);
            }
            return columnValues;
        }
        /**
         * Builds inline SQL for the next key value with the prefix in front. Only the PG, ORCL and
         * SQL_SERVER types are handled, and any other product throws.
         */
        private static String buildSequence(String sequenceName, String prefixe, Connection connection) throws Exception {
            final String databaseType=getDatabaseType(connection);
            return switch (databaseType.toUpperCase()){
                case PG ->"CONCAT('"+prefixe+"', nextval('"+sequenceName+"'))";
                case ORCL ->"'"+prefixe+"' || "+sequenceName+".NEXTVAL";
                case SQL_SERVER ->"'"+prefixe+"' + CAST(NEXT VALUE FOR "+sequenceName+" AS VARCHAR(10))";
                default -> throw new Exception(databaseType+" non prise en charge pour un sequence");
            };
        }
        /**
         * A SQL NULL gives null for object types, while a primitive field goes through its typed
         * getter, so a NULL becomes 0 or false. For example, a NULL in a double field is read as
         * 0.0. Types not listed keep the getObject value unchanged.
         */
        private static Object get(Field field,ResultSet resultSet,String colName) throws Exception {
            Object value=resultSet.getObject(colName);
            Class<?> type=field.getType();
            if(value==null && !type.isPrimitive())
                return null;
            if(type.equals(double.class) || type.equals(Double.class))
                value=resultSet.getDouble(colName);
            else if(type.equals(int.class) ||type.equals(Integer.class))
                value=resultSet.getInt(colName);
            else if(type.equals(long.class) ||type.equals(Long.class))
                value=resultSet.getLong(colName);
            else if (type.equals(float.class) || type.equals(Float.class))
                value=resultSet.getFloat(colName);
            else if(type.equals(boolean.class) || type.equals(Boolean.class))
                value=resultSet.getBoolean(colName);
            else if(type.equals(Timestamp.class)){
                value=resultSet.getTimestamp(colName);
            }
            else if(type.equals(LocalTime.class)){
                final Time t=resultSet.getTime(colName);
                value= t.toLocalTime();
            }else if(type.equals(Duration.class)){
                final Time sqlTime=resultSet.getTime(colName);
                value=convertTimeToDuration(sqlTime);
            }
            return value;
        }

        /**
         * Builds " WHERE a BETWEEN ? AND ? AND b BETWEEN ? AND ?" from the ranges in list order,
         * then adds " ORDER BY" followed by the ordered columns, separated by commas. For example,
         * if only b is ordered, the result ends with " ORDER BY b".
         */
        private static String getBetweens(List<RangeParam> ranges) throws Exception {
            StringBuilder betweens= new StringBuilder(" WHERE ");
            int count=1;
            int nbOrder=0;
            for(RangeParam rp : ranges){
                betweens.append(rp.getColumnName()).append(" BETWEEN ? AND ?");
                if(count!=ranges.size())
                    betweens.append(" AND ");
                count++;
                if(rp.isOrdered())
                    nbOrder++;
            }
            count=0;
            for (RangeParam rp : ranges){
                if(rp.isOrdered()) {
                    if(count==0)
                        betweens.append(" ORDER BY ").append(rp.getColumnName());
                    else
                        betweens.append(rp.getColumnName());
                    count++;
                    if(count!=nbOrder)
                        betweens.append(", ");
                }
            }
            return betweens.toString();
        }

        /**
         * Every non-null field becomes a "col = ?" condition, and primitive fields are never null,
         * so an int field left at 0 still adds "= 0". A reference field is compared by the primary
         * key value of the object it points to. The caller must close the returned statement.
         */
        private static PreparedStatement buildWhereReference(Connection connection, Object reference) throws Exception {
            String tableName = UtilGen.getTableName(reference);
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM " + tableName + " WHERE ");
            Field[] fields = getClass(reference).getDeclaredFields();
            int index = 1;
            HashMap<Integer, Object> statementKey = new HashMap<>();
            for (Field field : fields) {
                field.setAccessible(true);
                Col colAnnotation = field.getAnnotation(Col.class);
                if((colAnnotation != null && colAnnotation.isTransient())) continue;
                Object value = field.get(reference);
                if (value != null) {
                    if(colAnnotation != null && !colAnnotation.reference().isEmpty())
                        value=UtilGen.getPrimaryValue(value);
                    String colName = (colAnnotation != null && !colAnnotation.name().isEmpty()) ? colAnnotation.name() : field.getName();
                    queryBuilder.append(colName).append(" = ? AND ");
                    statementKey.put(index, value);
                    index++;
                }
            }
            if (queryBuilder.toString().endsWith("AND ")) {
                queryBuilder.setLength(queryBuilder.length() - 5);
            }
            PreparedStatement preparedStatement=connection.prepareStatement(queryBuilder.toString());
            for (Map.Entry<Integer,Object> entry : statementKey.entrySet())
                preparedStatement.setObject(entry.getKey(), entry.getValue());
            return preparedStatement;
        }

        /**
         * For two ranges with input 2, parameters 1 to 4 take the start and end of each range, 5
         * takes the offset and 6 the limit. This order fits both "LIMIT ?, ?" and "OFFSET ? LIMIT
         * ?".
         */
        private static void prepareRangeStatement(PreparedStatement preparedStatement, List<RangeParam> ranges, int input, int offset, int limit) throws Exception {
            int count=1;
            for (RangeParam rp:ranges){
                preparedStatement.setObject(count, rp.getStart());
                preparedStatement.setObject(count + 1, rp.getEnd());
                count+=2;
            }
            count=ranges.size()*2+1;
            if(input==1){
                preparedStatement.setInt(count,limit);
            }
            else if (input==2) {
                preparedStatement.setInt(count,offset);
                preparedStatement.setInt(count+1,limit);
            }
        }
        private static int countTransientFields(Field[] fields) {
            int count = 0;
            for (Field field : fields) {
                Col annotation = field.getAnnotation(Col.class);
                if (annotation != null && annotation.isTransient()) {
                    count++;
                }
            }
            return count;
        }
        private static String escapeJson(String value) {
            StringBuilder escaped = new StringBuilder();
            for (char c : value.toCharArray()) {
                if (c == '"' || c == '\\')
                    escaped.append('\\').append(c);
                else if (c < ' ')
                    escaped.append("\\u%04x".formatted((int) c));
                else
                    escaped.append(c);
            }
            return escaped.toString();
        }
        private static void writeIndentation(FileWriter writer, int indentationLevel) throws IOException {
            for (int i = 0; i < indentationLevel; i++) {
                writer.append("\t");
            }
        }
        /**
         * Number.class covers all boxed numbers and BigDecimal. Date, Temporal and TemporalAmount
         * values are also treated as leaves, and any other class is recursed into by the JSON
         * exporters.
         */
        private static boolean isSimpleType(Class<?> clazz) {
            return clazz.isPrimitive() ||
                    clazz == String.class ||
                    clazz == Integer.class ||
                    clazz == Long.class ||
                    clazz == Double.class ||
                    clazz == Float.class ||
                    clazz == Boolean.class ||
                    Number.class.isAssignableFrom(clazz) ||
                    Date.class.isAssignableFrom(clazz) ||
                    Temporal.class.isAssignableFrom(clazz) ||
                    TemporalAmount.class.isAssignableFrom(clazz);
        }
        /**
         * Calls the connection metadata every time. importCsvToTable calls this once per typed
         * column on each line.
         */
        private static String getDatabaseType(Connection connection) throws SQLException {
            return connection.getMetaData().getDatabaseProductName().toUpperCase();
        }
        private static Duration convertTimeToDuration(Time sqlTime){
            return Metric.toDuration(sqlTime);
        }
    }
    /**
     * Carries one column from reflection to parameter binding. colParam is null when the
     * two-argument constructor is used, as in getColDao, and save compares it to "?" to decide
     * whether the column takes a bound value.
     */
    private static class ColDao{
        private final String colName;
        private final Object colValue;
        private String colParam;
        private ColDao(String colName, Object colValue){
            this.colName=colName;
            this.colValue=colValue;
        }
        private ColDao(String colName, Object colValue, String colParam){
            this.colName=colName;
            this.colValue=colValue;
            this.colParam=colParam;
        }
        private String getColName() {
            return colName;
        }

        private Object getColValue() {
            return colValue;
        }
        private Object getColParam() {
            return colParam;
        }
    }
    /**
     * The unit of work for addBatch and executeBatch. Any exception it throws stops the rest of
     * the batch.
     */
    public interface Function{
        void execute() throws Exception;
    }
}

/*
 * Tests SQLClient's script, execute, call and stream paths and both transformers against the
 * database named by jdbc.url, checking result types, counts, rows and out values. Before each test
 * a fresh connection is opened and two functions are created: one adding an IN and an INOUT
 * integer, one returning a cursor over person. Closing the connection after each test also drops
 * the temporary tables the test made. Statements are built from flat triples of value, type and
 * mode.
 */
package alrano.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alrano.TWList;
import alrano.TWObject;

/**
 * Runs each job against the PostgreSQL named by the system property jdbc.url.
 */
public class SQLClientTest
{
    private Connection connection;
    private SQLClient client;

    @Before
    public void connect() throws Exception
    {
        this.connection = DriverManager.getConnection(System.getProperty("jdbc.url", "jdbc:postgresql://localhost:5432/test?user=postgres"));
        this.client = new SQLClient(this.connection);
        // The two creates are split on a slash because the cursor function's body holds
        // semicolons; create or replace lets them run again before every test.
        this.client.executeScript("create or replace function alrano_test_sum(a integer, inout b integer, out c text) as 'select a + b, ''sum''' language sql/"
            + "create or replace function alrano_test_cursor() returns refcursor as 'declare c refcursor; begin open c for select id, name from person order by id; return c; end' language plpgsql", "/");
    }

    @After
    public void close() throws Exception
    {
        this.connection.close();
    }

    private static SQLStatement statement(String sql, Object... parameters)
    {
        SQLStatement statement = new SQLStatement(sql);
        // parameters is read three at a time as value, type name and mode, so a count that is not
        // a multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parameters.length; i += 3)
            statement.addParameter(parameters[i], (String)parameters[i + 1], (String)parameters[i + 2]);
        return statement;
    }

    private List<SQLResult> insertTwo() throws Exception
    {
        // Gives four results in script order: the create's count 0, a count of 1 for each insert,
        // and the two-row select; the line break after the last separator adds no fifth result.
        return this.client.executeScript("create temporary table person (id integer, name varchar(20));\r\n"
            + "insert into person values (1, 'ann');\r\ninsert into person values (2, 'bob');\r\nselect id, name from person order by id;\r\n", ";");
    }

    private static SQLStatement sum(int a, int b)
    {
        // sum(2, 3) yields the out values [5, "sum"], one for each INOUT or OUT parameter, in
        // order, with the IN value left out.
        return statement("{call alrano_test_sum(?, ?, ?)}", a, "INTEGER", "IN", b, "INTEGER", "INOUT", null, "VARCHAR", "OUT");
    }

    private List<SQLResult> callSum(int a, int b) throws Exception
    {
        return this.client.call(sum(a, b));
    }

    @Test
    public void executeScriptReturnsCountsThenRows() throws Exception
    {
        List<SQLResult> results = insertTwo();

        assertEquals(4, results.size());
        assertEquals(0, results.get(0).getUpdateCount());
        assertEquals(1, results.get(2).getUpdateCount());
        assertEquals(SQLResultType.RESULT_SET, results.get(3).getType());
        assertEquals(Arrays.asList(1, "ann"), results.get(3).getRows().get(0).getData());
        assertEquals(Arrays.asList(2, "bob"), results.get(3).getRows().get(1).getData());
    }

    @Test
    public void executeLimitsRows() throws Exception
    {
        SQLStatement statement = statement("select x from generate_series(?, ?) x", 1, "INTEGER", "IN", 10, "INTEGER", "IN");
        // generate_series yields 1 to 10 and the limit keeps the first three rows, so the third
        // row's data is [3].
        statement.setMaxRows(3);

        List<SQLResult> results = this.client.execute(statement);

        assertEquals(1, results.size());
        assertEquals(3, results.get(0).getRows().size());
        assertEquals(Arrays.asList(3), results.get(0).getRows().get(2).getData());
    }

    @Test
    public void executeMultipleReturnsEachCount() throws Exception
    {
        this.client.executeScript("create temporary table person (id integer, name varchar(20))", ";");
        List<SQLResult> results = this.client.executeMultiple(Arrays.asList(
            statement("insert into person values (?, ?)", 1, "INTEGER", "IN", "ann", "VARCHAR", "IN"),
            statement("insert into person values (?, ?)", 2, "INTEGER", "IN", null, "VARCHAR", "IN")));

        assertEquals(2, results.size());
        assertEquals(SQLResultType.UPDATE_COUNT, results.get(1).getType());
        assertEquals(1, results.get(1).getUpdateCount());
        // The null name of the second insert reads back as null in the row's data.
        assertEquals(Arrays.asList(2, null), this.client.executeScript("select id, name from person order by id", ";").get(0).getRows().get(1).getData());
    }

    @Test
    public void callReturnsOutValues() throws Exception
    {
        List<SQLResult> results = callSum(2, 3);

        assertEquals(1, results.size());
        assertEquals(SQLResultType.OUT_VALUES, results.get(0).getType());
        assertEquals(Arrays.asList(5, "sum"), results.get(0).getOutValues());
    }

    @Test
    public void callReadsCursorAsResultSet() throws Exception
    {
        insertTwo();
        // A cursor can be read only inside the transaction that opened it, so autocommit is turned
        // off before the call.
        this.connection.setAutoCommit(false);

        // The first ? takes the function's return value as a REF_CURSOR OUT parameter, and the
        // call returns the cursor's rows as a RESULT_SET result, not as out values.
        List<SQLResult> results = this.client.call(statement("{? = call alrano_test_cursor()}", null, "REF_CURSOR", "OUT"));

        assertEquals(1, results.size());
        assertEquals(SQLResultType.RESULT_SET, results.get(0).getType());
        assertEquals(Arrays.asList(2, "bob"), results.get(0).getRows().get(1).getData());
    }

    @Test
    public void callMultipleKeepsOrder() throws Exception
    {
        List<SQLResult> results = this.client.callMultiple(Arrays.asList(sum(1, 1), sum(5, 5)));

        assertEquals(2, results.size());
        assertEquals(2, results.get(0).getOutValues().get(0));
        assertEquals(10, results.get(1).getOutValues().get(0));
    }

    @Test
    public void readStreamsCopyColumnWhole() throws Exception
    {
        byte[] bytes = { 0, 1, 2, (byte)255 };
        this.client.executeScript("create temporary table doc (id integer, content bytea, body text)", ";");
        this.client.execute(statement("insert into doc values (1, ?, ?)", bytes, "VARBINARY", "IN", "héllo", "VARCHAR", "IN"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The column index here counts from 0, so 1 picks content; the return value is the number
        // of bytes copied, and the count of chars copied for the reader.
        assertEquals(4, this.client.readBinaryStream(statement("select id, content from doc where id = ?", 1, "INTEGER", "IN"), 1, out));
        assertArrayEquals(bytes, out.toByteArray());

        StringWriter writer = new StringWriter();
        assertEquals(5, this.client.readCharacterStream(statement("select body from doc where id = ?", 1, "INTEGER", "IN"), 0, writer));
        assertEquals("héllo", writer.toString());

        // Where no row matches, both readers return -1.
        assertEquals(-1, this.client.readBinaryStream(statement("select content from doc where id = 2"), 0, out));
        assertEquals(-1, this.client.readCharacterStream(statement("select body from doc where id = 2"), 0, writer));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void defaultTransformerBuildsObjects() throws Exception
    {
        List<SQLResult> results = insertTwo();
        results.addAll(callSum(2, 3));

        // Each result becomes a TWObject with a type string; a result set also carries columns, a
        // columnIndexes map from name to 0-based position, and rows holding data and an indexedMap
        // keyed by column name.
        TWList list = new DefaultTransformer().transform(results);

        assertEquals(5, list.size());
        TWObject count = (TWObject)list.get(1);
        assertEquals("UPDATE_COUNT", count.get("type"));
        assertEquals(1, count.get("updateCount"));

        TWObject resultSet = (TWObject)list.get(3);
        assertEquals("RESULT_SET", resultSet.get("type"));
        assertEquals("name", ((TWObject)((TWList)resultSet.get("columns")).get(1)).get("columnName"));
        assertEquals(1, ((Map<String, Integer>)resultSet.get("columnIndexes")).get("name").intValue());
        TWObject row = (TWObject)((TWList)resultSet.get("rows")).get(1);
        assertEquals(Arrays.asList(2, "bob"), row.get("data"));
        assertEquals("bob", ((TWObject)row.get("indexedMap")).get("name"));

        TWObject outValues = (TWObject)list.get(4);
        assertEquals("OUT_VALUES", outValues.get("type"));
        assertEquals(Arrays.asList(5, "sum"), outValues.get("outValues"));
    }

    @Test
    public void legacyTransformerBuildsXml() throws Exception
    {
        List<SQLResult> results = insertTwo();
        LegacyTransformer transformer = new LegacyTransformer();

        // A single result becomes a lone resultSet element with recordCount and columnCount
        // attributes and one column child per value in each record.
        Element resultSet = transformer.transform(results.subList(3, 4));
        assertEquals("resultSet", resultSet.getName());
        assertEquals("2", resultSet.getAttributeValue("recordCount"));
        assertEquals("2", resultSet.getAttributeValue("columnCount"));
        Element column = (Element)((Element)resultSet.getChildren("record").get(1)).getChildren("column").get(1);
        assertEquals("name", column.getAttributeValue("name"));
        assertEquals("bob", column.getText());

        results.addAll(callSum(2, 3));
        // Several results are wrapped in resultSets, one resultSet child each: an update count as
        // a record whose column holds the count, and out values as one record per value.
        Element resultSets = transformer.transform(results);
        assertEquals("resultSets", resultSets.getName());
        assertEquals(5, resultSets.getChildren("resultSet").size());
        assertEquals("1", ((Element)resultSets.getChildren("resultSet").get(1)).getChild("record").getChildText("column"));
        Element outValues = (Element)resultSets.getChildren("resultSet").get(4);
        assertEquals("2", outValues.getAttributeValue("recordCount"));
        assertEquals("5", ((Element)outValues.getChildren("record").get(0)).getChildText("column"));

        // An empty list still yields a resultSet element, with both counts 0.
        Element empty = transformer.transform(Collections.<SQLResult>emptyList());
        assertEquals("resultSet", empty.getName());
        assertEquals("0", empty.getAttributeValue("recordCount"));
        assertEquals("0", empty.getAttributeValue("columnCount"));
    }

    @Test
    public void invalidStatementsAreRefused() throws Exception
    {
        // Each call must throw IllegalArgumentException: an empty list, a null statement, a list
        // holding a blank SQL that SQLStatement.validate refuses, and an OUT parameter given to
        // execute.
        assertRefused(() -> this.client.executeMultiple(Collections.<SQLStatement>emptyList()));
        assertRefused(() -> this.client.execute(null));
        assertRefused(() -> this.client.callMultiple(Arrays.asList(statement("select 1"), statement(" "))));
        assertRefused(() -> this.client.execute(statement("select ?", null, "INTEGER", "OUT")));
    }

    private interface Job
    {
        void run() throws Exception;
    }

    /**
     * Passes only on IllegalArgumentException; any other exception leaves this method and fails
     * the test, and a normal return reaches fail.
     */
    private static void assertRefused(Job job) throws Exception
    {
        try
        {
            job.run();
            fail("not refused");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void columnsOfOneNameKeepAValueEach() throws Exception
    {
        // Both columns are named a: getData keeps 1 and 2 by position, the map keeps only the
        // later 2, and the XML record still gets two column elements.
        SQLResult result = this.client.execute(statement("select 1 as a, 2 as a")).get(0);
        IndexedMap<String, Object> row = result.getRows().get(0);

        assertEquals(Arrays.asList(1, 2), row.getData());
        assertEquals(2, row.get("a"));
        assertEquals(2, new LegacyTransformer().transform(Arrays.asList(result)).getChild("record").getChildren("column").size());
    }
}

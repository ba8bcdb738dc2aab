package alrano.sql;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Runs a script file with a separator, both named on the command line, and prints its results
 * as business objects and as XML. The system property jdbc.url names the database.
 */
public class ScriptExample
{
    public static void main(String[] args) throws Exception
    {
        String url = System.getProperty("jdbc.url", "jdbc:postgresql://localhost:5432/test?user=postgres");

        try (Connection connection = DriverManager.getConnection(url))
        {
            SQLClient client = new SQLClient(connection);
            List<SQLResult> results = client.executeScript(Files.readString(Paths.get(args[0])), args[1]);

            System.out.println(new DefaultTransformer().transform(results));
            System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(new LegacyTransformer().transform(results)));
        }
    }
}
